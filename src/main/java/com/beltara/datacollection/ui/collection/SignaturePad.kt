/*
 * A Compose signature pad that records finger drags as point lists and draws each as a rounded
 * black polyline on a white, bordered box 180dp tall. Finished strokes are owned by the caller and
 * come back in through `strokes`. The stroke being drawn lives in local state until the drag ends,
 * and is passed to `onStrokesChange` only if it has at least two points. `signatureHasInk` uses
 * the same two-point threshold.
 */
package com.beltara.datacollection.ui.collection

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.beltara.datacollection.util.SignatureBounds

@Composable
fun SignaturePad(
    strokes: List<List<Offset>>,
    onStrokesChange: (List<List<Offset>>) -> Unit,
    onSizeChange: (IntSize) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The in-progress stroke, drawn together with the committed ones; a cancelled drag clears it
    // without notifying the caller.
    var current by remember { mutableStateOf<List<Offset>>(emptyList()) }
    val strokeColor = Color.Black
    val border = MaterialTheme.colorScheme.outline
    val shape = MaterialTheme.shapes.medium

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(shape)
            .border(1.dp, border, shape)
            .background(Color.White, shape)
            .onSizeChanged(onSizeChange)
            .pointerInput(strokes) {
                // Keying `pointerInput` on `strokes` restarts this block whenever the list
                // changes, so `onDragEnd` appends to the latest list rather than a stale capture.
                val inset = 4.dp.toPx()

                // Keeps a point inside the pad, at least `inset` away from its edges.
                fun clamp(offset: Offset): Offset {
                    val (x, y) = SignatureBounds.clamp(offset.x, offset.y, size.width.toFloat(), size.height.toFloat(), inset)
                    return Offset(x, y)
                }

                // A drag that ends after a single point, such as a press and release without
                // movement, is dropped. `consume()` marks each move as handled by this pad.
                detectDragGestures(
                    onDragStart = { offset ->
                        current = listOf(clamp(offset))
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        current = current + clamp(change.position)
                    },
                    onDragEnd = {
                        if (current.size >= 2) onStrokesChange(strokes + listOf(current))
                        current = emptyList()
                    },
                    onDragCancel = { current = emptyList() },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val stroke = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
            // With two committed strokes and one drag in progress, `all` holds three lists; when
            // nothing is being drawn, `strokes` is used as is.
            val all = if (current.isNotEmpty()) strokes + listOf(current) else strokes
            all.forEach { points ->
                if (points.size < 2) return@forEach
                val path = Path().apply {
                    moveTo(points[0].x, points[0].y)
                    for (i in 1 until points.size) lineTo(points[i].x, points[i].y)
                }
                drawPath(path, color = strokeColor, style = stroke)
            }
        }
    }
}

/**
 * An empty list, or one holding only single-point strokes, gives false.
 */
fun signatureHasInk(strokes: List<List<Offset>>): Boolean = strokes.any { it.size >= 2 }
