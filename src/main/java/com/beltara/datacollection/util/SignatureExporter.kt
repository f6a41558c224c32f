/*
 * Draws signature strokes as black lines, 4 pixels wide with round ends, on a white bitmap of the
 * given size. It writes the result to the output file as PNG and then frees the bitmap.
 */
package com.beltara.datacollection.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.ui.geometry.Offset
import java.io.File
import java.io.FileOutputStream

object SignatureExporter {
    fun exportPng(strokes: List<List<Offset>>, width: Int, height: Int, output: File) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 4f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        strokes.forEach { stroke ->
            if (stroke.size < 2) return@forEach
            val path = Path().apply { moveTo(stroke[0].x, stroke[0].y) }
            for (i in 1 until stroke.size) {
                path.lineTo(stroke[i].x, stroke[i].y)
            }
            canvas.drawPath(path, paint)
        }

        // use closes the stream even if compress throws. PNG is lossless, so the quality value of
        // 100 has no effect.
        FileOutputStream(output).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        }
        bitmap.recycle()
    }
}
