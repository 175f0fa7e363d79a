package com.ft.ftbms

/**
 * Both fields are non-null and have no defaults, so every item needs a title (sensor) and a
 * description.
 */
data class TitleItem(
    val sensor: String,
    val description: String,
)
