package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the SMS login screen; it carries no arguments.
 */
@Serializable
object LoginRoute
