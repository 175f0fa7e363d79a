/*
 * Turns a span function of scope, index and item into one of scope and index by fetching
 * items[index] on each call; an out-of-range index throws at that lookup.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemsIndexedSpan(
    val span: (LazyGridItemSpanScope, index: Int, item: Any?) -> GridItemSpan,
    val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) =
        span(scope, index, items[index])
}
