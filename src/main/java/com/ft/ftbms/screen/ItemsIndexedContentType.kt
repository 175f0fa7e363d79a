package com.ft.ftbms.screen

class ItemsIndexedContentType(val items: List<Any?>) : (Int) -> Any? {
    // Content type is always null; the item is only read to check the index
    override fun invoke(index: Int): Any? {
        // An index outside items throws before null is returned.
        items[index]
        return null
    }
}
