/*
 * Wraps a MediaPlayer and a Compose play-state flag as a no-argument action that starts playback
 * and sets the flag to true.
 */
package com.beltara.datacollection.ui.screening

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

/**
 * Starts audio playback and updates play state.
 */
internal class StartPlaybackAction(
    private val player: MediaPlayer,
    private val isPlaying: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        player.start()
        // If start() throws, this line is not reached and the flag keeps its old value.
        isPlaying.value = true
    }
}
