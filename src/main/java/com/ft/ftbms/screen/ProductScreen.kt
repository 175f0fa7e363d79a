/*
 * Lists the entries of titleItems as tappable rounded cards. Each card shows the entry's title
 * through TitleLabel, with its description beneath. Only the list position is passed back, so the
 * caller has to map it to a category.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ft.ftbms.titleItems

/**
 * 产品: one row per product category; a tap hands the row's index to onClick.
 */
@Composable
fun ProductScreen(onClick: (Int) -> Unit) {
    // LazyColumn composes only the visible rows. It has 16 dp side padding, 16 dp spacing between
    // rows and 16 dp at the bottom so the last card keeps clear of the edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // clip comes before clickable, so the ripple stays inside the rounded corners. Index 0 is
        // the first entry of titleItems.
        itemsIndexed(titleItems) { index, item ->
            ListItem(
                headlineContent = { TitleLabel(item.title) },
                supportingContent = { Text(item.description) },
                modifier = Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .clickable { onClick(index) },
                colors = ListItemDefaults.colors(
                    containerColor = Color.Gray.copy(alpha = 0.2f),
                    headlineColor = Color.White,
                    supportingColor = Color.LightGray
                )
            )
        }
    }
}
