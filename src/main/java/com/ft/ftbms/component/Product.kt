/*
 * Renders one product entry as a rounded, gray-tinted, clickable list row whose header shows the
 * model and an arrow, with a detail section that expands below it. The row keeps no state of its
 * own: the caller passes isExpanded and must flip it from onClick for the row to open or close.
 * The detail content comes from productMetaRowDetail, given the same type and item.
 */
package com.ft.ftbms.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ft.ftbms.ProductMeta
import com.ft.ftbms.ui.theme.primaryColor

@Suppress("DEPRECATION")
@Composable
fun ProductMetaRow(
    type: Int, it: ProductMeta, isExpanded: Boolean = false, onClick: (() -> Unit)? = null
) {
    // The clip comes before clickable so the press ripple stays inside the rounded corners. The
    // first argument to colors sets the container to gray at 20% alpha.
    ListItem(
        headlineContent = {
            Column(modifier = Modifier.padding(vertical = 4.dp)) // 添加内边距

            {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null model shows "-" so the header never renders empty.
                    Text(
                        text = it.model ?: "-",
                        style = MaterialTheme.typography.labelMedium.copy(color = primaryColor)
                    )


                    // The arrow points down when expanded and right when collapsed. A null
                    // contentDescription leaves it out of accessibility announcements.
                    Icon(
                        imageVector = if (isExpanded) Icons.Default.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = primaryColor
                    )

                }
                // The details are composed only while isExpanded is true, and they animate in and
                // out when it changes.
                AnimatedVisibility(isExpanded) {
                    // type is handed on unchanged; this row never reads it.
                    productMetaRowDetail(type, it)
                }
            }

        },
        modifier = Modifier
            .clip(RoundedCornerShape(9.dp))
            .clickable {
                // With a null onClick the row still reacts to touch but does nothing.
                onClick?.invoke()
            },

        colors = ListItemDefaults.colors(
            Color.Gray.copy(alpha = 0.2f),
        ),

        )
}
