/*
 * Streams 16-bit PCM into a WAV file. Construction empties the file and reserves 44 zero bytes,
 * and appendPcm16Le adds little-endian samples after them. truncateToDataBytes can shrink the
 * data, and close writes the real header over the placeholder before closing. The header stays
 * zeros until close runs.
 */
package com.beltara.datacollection.audio

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes PCM 16-bit WAV; the 44-byte header is patched with the final sizes on close.
 */
class PcmWavWriter(
    private val file: File,
    private val sampleRate: Int = AptmProtocol.SAMPLE_RATE,
    private val channels: Int = 1,
) {
    private val raf = RandomAccessFile(file, "rw")
    private var dataBytesWritten: Long = 0

    init {
        raf.setLength(0)
        writePlaceholderHeader()
    }

    @Throws(IOException::class)
    fun appendPcm16Le(samples: ShortArray, length: Int) {
        val bytes = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until length) {
            bytes.putShort(samples[i])
        }
        raf.write(bytes.array())
        // Counted in bytes, two per sample; patchHeader and truncateToDataBytes both rely on this
        // total.
        dataBytesWritten += length * 2L
    }

    /** Truncate data chunk to an exact byte count. */
    @Throws(IOException::class)
    fun truncateToDataBytes(targetDataBytes: Long) {
        require(targetDataBytes in 0..dataBytesWritten) {
            "truncate target out of range: $targetDataBytes (written=$dataBytesWritten)"
        }
        dataBytesWritten = targetDataBytes
        // Sets the length to 44 header bytes plus data. RandomAccessFile moves its pointer back to
        // the new end, so later appends continue from there.
        raf.setLength(44 + targetDataBytes)
    }

    fun dataBytesWritten(): Long = dataBytesWritten

    @Throws(IOException::class)
    fun close() {
        try {
            patchHeader()
        } finally {
            raf.close()
        }
    }

    private fun writePlaceholderHeader() {
        val header = ByteArray(44)
        raf.write(header)
    }

    @Throws(IOException::class)
    private fun patchHeader() {
        val dataSize = dataBytesWritten
        // The RIFF size counts everything after its own 8-byte field, 44 - 8 = 36 plus data:
        // 128000 data bytes give 128036.
        val riffSize = 36 + dataSize
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray(Charsets.US_ASCII))
        header.putInt(riffSize.toInt())
        header.put("WAVE".toByteArray(Charsets.US_ASCII))
        header.put("fmt ".toByteArray(Charsets.US_ASCII))
        header.putInt(16)
        header.putShort(1)
        header.putShort(channels.toShort())
        header.putInt(sampleRate)
        // Byte rate and block align: mono 16000 Hz gives 32000 bytes per second and 2 bytes per
        // frame.
        header.putInt(sampleRate * channels * 2)
        header.putShort((channels * 2).toShort())
        header.putShort(16)
        header.put("data".toByteArray(Charsets.US_ASCII))
        header.putInt(dataSize.toInt())
        raf.seek(0)
        raf.write(header.array())
    }
}
