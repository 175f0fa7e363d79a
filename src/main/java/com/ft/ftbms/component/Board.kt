/*
 * Draws battery status widgets with Compose: a circular state-of-charge gauge and a grid of
 * per-cell value boxes. SocBoard stacks two clipped circles and passes Wave the percentage as a
 * 0–1 fraction, with the centred icon and readout in Wave's trailing content lambda. BatteryCells
 * fills a fixed 24-column grid with BatteryCell boxes built from sample values. The two previews
 * render each widget inside AppTheme.
 */
package com.ft.ftbms.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Battery5Bar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ft.ftbms.ui.theme.AppTheme
import com.ft.ftbms.ui.theme.Green100
import com.ft.ftbms.ui.theme.Green200

/**
 * level is a percentage; null means unknown and is shown as "-.-" rather than as a number.
 */
@Composable
fun SocBoard(size: DpSize = DpSize(120.dp, 120.dp), level: Int? = null) {
    val textStyle = MaterialTheme.typography.bodyLarge.copy(
        color = Color.Black
    )
    // The outer box fixes the whole gauge to size, and the inner circles fill it.
    Box(
        modifier = Modifier.size(size), contentAlignment = Alignment.Center
    ) {
        // The 4.dp padding leaves a Green100 ring visible around the Green200 disc drawn inside
        // it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(Green100)
                .padding(4.dp), contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(Green200), contentAlignment = Alignment.TopStart
            ) {
                // The percentage is scaled to a fraction: level 75 gives 0.75f, and a null level
                // gives 0f.
                Wave(
                    size = size, level = (level?.toFloat() ?: 0f) / 100f
                ) {
                    // align(Alignment.Center) takes a full two-axis Alignment, so this content
                    // lambda has to run with a Box-scoped receiver from Wave.
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Default.Battery5Bar,
                            contentDescription = "battery",
                            modifier = Modifier.height(16.dp),
                            tint = Color.White
                        )
                        // The level is interpolated directly, so 42 reads "42", and the % sign
                        // follows as a separate, smaller Text.
                        Text(
                            text = "${level ?: "-.-"}",
                            style = textStyle.copy(
                                fontSize = 20.sp
                            )
                        )
                        Text(
                            text = "%",
                            style = textStyle.copy(
                                fontSize = 12.sp
                            )
                        )
                    }
                }
            }
        }

    }
}

/**
 * Shows value in Float's default text form inside a Green200-bordered box, 20 by 60 dp by default.
 */
@Composable
fun BatteryCell(value: Float, size: DpSize = DpSize(20.dp, 60.dp)) {
    Box(
        modifier = Modifier
            .size(size)
            .border(2.dp, Green200, RoundedCornerShape(2.dp)), contentAlignment = Alignment.Center
    ) {
        // Paragraph line breaking with automatic hyphens lets a long value wrap within the narrow
        // box.
        Text(
            text = "$value", style = MaterialTheme.typography.labelSmall.copy(
                textAlign = TextAlign.Center,
                lineBreak = LineBreak.Paragraph,
                hyphens = Hyphens.Auto
            )
        )
    }
}

@Composable
fun BatteryCells() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With Fixed(24) and exactly 24 items, the grid holds a single row, and each column gets
        // 1/24 of the available width.
        LazyVerticalGrid(
            columns = GridCells.Fixed(24)
        ) {
            // The values run from (0+1)/10f = 0.1 up to (23+1)/10f = 2.4, in steps of 0.1.
            items(24) { index ->
                BatteryCell((index + 1) / 10f)
            }
        }
    }
}

@Preview
@Composable
fun SocBoardPreview() {
    AppTheme {
        // No level is passed, so the preview shows "-.-" and Wave receives 0f.
        SocBoard()
    }
}

@Preview
@Composable
fun BatteryCellsPreview() {
    // Previews the 24-cell sample grid under the app theme.
    AppTheme { BatteryCells() }
}
