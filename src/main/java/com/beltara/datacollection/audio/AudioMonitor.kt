package com.beltara.datacollection.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

/**
 * Live monitoring: while [enabled], every captured block is played back through an AudioTrack on
 * the voice-communication route that RecordingAudioController set up.
 */
class AudioMonitor(private val sampleRate: Int = AptmProtocol.SAMPLE_RATE) {
    @Volatile
    var enabled = false

    private var track: AudioTrack? = null

    @Synchronized
    fun play(samples: ShortArray, length: Int) {
        if (!enabled || length <= 0) return
        val out = track ?: AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .build(),
            )
            .setBufferSizeInBytes(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(length * 2))
            .build()
            .also {
                it.play()
                track = it
            }
        out.write(samples, 0, length)
    }

    @Synchronized
    fun release() {
        track?.run {
            runCatching { stop() }
            release()
        }
        track = null
    }
}
