/*
 * Immutable pair of non-null title and description strings, equal when both match.
 */
package com.ft.ftbms

data class TitleItem(
    val title: String,
    val description: String,
)
