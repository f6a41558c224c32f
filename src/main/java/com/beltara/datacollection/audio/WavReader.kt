package com.beltara.datacollection.audio

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WavReader {
    @Throws(IOException::class)
    fun readMonoPcm16(file: File, expectedSampleRate: Int = AptmProtocol.SAMPLE_RATE): FloatArray {
        val bytes = file.readBytes()
        // 44 bytes is the size of the canonical header whose fixed offsets are read below.
        require(bytes.size >= 44) { "Invalid WAV: too short" }
        val header = ByteBuffer.wrap(bytes, 0, 44).order(ByteOrder.LITTLE_ENDIAN)
        val riff = String(bytes, 0, 4)
        val wave = String(bytes, 8, 4)
        require(riff == "RIFF" && wave == "WAVE") { "Invalid WAV header" }
        // Format fields are read at fixed offsets 22, 24 and 34 of the canonical layout.
        val channels = header.getShort(22)
        val sampleRate = header.getInt(24)
        val bits = header.getShort(34)
        require(channels == 1.toShort() && bits == 16.toShort()) {
            "Expected mono 16-bit WAV, got channels=${channels.toInt()} bits=${bits.toInt()}"
        }
        require(sampleRate == expectedSampleRate) {
            "Expected sample rate $expectedSampleRate, got $sampleRate"
        }
        // Falls back to the canonical 44-byte offset when no data chunk is found.
        val dataOffset = findDataChunk(bytes) ?: 44
        // A found data chunk's declared size bounds the samples, so a chunk written after it is not
        // read as audio; without one, every byte after the offset is. An odd last byte is dropped.
        val declaredBytes = if (String(bytes, dataOffset - 8, 4) == "data") {
            ByteBuffer.wrap(bytes, dataOffset - 4, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
        } else {
            Long.MAX_VALUE
        }
        val pcmBytes = minOf((bytes.size - dataOffset).toLong(), declaredBytes).toInt()
        val samples = FloatArray(pcmBytes / 2)
        val pcm = ByteBuffer.wrap(bytes, dataOffset, pcmBytes).order(ByteOrder.LITTLE_ENDIAN)
        for (i in samples.indices) {
            // Scales to -1..<1, mapping -32768 to exactly -1.
            samples[i] = pcm.short / 32768f
        }
        return samples
    }

    fun splitAptmSegments(samples: FloatArray, sampleRate: Int = AptmProtocol.SAMPLE_RATE): Map<String, FloatArray> {
        // At 16 kHz, each segment is 10 seconds, or 160 000 samples. A letter whose segment would
        // run past the end is left out.
        val durationPerSegment = sampleRate * 10
        val segments = mutableMapOf<String, FloatArray>()
        AptmProtocol.LETTERS.forEachIndexed { index, letter ->
            val start = index * durationPerSegment
            val end = start + durationPerSegment
            if (end <= samples.size) {
                segments[letter] = samples.copyOfRange(start, end)
            }
        }
        return segments
    }

    // Walks the RIFF chunks and returns the offset of the "data" payload, if any.
    private fun findDataChunk(bytes: ByteArray): Int? {
        var offset = 12
        while (offset + 8 <= bytes.size) {
            val chunkId = String(bytes, offset, 4)
            val chunkSize =
                ByteBuffer.wrap(bytes, offset + 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
            if (chunkId == "data") return offset + 8
            // Skips this chunk's 8-byte header, its declared payload size and the pad byte that
            // follows an odd size.
            offset += 8 + chunkSize + (chunkSize and 1)
        }
        return null
    }
}
