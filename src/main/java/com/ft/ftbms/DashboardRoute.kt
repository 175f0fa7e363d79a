package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of the 运行状态 screen; it carries no arguments.
 */
@Serializable
object DashboardRoute
