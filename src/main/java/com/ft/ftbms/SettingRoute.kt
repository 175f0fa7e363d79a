/*
 * Serializable singleton with no properties; every instance serializes to the same empty object.
 */
package com.ft.ftbms

import kotlinx.serialization.Serializable

@Serializable
object SettingRoute
