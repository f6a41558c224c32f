/*
 * On dispose, releases the stored MediaPlayer and clears the shared state, so no released player
 * is kept for later use.
 */
package com.beltara.datacollection.ui.admin

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class PlayerDisposableEffect(private val playerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        playerState.value?.release()
        playerState.value = null
    }
}
