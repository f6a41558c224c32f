/*
 * Renders a ResearchReportContent into a PDF file with Android's PdfDocument on fixed-size pages.
 * The title is drawn bold, and every later line is drawn in monospace and wrapped to the width
 * between the margins. The local functions newPage and drawLine share the mutable page, canvas and
 * vertical cursor y, and a new page starts whenever the next segment would cross the bottom
 * margin.
 */
package com.beltara.datacollection.export

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream

object ResearchReportPdf {

    /**
     * 595 by 842 points is the A4 page size.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 40f
    private const val TITLE_SIZE = 16f
    private const val BODY_SIZE = 10f
    /**
     * The vertical advance is fixed, so the 16-point title also moves y down by only 14.
     */
    private const val LINE_HEIGHT = 14f

    fun write(
        content: ResearchReportContent,
        dest: File,
    ): File {
        val doc = PdfDocument()
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TITLE_SIZE
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.BLACK
        }
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = BODY_SIZE
            typeface = Typeface.MONOSPACE
            color = Color.BLACK
        }

        var pageNum = 1
        var y = MARGIN
        var pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNum).create()
        var page = doc.startPage(pageInfo)
        var canvas = page.canvas

        // The current page is finished before the next is started, since PdfDocument allows only
        // one open page at a time. y then resets to the top margin.
        fun newPage() {
            doc.finishPage(page)
            pageNum++
            pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNum).create()
            page = doc.startPage(pageInfo)
            canvas = page.canvas
            y = MARGIN
        }

        fun drawLine(text: String, paint: Paint) {
            // 595 - 2 × 40 gives 515 points of usable width.
            val maxWidth = PAGE_WIDTH - 2 * MARGIN
            // The fit check runs for each wrapped segment. With y at 790, 790 + 14 = 804 exceeds
            // 842 - 40 = 802, so that segment goes to a new page.
            wrapText(text, paint, maxWidth).forEach { segment ->
                if (y + LINE_HEIGHT > PAGE_HEIGHT - MARGIN) newPage()
                // y marks the top of the line, but drawText takes a baseline, so the text size is
                // added to place the baseline one font size lower.
                canvas.drawText(segment, MARGIN, y + paint.textSize, paint)
                y += LINE_HEIGHT
            }
        }

        drawLine(content.title, titlePaint)
        // Adds 8 points of extra space below the title.
        y += 8f
        // The first content line repeats the title, which is already drawn above.
        content.lines.drop(1).forEach { line ->
            drawLine(line, bodyPaint)
        }

        // The last page is still open and must be finished before writeTo; close then releases the
        // document.
        doc.finishPage(page)
        FileOutputStream(dest).use { doc.writeTo(it) }
        doc.close()
        return dest
    }

    private fun wrapText(text: String, paint: Paint, maxWidth: Float): List<String> {
        // An empty line still yields one empty segment, so blank lines advance y and space out the
        // sections.
        if (text.isEmpty()) return listOf("")
        if (paint.measureText(text) <= maxWidth) return listOf(text)
        val words = text.split(' ')
        val lines = mutableListOf<String>()
        var current = StringBuilder()
        words.forEach { word ->
            val candidate = if (current.isEmpty()) word else "$current $word"
            if (paint.measureText(candidate) <= maxWidth) {
                current = java.lang.StringBuilder(candidate)
            } else {
                // If the word fits on a line by itself, the built-up line is flushed and the word
                // starts the next one.
                if (current.isNotEmpty() && paint.measureText(word) <= maxWidth) {
                    lines.add(current.toString())
                    current = java.lang.StringBuilder(word)
                } else {
                    if (current.isNotEmpty()) lines.add(current.toString())
                    // A single word wider than the line is split into pieces that fit.
                    var remaining = word
                    while (remaining.isNotEmpty()) {
                        var cut = remaining.length
                        // The cut shrinks from the full length until the prefix fits, but it never
                        // drops below 1, so even a character wider than the line is emitted and
                        // the loop ends.
                        while (cut > 1 && paint.measureText(remaining.substring(0, cut)) > maxWidth) {
                            cut--
                        }
                        lines.add(remaining.substring(0, cut))
                        remaining = remaining.substring(cut)
                    }
                    // After an oversized word, the next word starts a fresh line.
                    current = java.lang.StringBuilder()
                }
            }
        }
        if (current.isNotEmpty()) lines.add(current.toString())
        // This fallback returns the original text if no segment was produced.
        return lines.ifEmpty { listOf(text) }
    }
}
