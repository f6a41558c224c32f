/*
 * Tears down audio when the recording effect is disposed: it stops and releases any held recorder,
 * clears the shared reference, then releases the monitor and gives up capture focus.
 */
package com.beltara.datacollection

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.beltara.datacollection.audio.AptmSessionRecorder
import com.beltara.datacollection.audio.AudioMonitor
import com.beltara.datacollection.audio.RecordingAudioController

internal class RecordingDisposable(
    private val audioMonitor: AudioMonitor,
    private val audioSession: RecordingAudioController,
    private val recorderState: MutableState<AptmSessionRecorder?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Stop any active recorder before releasing audio resources.
        recorderState.value?.stopAndRelease()
        // Clearing the reference keeps later readers of this state from reusing a released
        // recorder.
        recorderState.value = null
        audioMonitor.release()
        audioSession.abandonCaptureFocus()
    }
}
