/*
 * Draws two recording-screen visuals in Compose: a reference image with circular letter markers
 * laid over it, and a card with a live audio waveform. AptmDiagram sizes the image from the
 * available width at a fixed aspect ratio. It places each marker from AptmMarkerLayout.markers at
 * fractional coordinates, and the marker whose letter equals activeLetter pulses. LiveWaveform
 * keeps a rolling list of clamped audio levels, at most MAX_WAVE_SAMPLES long, which is emptied
 * when recording stops. Its Canvas then draws bars, a gradient fill and an outline, aligned to the
 * right edge so the newest sample is rightmost.
 */
package com.beltara.datacollection.ui.recording

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

@Composable
fun AptmDiagram(activeLetter: String, modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // Height follows from width, so at 350dp wide the image is 203dp tall and at 300dp about
        // 174dp; FillBounds stretches the drawable to exactly this box.
        val ratio = 350f / 203f
        val width = maxWidth
        val imgHeight = width / ratio
        val markerSize = 36.dp

        Box(Modifier.width(width).height(imgHeight)) {
            Image(
                painter = painterResource(R.drawable.aptm_reference),
                contentDescription = stringResource(R.string.cd_aptm_diagram),
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(16.dp)),
                contentScale = ContentScale.FillBounds,
            )
            // Offsets are scaled by the box size as fractions, and half the marker size is
            // subtracted to centre the circle on the point; for example x = 0.5 at 350dp gives 175
            // - 18 = 157dp. If activeLetter matches no marker, none pulses.
            AptmMarkerLayout.markers.forEach { (letter, offset) ->
                AptmMarker(
                    letter = letter,
                    isActive = letter == activeLetter,
                    modifier = Modifier.offset(
                        x = (offset.x * width.value).dp - markerSize / 2,
                        y = (offset.y * imgHeight.value).dp - markerSize / 2,
                    ),
                )
            }
        }
    }
}

@Composable
private fun AptmMarker(letter: String, isActive: Boolean, modifier: Modifier = Modifier) {
    // Every marker runs its own infinite transition, but only an active marker uses the value.
    // Alpha goes from 0.35 to 1 over 500 ms and reverses, so one blink takes about a second.
    val infinite = rememberInfiniteTransition(label = "aptm-blink")
    val pulse by infinite.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "aptm-blink-alpha",
    )
    val fill = if (isActive) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary.copy(alpha = 0.55f)
    val contentColor = if (isActive) MaterialTheme.colorScheme.onSecondary else MaterialTheme.colorScheme.onPrimary

    // The 36.dp size here must stay equal to markerSize in AptmDiagram, or the centring offset
    // there will be wrong.
    Box(
        modifier = modifier
            .size(36.dp)
            .alpha(if (isActive) pulse else 0.9f)
            .clip(CircleShape)
            .background(fill)
            .border(2.dp, MaterialTheme.colorScheme.surface, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(letter, color = contentColor, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun LiveWaveform(audioLevel: Float, active: Boolean, modifier: Modifier = Modifier) {
    // The list is a remembered snapshot list, so it survives recomposition and the Canvas redraws
    // when it changes.
    val samples = remember { mutableStateListOf<Float>() }
    val level = audioLevel.coerceIn(0f, 1f)
    // Levels at or below 0.04 count as silence: an active level of 0.03 shows the listening label
    // and 0.05 shows receiving.
    val speaking = active && level > 0.04f

    // The effect relaunches only when level or active changes, so samples are added per distinct
    // change and not per unit of time; a repeated equal level adds nothing. Samples are removed
    // from the front to drop the oldest first.
    LaunchedEffect(level, active) {
        if (active) {
            samples.add(level)
            while (samples.size > MAX_WAVE_SAMPLES) samples.removeAt(0)
        }
    }
    // When active turns false the effect above also relaunches but does nothing, so this clear
    // leaves the list empty for the idle drawing.
    LaunchedEffect(active) {
        if (!active) samples.clear()
    }

    val primary = MaterialTheme.colorScheme.primary
    val fillTop = primary.copy(alpha = 0.22f)
    val fillBottom = primary.copy(alpha = 0.04f)
    val centerLine = MaterialTheme.colorScheme.outline.copy(alpha = 0.45f)

    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(
                            when {
                                speaking -> MaterialTheme.colorScheme.secondary
                                active -> primary.copy(alpha = 0.45f)
                                else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
                            },
                        ),
                )
                Text(
                    text = when {
                        speaking -> stringResource(R.string.waveform_receiving)
                        active -> stringResource(R.string.waveform_listening)
                        else -> stringResource(R.string.waveform_idle)
                    },
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Canvas(Modifier
                .fillMaxWidth()
                .height(100.dp)) {
                val w = size.width
                val h = size.height
                val centerY = h * 0.5f

                // Baseline (silence / start of the wave)
                drawLine(
                    color = centerLine,
                    start = Offset(0f, centerY),
                    end = Offset(w, centerY),
                    strokeWidth = 1.5f,
                )

                if (samples.isEmpty()) {
                    // The sine spans 8π across the width, which is four full periods. Amplitude is
                    // 6% of the height while active and 3% when idle; points are 8px apart, so the
                    // line can stop up to 8px short of the right edge.
                    val idleAmp = h * if (active) 0.06f else 0.03f
                    val idle = Path().apply {
                        moveTo(0f, centerY)
                        var x = 0f
                        while (x <= w) {
                            val y = centerY + sin(x / w * 8f * PI.toFloat()) * idleAmp
                            lineTo(x, y)
                            x += 8f
                        }
                    }
                    drawPath(idle, color = primary.copy(alpha = if (active) 0.35f else 0.2f), style = Stroke(2.5f, cap = StrokeCap.Round))
                    // Returning here skips the bars, fill and outline, which all need at least one
                    // sample.
                    return@Canvas
                }

                val count = samples.size
                // Bar width is the width divided by the sample cap, never under 2px. With w = 960
                // the bar is 8px, the gap 2.8px and the step 10.8px. A full 120 samples then need
                // 1296px, so startX is -336 and samples 0 to 30 fall left of zero and are skipped.
                // With few samples startX is positive and the bars sit against the right edge.
                val barW = max(2f, w / MAX_WAVE_SAMPLES)
                val gap = barW * 0.35f
                val step = barW + gap
                val startX = w - count * step

                val envelopePath = Path()

                samples.forEachIndexed { i, amp ->
                    val cx = startX + i * step + barW / 2f
                    if (cx < 0f || cx > w) return@forEachIndexed
                    // The 2px minimum keeps a visible stub for silent samples, and the outline
                    // uses this same clamped top.
                    val halfH = (amp * h * 0.42f).coerceAtLeast(2f)
                    val top = centerY - halfH
                    val bot = centerY + halfH
                    // The first visible point starts the outline
                    if (envelopePath.isEmpty) envelopePath.moveTo(cx, top) else envelopePath.lineTo(cx, top)
                    drawLine(
                        color = primary.copy(alpha = 0.55f),
                        start = Offset(cx, top),
                        end = Offset(cx, bot),
                        strokeWidth = barW,
                        cap = StrokeCap.Round,
                    )
                }

                // Area under the envelope
                val fillPath = Path().apply {
                    // The fill starts on the baseline at the first visible x and ends on the
                    // baseline at the right edge. It uses the unclamped amplitude, so for
                    // near-silent samples it meets the centre while the outline runs 2px above it.
                    moveTo(max(0f, startX), centerY)
                    samples.forEachIndexed { i, amp ->
                        val cx = startX + i * step + barW / 2f
                        if (cx < 0f || cx > w) return@forEachIndexed
                        lineTo(cx, centerY - amp * h * 0.42f)
                    }
                    lineTo(w, centerY)
                    close()
                }
                // The gradient spans the full canvas height, from the stronger alpha at the top to
                // the fainter one at the bottom.
                drawPath(fillPath, brush = Brush.verticalGradient(listOf(fillTop, fillBottom), startY = 0f, endY = h))

                // Wave outline (upper envelope), the main line
                drawPath(envelopePath, color = primary, style = Stroke(width = 2.5f, cap = StrokeCap.Round))
            }
        }
    }
}

/**
 * Caps the sample list length and is also the divisor for bar width, so a full list fits the width
 * at widths of 240px and up, where the 2px minimum no longer applies.
 */
private const val MAX_WAVE_SAMPLES = 120
