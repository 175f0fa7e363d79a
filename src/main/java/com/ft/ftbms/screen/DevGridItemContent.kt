/*
 * Renders one cell of a lazy grid of numeric readings through a callable object: the grid passes
 * an index, the cell reads that value and colours itself from the max and min indices in the
 * current BmsInfo state. The value is shown through AnimatedContent, whose transition spec and
 * content share one remembered Animatable with the coroutine scope and the timer duration state.
 */
package com.ft.ftbms.screen

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ft.ftbms.ui.theme.Green200
import com.ft.ftbms.ui.theme.Orange200
import com.ft.ftbms.ui.theme.Red200
import com.ft.ftbms.utils.BmsInfo
import kotlinx.coroutines.CoroutineScope

class DevGridItemContent(private val items: List<Number>, private val bms: State<BmsInfo>, private val scope: CoroutineScope, private val timerDuration: MutableLongState) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val mv = items[index].toFloat()
        val maxVolInd = bms.value.maxVolInd
        // Highlight the max and min entries
        val backgroundColor = when (index) {
            // When branches are checked in order, so if the max and min indices are equal (for
            // example both 0), that cell is red.
            maxVolInd -> Red200
            bms.value.minVolInd -> Orange200
            else -> Green200
        }

        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(backgroundColor)
                .padding(2.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Remembered so the same Animatable, starting at 0, survives recomposition and is
                // shared by the transition spec and the indicator below.
                val animatable = remember { Animatable(0f) }
                // The label is one-based, so index 0 shows "1".
                Text(
                    text = (index + 1).toString(), style = MaterialTheme.typography.labelSmall.copy(
                        color = Color.White
                    )
                )
                AnimatedContent(
                    targetState = mv,
                    transitionSpec = DashboardTransitionSpec(this@DevGridItemContent.scope, animatable, timerDuration),
                    label = mv.toString(),
                    content = { UpDownIndicator(animatable)(this, it) }
                )
            }
        }
    }
}
