package com.beltara.datacollection.ui.screening

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

/**
 * Releases the MediaPlayer when the composable leaves composition.
 */
internal class PlayerReleaseEffect(
    private val player: MediaPlayer?
) : DisposableEffectResult {
    /**
     * With a null player there is nothing to free, so disposal does nothing.
     */
    override fun dispose() {
        // After release this MediaPlayer cannot be started or paused again.
        player?.release()
    }
}
