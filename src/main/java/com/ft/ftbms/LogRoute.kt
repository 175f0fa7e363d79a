package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the 事件日志 screen; polling pauses while it is shown; it carries no arguments.
 */
@Serializable
object LogRoute
