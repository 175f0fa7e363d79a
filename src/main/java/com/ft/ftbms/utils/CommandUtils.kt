/*
 * Builds a write frame of 0x01 0x11, address, length as two big-endian bytes (10 → 00 0a), and
 * data, then passes it through modbusCrc16.
 */
package com.ft.ftbms.utils

object CommandUtils {

    private val start = byteArrayOf(0x01, 0x11)

    fun write(address: ByteArray, len: Int, data: ByteArray): ByteArray {
        return String.format("%04x", len)
            .chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
            .let { start + address + it + data }
            .modbusCrc16()
    }
}
