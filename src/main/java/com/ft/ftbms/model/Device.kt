/*
 * Holds optional name, address, rssi and timestamp; each may be null.
 */
package com.ft.ftbms.model

data class Device(
    val name: String? = null,
    val address: String? = null,
    val rssi: Int? = null,
    val timestamp: Long? = 0L,
)
