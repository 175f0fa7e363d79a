/*
 * Turns a key function of index and item into an index-only one by reading items at that index.
 */
package com.ft.ftbms.screen

private class ItemsIndexedKey(
    val key: (index: Int, item: Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
