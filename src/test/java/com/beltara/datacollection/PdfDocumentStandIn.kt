package com.beltara.datacollection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

/**
 * Stand-in for the platform's PDF backend, which Robolectric lacks: each page is a plain canvas
 * that keeps the text drawn on it, and the document is written as a minimal PDF holding that
 * text, one line per draw.
 */
@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    @RealObject
    private lateinit var real: PdfDocument
    private val canvases = mutableListOf<Canvas>()

    @Implementation
    fun nativeCreateDocument(): Long = 1

    @Implementation
    fun nativeClose(document: Long) = Unit

    @Implementation
    fun nativeFinishPage(document: Long) = Unit

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))
        canvases += canvas
        val page = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(canvas, info)
        PdfDocument::class.java.getDeclaredField("mCurrentPage").apply { isAccessible = true }.set(real, page)
        return page
    }

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val lines = canvases.flatMap { canvas ->
            val shadow = shadowOf(canvas)
            (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
        }
        val content = lines.joinToString("\n") { "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*" }
        out.write("%PDF-1.4\n1 0 obj << /Length ${content.length} >> stream\n$content\nendstream endobj\n%%EOF\n".toByteArray(Charsets.ISO_8859_1))
    }
}
