/*
 * Prepares the phone's audio for recording and restores it afterwards. configureForRecording
 * switches to communication mode and picks the speaker or a private output, and
 * requestCaptureFocus takes exclusive transient focus. abandonCaptureFocus gives focus back and
 * resets mode, speakerphone and device. hasFocus and focusRequest are shared between the focus
 * calls.
 */
package com.beltara.datacollection.audio

import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * Configures audio routing for recording and holds exclusive transient audio focus while capturing.
 */
class RecordingAudioController(private val audioManager: AudioManager) {
    private var focusRequest: AudioFocusRequest? = null
    private var hasFocus = false

    /**
     * On API 31 and later this checks available communication devices against
     * PRIVATE_OUTPUT_TYPES; earlier versions use the wired-headset, Bluetooth SCO and A2DP flags.
     */
    fun hasPrivatePlaybackRoute(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val devices = audioManager.availableCommunicationDevices
            return devices.any { it.type in PRIVATE_OUTPUT_TYPES }
        }
        return audioManager.isWiredHeadsetOn ||
            audioManager.isBluetoothScoOn ||
            audioManager.isBluetoothA2dpOn
    }

    fun isMonitoringSafe(requestSpeaker: Boolean): Boolean =
        !requestSpeaker || hasPrivatePlaybackRoute()

    fun configureForRecording(
        requestSpeaker: Boolean,
        monitorEnabled: Boolean,
    ) {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // Speakerphone only when requested and monitoring is off or has no private route.
        audioManager.isSpeakerphoneOn = requestSpeaker && !monitorEnabled || (requestSpeaker && !isMonitoringSafe(requestSpeaker))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && monitorEnabled) {
            // With no matching device the current communication device is left as it is.
            val private = audioManager.availableCommunicationDevices.firstOrNull { it.type in PRIVATE_OUTPUT_TYPES }
            private?.let { audioManager.setCommunicationDevice(it) }
        }
    }

    fun requestCaptureFocus() {
        if (hasFocus) return
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
            .setAudioAttributes(attrs)
            .setOnAudioFocusChangeListener { }
            .build()
        // A denied request leaves hasFocus false, so the next call builds and tries a new request.
        hasFocus = audioManager.requestAudioFocus(focusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonCaptureFocus() {
        // Focus is given back only when it was granted; mode, speaker and device are restored
        // either way, so a denied request does not leave configureForRecording settings in place.
        if (hasFocus) focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        focusRequest = null
        hasFocus = false
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice()
        }
    }

    private companion object {
        /**
         * Outputs counted as private listening routes, including the built-in earpiece.
         */
        private val PRIVATE_OUTPUT_TYPES = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
        )
    }
}
