package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the 我的 tab; it carries no arguments.
 */
@Serializable
object MyRoute
