package com.beltara.datacollection.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import kotlin.math.sqrt

/**
 * Records the four APTM points into one WAV, back to back: each segment is read from the
 * microphone (AudioRecord, 16 kHz mono 16-bit), goes through HeartSoundProcessor as one buffer
 * and is appended by PcmWavWriter. Recording a point again first cuts the file back to where that
 * point's segment began. recordSegment blocks; call it off the main thread.
 */
class AptmSessionRecorder(
    private val outputFile: File,
    private val monitor: AudioMonitor? = null,
) {
    private val sampleRate = AptmProtocol.SAMPLE_RATE
    private val writer = PcmWavWriter(outputFile, sampleRate)
    private var record: AudioRecord? = null

    @Volatile
    private var stopped = false

    /**
     * Records point [index] for [seconds]; [onProgress] gets the whole seconds left and [onLevel]
     * the RMS level (0..1) of each captured block. Returns the quality of what was captured.
     */
    @SuppressLint("MissingPermission")
    fun recordSegment(index: Int, seconds: Long, onProgress: (Long) -> Unit, onLevel: (Float) -> Unit): SignalQuality {
        stopped = false
        val total = (seconds * sampleRate).toInt()
        val segmentStart = index.toLong() * total * 2
        if (writer.dataBytesWritten() > segmentStart) writer.truncateToDataBytes(segmentStart)
        val minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val rec = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            minBuffer.coerceAtLeast(sampleRate / 5),
        )
        record = rec
        val raw = ShortArray(total)
        var got = 0
        try {
            rec.startRecording()
            val block = ShortArray(sampleRate / 10)
            while (got < total && !stopped) {
                val n = rec.read(block, 0, minOf(block.size, total - got))
                if (n < 0) break
                block.copyInto(raw, got, 0, n)
                got += n
                monitor?.play(block, n)
                var energy = 0.0
                for (i in 0 until n) energy += (block[i] / 32768.0).let { it * it }
                onLevel(sqrt(energy / n.coerceAtLeast(1)).toFloat() * 4f)
                onProgress((total - got + sampleRate - 1).toLong() / sampleRate)
            }
        } finally {
            runCatching { rec.stop() }
            rec.release()
            record = null
        }
        val quality = HeartSoundProcessor.measureQualityPcm16(raw, got)
        if (!stopped) {
            HeartSoundProcessor.processInPlace(raw, got)
            writer.appendPcm16Le(raw, got)
        }
        return quality
    }

    /** Ends the segment being recorded; nothing of it is written. */
    fun cancelSegment() {
        stopped = true
    }

    /** Closes the WAV, with its header patched to the final size. */
    fun finish(): File {
        writer.close()
        return outputFile
    }

    /** Stops any capture and closes the file; used when the screen goes away. */
    fun stopAndRelease() {
        stopped = true
        record?.let { runCatching { it.stop() } }
        runCatching { writer.close() }
    }
}
