package com.ft.ftbms.utils

import java.text.SimpleDateFormat

import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

fun isValidMacAddress(macAddress: String): Boolean {
    // Only the number of ':'-separated parts is checked.
    val mac = macAddress.split(":")
    if (mac.size != 6) {
        return false
    }
    return true
}

fun Long.ofPattern(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    // The receiver is taken as epoch milliseconds in the default time zone. A new formatter is
    // made on each call because SimpleDateFormat must not be shared across threads.
    val sdf = SimpleDateFormat(pattern)
    return sdf.format(this)
}

// Little-endian bytes: 1 -> one byte, 2 -> two bytes, anything else -> four bytes
fun Int.toByteArray(num: Int): ByteArray {
    // For sizes 1 and 2 the higher bytes are dropped, so 0x1234 with size 1 gives [0x34].
    return when (num){
        1 -> byteArrayOf(
            this.toByte(),
        )
        2 -> byteArrayOf(
            this.toByte(),
            (this shr 8).toByte()
        )
        else ->
            byteArrayOf(
                this.toByte(),
                (this shr 8).toByte(),
                (this shr 16).toByte(),
                (this shr 24).toByte()
            )
    }
}


/**
 * Returns the array with a CRC-16/MODBUS appended: start value 0xFFFF and reflected polynomial
 * 0xA001.
 */
fun ByteArray.modbusCrc16(): ByteArray {
    var crc = 0xFFFF

    for (b in this) {
        // The mask stops negative bytes from sign-extending into the high bits.
        crc = crc xor (b.toInt() and 0xFF)
        repeat(8) {
            val leastSignificantBit = crc and 0x0001
            crc = crc shr 1
            if (leastSignificantBit == 1) {
                crc = crc xor 0xA001
            }
        }
    }

    // The low CRC byte is appended first.
    return this + ((crc) and 0xFF).toByte() + (((crc shr 8) and 0xFF)).toByte()
}

val ackCommand: DataByteArray = DataByteArray.from(
    0x55, 0x05, 0x00, 0xA0.toByte(), 0xFA.toByte()
)

val configCommand: DataByteArray = DataByteArray.from(
    0x55, 0x0F, 0x01, 0xAA.toByte(),
    0x0A,
    0x08,
    0x01,
    0x03,
    0x03,
    0xE8.toByte(),
    0x00,
    0x0E,
    0x44,
    0x7E,
    0xE0.toByte()
)

val readStatusCommand: DataByteArray = DataByteArray.from(
    0x00, 0x03, 0x00, 0xFF.toByte(), 0x00, 0x01, 0xB5.toByte(), 0xEB.toByte()
)

val readBasicInfoCommand: DataByteArray = DataByteArray.from(
    0x01, 0x03, 0x00, 0x00, 0x00, 0x77, 0x05, 0xEC.toByte()
)

val readCellInfoCommand: DataByteArray = DataByteArray.from(
    0x01, 0x03, 0x00, 0x76, 0x00, 0x77, 0xE4.toByte(), 0x36
)

val canBauds = listOf("1000k", "800k", "500k", "250k", "125k", "100k", "200k")

val rs485Bauds = listOf("9600", "14400", "19200", "38400", "56000", "57600", "115200", "128000")

val cans = mapOf(
    10 to "YYNEW",
    34 to "HKCAN",
    38 to "HKCANOPEN",
    42 to "FRSCDJ",
    43 to "HZKJ",
    57 to "PENGPAI"
)


fun Float.fixed(): String{
    // Uses the default locale, so the decimal separator can be a comma. 3.3f gives "3.300".
    return String.format("%.3f", this)
}
