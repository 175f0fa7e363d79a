package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the 隐私政策 page; it carries no arguments.
 */
@Serializable
object PrivacyRoute
