/*
 * Draws a circular gauge filled with animated water up to the fraction `level`, with `content`
 * centered on top. A coroutine effect keeps advancing a remembered `phase`, and each change
 * redraws the Canvas. The Canvas paints two phase-shifted sine waves as one vertical line per
 * pixel column, and `content` is composed last.
 */
package com.ft.ftbms.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import com.ft.ftbms.ui.theme.primaryColor
import kotlinx.coroutines.delay
import kotlin.math.sin

@Composable
fun Wave(
    size: DpSize,
    level: Float = 0f,
    color: Color = primaryColor,
    content: @Composable() () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape) // 圆形裁剪
            .background(Color(0xFF2D4250)),  // 背影颜色
        contentAlignment = Alignment.Center
    ) {
        var phase by remember {
            mutableFloatStateOf(0f)
        }
        // Keyed on phase, so each increment restarts the effect, advancing the phase 0.1 about every
        // 30 ms while Wave stays composed.
        LaunchedEffect(key1 = phase) {
            delay(30)
            phase += 0.1f
        }
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {

            // Inside the Canvas, `this.size` is the draw area in pixels; a bare `size` still
            // resolves to the DpSize parameter, because the parameter outranks the receiver
            // member.
            val canvasWidth = this.size.width
            val canvasHeight = this.size.height

            // 定义水波的高度和振幅
            val amplitude = when (level) {
                in 0.3f..0.7f -> 24f
                in 0.2f..0.8f -> 20f
                in 0.1f..0.9f -> 16f
                in 0.01f..0.09f -> 8f
                else -> 0f
            }

            // The amplitude ranges are tested in order, so level 0.25 misses the first range and
            // gets 20. A heightValue of 0 (level 1) puts the water line at the top edge.
            val heightValue = 1 - level
            // 绘制水波
            val step = Math.PI * 1.5 / canvasWidth
            // Width spans 1.5π of phase. The water line sits at heightValue of canvasHeight: level
            // 0.25 on a 300 px canvas gives 225.
            for (i in 0..canvasWidth.toInt()) {
                // This offsets the back wave by the dp width times 2.5 radians, so it stays out of
                // step with the front wave.
                val sinValue1 = (sin(i * step + phase + size.width.value * 2.5)).toFloat()
                val heightOffset1 = sinValue1 * amplitude

                // Screen y grows downward, so subtracting the offset lifts the crest.
                drawLine(
                    color = color.copy(alpha = 0.8f),
                    start = Offset(i.toFloat(), canvasHeight),
                    end = Offset(i.toFloat(), canvasHeight * heightValue - heightOffset1),
                )


                // The second wave is unshifted and lighter, and it is drawn over the first.
                val sinValue2 = (sin(i * step + phase)).toFloat()
                val heightOffset2 = sinValue2 * amplitude

                drawLine(
                    color = color.copy(alpha = 0.6f),
                    start = Offset(i.toFloat(), canvasHeight),
                    end = Offset(i.toFloat(), canvasHeight * heightValue - heightOffset2),
                )
            }
        }
        // Composed after the Canvas, so it sits above the waves.
        content()
    }
}
