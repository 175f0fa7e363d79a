package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the 电池 (home) tab, the start destination; it carries no arguments.
 */
@Serializable
object MainRoute
