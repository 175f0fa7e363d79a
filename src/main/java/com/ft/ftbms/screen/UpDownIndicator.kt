/*
 * Draws a full-width centered white label for a float value, with a 12 dp black arrow at the right
 * edge. The arrow comes from the shared Animatable up, so the value and the arrow can change
 * independently. The function has the shape of an AnimatedContent content lambda.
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

class UpDownIndicator(val up: Animatable<Float, AnimationVector1D>) : @Composable (AnimatedContentScope, Float) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, value: Float) = Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // copy(Color.White) overrides only the color of labelMedium; toString gives Kotlin float
        // text, so 3f shows as 3.0.
        Text(value.toString(), style = MaterialTheme.typography.labelMedium.copy(Color.White))

        // 1 shows an up arrow, -1 a down arrow, anything else no arrow
        val upVal = up.value
        // Exact float equality means an in-between animation value such as 0.5f draws no arrow.
        if (upVal == 1f) Icon(
            imageVector = Icons.Default.ArrowUpward,
            contentDescription = null,
            modifier = Modifier.size(12.dp).align(Alignment.CenterEnd),
            tint = Color.Black
        )
        else if (upVal == -1f) Icon(
            Icons.Default.ArrowDownward,
            null,
            Modifier.size(12.dp).align(Alignment.CenterEnd),
            Color.Black
        )
    }
}
