/*
 * Shared Compose colors, each a 32-bit ARGB literal with alpha byte FF, so all are fully opaque.
 * Theme.kt builds its light and dark schemes from primaryColor and secondaryColor; other values
 * are used by name wherever imported.
 */
package com.ft.ftbms.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

val Green100 = Color(0xFFB7EB8F)
val Green200 = Color(0xFF52C41A)
val Green500 = Color(0xFF18BA88)
val Green300 = Color(0xFF0DDB6E)
val Green600 = Color(0xFF019F4B)
val Green700 = Color(0xFF008760)

/**
 * Red100, Red500, Orange500 and Gray300 are var, so any code may reassign them and later readers
 * see the new value.
 */
var Red100 = Color(0xFFFFDDDD)
val Red200 = Color(0xFFFF4D4F)
var Red500 = Color(0xFFFF0000)

val Orange100 = Color(0xFFFFEBC5)
val Orange200 = Color(0xFFFFA940)
var Orange500 = Color(0xFFFF9C00)
val primaryColor = Color(0xFF00CE92)
val primary100 = Color(0xFF00FFC6)
val primary500 = Color(0xFF00835D)
val secondaryColor = Color(0xFF01F8B0)
val Gray100 = Color(0xFF55555F)
val Gray200 = Color(0xFF383B40)
var Gray300 = Color(0xFF25252C)
/**
 * Same value as Gray300, but as a val it keeps it even if Gray300 is reassigned.
 */
val Gray400 = Color(0xFF25252C)
val Gray600 = Color(0xFF262626)

/** Top and bottom of the alarm screen's card gradient. */
val cardColorTop = Color(0xFF44474F)
val cardColorBottom = Color(0xFF2C2E33)
