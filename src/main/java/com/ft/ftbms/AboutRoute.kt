package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the 关于我们 page; it carries no arguments.
 */
@Serializable
object AboutRoute
