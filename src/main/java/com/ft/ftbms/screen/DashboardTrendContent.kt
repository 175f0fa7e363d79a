/*
 * Shows a number as small left-aligned text, with an arrow at the right end picked from the
 * current value of a shared float animatable. Reading that value during composition subscribes
 * this content to it, so the arrow appears and disappears as the animatable moves.
 */
package com.ft.ftbms.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ft.ftbms.ui.theme.Orange500
import com.ft.ftbms.ui.theme.Red500

/**
 * The animatable may be the same one that DashboardTransitionSpec animates to 1, -1 and back to 0.
 */
private class DashboardTrendContent(
    private val itemTextColor: Color,
    private val up: Animatable<Float, AnimationVector1D>,
) {

    @Composable
    @Suppress("UnusedReceiverParameter")
    operator fun AnimatedContentScope.invoke(value: Float) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterStart
        ) {
            // Float string templates always keep a decimal, so a value of 3 is shown as "3.0".
            Text(
                text = "$value",
                style = MaterialTheme.typography.labelSmall.copy(color = itemTextColor)
            )
            // The match is exact, so in-between values such as 0.4 during an animation, and the
            // resting 0, draw no icon.
            when (up.value) {
                1f -> {
                    Icon(
                        imageVector = Icons.Default.ArrowUpward,
                        contentDescription = null,
                        modifier = Modifier
                            .size(12.dp)
                            .align(Alignment.CenterEnd),
                        tint = Red500
                    )
                }

                -1f -> {
                    // Falling values get an orange downward arrow, while rising ones get a red
                    // upward arrow.
                    Icon(
                        imageVector = Icons.Default.ArrowDownward,
                        contentDescription = null,
                        modifier = Modifier
                            .size(12.dp)
                            .align(Alignment.CenterEnd),
                        tint = Orange500
                    )
                }
            }
        }
    }
}
