package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the 电池信息 screen; it carries no arguments.
 */
@Serializable
object BatteryRoute
