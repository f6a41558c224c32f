/*
 * Wraps a MediaPlayer and a Compose play-state flag as a no-argument action that pauses playback
 * and records the pause in the flag.
 */
package com.beltara.datacollection.ui.screening

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

/**
 * Pauses audio playback and updates play state.
 */
internal class PausePlaybackAction(
    private val player: MediaPlayer,
    private val isPlaying: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // When nothing is playing, both the player and the flag are left untouched.
        if (player.isPlaying) {
            player.pause()
            isPlaying.value = false
        }
    }
}
