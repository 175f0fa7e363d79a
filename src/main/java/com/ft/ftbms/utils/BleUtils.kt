/*
 * Turns a BMS reply, given as a list of two-digit hex strings, into a BmsInfo, and holds helpers
 * for talking to the device. analysis is the entry point. It keeps one running index and calls one
 * field parser per step. Each parser reads bytes at that index and writes into the shared BmsInfo,
 * so the order of calls and the index increments together fix the byte layout. Multi-byte numbers
 * are read little-endian, and text fields become characters with trailing zero padding dropped.
 * The top-level helpers build outgoing data: fixed command frames, little-endian int encoding and
 * a Modbus CRC-16 appended to a frame.
 */
package com.ft.ftbms.utils

import android.util.Log
import java.text.SimpleDateFormat

import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

object BleUtils{
    // Joins len hex bytes starting at index in reverse (little-endian) order and parses them
    fun hexStringToInt(data: List<String>, index: Int, len: Int): Int {
        var temp = ""
        for(j in len-1 downTo 0){
            temp += data[index + j]
        }
        Log.i("WH", "hexStringToInt: $temp")
        // Parsing through Long lets four bytes above 7FFFFFFF through, and toInt keeps the low 32
        // bits, so "FF","FF","FF","FF" gives -1. Each entry must be exactly two hex digits, or the
        // joined string is misaligned.
        return temp.toLong(16).toInt()
    }
    fun rs485(bms: BmsInfo, data: List<String>, index: Int) {
        // Single-byte fields parse one hex string, giving 0 to 255. A non-hex entry throws
        // NumberFormatException, which analysis catches.
        bms.rs485 = Integer.parseInt(data[index], 16)
        bms.rs485Baud = Integer.parseInt(data[index + 1],16)
    }

    fun canBaud(bms: BmsInfo, data: List<String>, index: Int) {
        bms.can = Integer.parseInt(data[index],16)
        bms.canBaud = Integer.parseInt(data[index + 1],16)
    }

    fun switchSerial(bms: BmsInfo, data: List<String>, index: Int) {
        bms.switchSerial = Integer.parseInt(data[index],16)
    }


    fun saAdd(bms: BmsInfo, data: List<String>, index: Int) {
        bms.saAdd = Integer.parseInt(data[index],16)
    }

    /**
     * Keeps the eight bytes as joined hex text rather than characters, so bytes 01,02 start the
     * serial as "0102".
     */
    fun sn(bms: BmsInfo, data: List<String>,index: Int) {
        var temp = ""
        for(j in 0..7){
            temp += data[index + j]
        }
        bms.sn = temp
    }


    fun hwTypeName(bms: BmsInfo, data: List<String>, index: Int) {
        var temp = ""
        for(j in 0..25){
            temp += data[index + j]
        }
        // Trailing "00" bytes are dropped so that zero padding gives no characters. Each remaining
        // pair is one char code, so "413000" gives "A0".
        bms.hwTypeName = temp.chunked(2).dropLastWhile { it == "00" }.joinToString("") { it.toInt(16).toChar().toString() }
    }



    fun prTypeName(bms: BmsInfo, data: List<String>, index: Int) {
        var temp = ""
        for(j in 0..25){
            temp += data[index + j]
        }
        bms.prTypeName = temp.chunked(2).dropLastWhile { it == "00" }.joinToString("") { it.toInt(16).toChar().toString() }
    }


    fun hwVer(bms: BmsInfo, data: List<String>, index: Int) {
       bms.hwVer = Integer.parseInt(data[index],16)
    }
    fun madeDate(bms: BmsInfo, data: List<String>, index: Int) {
        try {
            // The first two bytes are a little-endian number and the next two are single bytes,
            // joined with dashes and no zero padding: "01","01","02","03" gives "257-2-3". A parse
            // error leaves madeDate unset instead of ending analysis.
            bms.madeDate = hexStringToInt(data, index, 2).toString() + "-" + Integer.parseInt(data[index + 2],16) + "-" + Integer.parseInt(data[index + 3],16)
        }catch (e: Throwable){

        }
    }


    fun devName(bms: BmsInfo, data: List<String>, index: Int) {
        var temp = ""
        for(j in 0..11){
            temp += data[index + j]
        }
        bms.devName = temp.chunked(2).dropLastWhile { it == "00" }.joinToString("") { it.toInt(16).toChar().toString() }
    }


    fun devPwd(bms: BmsInfo, data: List<String>, index: Int) {
        var temp = ""
        for(j in 0..3){
            temp += data[index + j]
        }
        // Four bytes give at most four characters, fewer when the tail is zero padding.
        bms.devPwd = temp.chunked(2).dropLastWhile { it == "00" }.joinToString("") { it.toInt(16).toChar().toString() }
    }


    fun switchTypeAndBatTempNum(bms: BmsInfo, data: List<String>, index: Int) {
        bms.switchType = Integer.parseInt(data[index], 16)
        bms.batTempNum = Integer.parseInt(data[index+1],16)
    }


    fun mosTempNumAndBalaTempNum(bms: BmsInfo, data: List<String>, index: Int) {
        bms.mosTempNum = Integer.parseInt(data[index], 16)
        bms.balaTempNum = Integer.parseInt(data[index + 1],16)
    }


    fun minCellsAndMaxCells(bms: BmsInfo, data: List<String>, index: Int) {
        bms.minCells = Integer.parseInt(data[index], 16)
        bms.maxCells = Integer.parseInt(data[index + 1],16)
    }


    fun maxCurt(bms: BmsInfo, data: List<String>, index: Int) {
        // One byte in hundredths: "FA" (250) gives 2.5.
        bms.maxCurt = Integer.parseInt(data[index], 16) / 100f
    }


    fun bootVerAndBinVer(bms: BmsInfo, data: List<String>, index: Int) {
        bms.bootVer = Integer.parseInt(data[index], 16)
        bms.binVer = Integer.parseInt(data[index + 1],16)
    }


    fun ticks(bms: BmsInfo, data: List<String>, index: Int) {
        bms.ticks = hexStringToInt(data, index, 4)
    }


    fun rstTimes(bms: BmsInfo, data: List<String>, index: Int) {
       // The two bytes are swapped before parsing: "10","27" becomes 0x2710, which is 10000.
       bms.rstTimes = (data[index + 1] + data[index]).toInt(16)
    }


    fun cellsNumAndBatType(bms: BmsInfo, data: List<String>, index: Int) {
        bms.cellsNum = Integer.parseInt(data[index], 16)
        bms.batType = Integer.parseInt(data[index + 1],16)
    }


    fun sysVol(bms: BmsInfo,data: List<String>, index: Int) {
        Log.i("WH", "sysVol")
        // Four little-endian bytes in thousandths: "08","CF","00","00" is 0xCF08 = 53000, which
        // gives 53.0.
        bms.sysVol = hexStringToInt(data, index, 4) / 1000f
    }

    fun sysCurt(bms: BmsInfo, data: List<String>, index: Int) {
        try {
            // Stored unscaled and signed through hexStringToInt. A parse failure is swallowed
            // here, so the later fields are still parsed.
            bms.sysCurt = hexStringToInt(data, index, 4).toFloat()
        }catch (e: Throwable){

        }
    }

    fun power(bms: BmsInfo, data: List<String>, index: Int) {
        // Two little-endian bytes, so the result is never negative: "E8","03" gives 1000.0.
        bms.power = Integer.parseInt(data[index + 1] + data[index], 16).toFloat()
    }


    fun cellVols(bms: BmsInfo, data: List<String>, index: Int){
        val temp = mutableListOf<Float>()
        // cellsNum must already be parsed, so cellsNumAndBatType has to run before this. j steps
        // over byte offsets, two per cell. A null cellsNum reads 60 bytes, which is 30 cells.
        // "E4","0C" gives 3300, which is 3.3.
        for(j in 0 until (bms.cellsNum?.times(2) ?: 60) step 2){
            temp.add(Integer.parseInt(data[index + j + 1] + data[index + j], 16) / 1000f)
        }
        bms.cellVols = temp
    }

    fun maxVolAndMinVolInd(bms: BmsInfo, data: List<String>,index: Int){
        bms.maxVolInd = Integer.parseInt(data[index], 16)
        bms.minVolInd = Integer.parseInt(data[index + 1], 16)
    }

    fun mosTempAndBalanceTemp(bms : BmsInfo, data: List<String>, index: Int){
        var tmp: Float
        tmp = Integer.parseInt(data[index], 16).toFloat()
        // Readings above 60 have 40 taken off, and readings of 60 or less are kept as they are, so
        // 85 gives 45 and 50 gives 50.
        if (tmp > 60f) tmp -= 40f
        bms.mosTemp = tmp
        tmp = Integer.parseInt(data[index + 1], 16).toFloat()
        if (tmp > 60f) tmp -= 40f
        bms.balanceTemp = tmp
    }


    fun batTemps(bms: BmsInfo, data: List<String>, index: Int){
        val temp = mutableListOf<Float>()
        // Reads batTempNum bytes, or six if it is unset, so switchTypeAndBatTempNum must run
        // first. Any nonzero byte has 40 taken off while zero stays 0, so "00" and "28" both give
        // 0.
        for(j in 0 until (bms.batTempNum ?: 6)){
            val res = Integer.parseInt(data[index + j], 16)
            if (res > 0){
                temp.add(res.toFloat() - 40f)
            }else{
                temp.add(res.toFloat())
            }
        }
        bms.batTemps = temp
    }

    fun minTempAndMaxTempInd(bms: BmsInfo, data: List<String>, index: Int){
        bms.minTempInd = Integer.parseInt(data[index], 16)
        bms.maxTempInd = Integer.parseInt(data[index + 1],16)
    }

    /**
     * The increments give each region's width. Some of them are larger than what the parser reads,
     * so those bytes are stepped over and never parsed.
     */
    fun analysis(data: List<String>): BmsInfo {
        val bms = BmsInfo()
        var index = 0
        LogUtils.i("WH","BmsInfo size:" + data.size)
        // Any exception, such as an index past the end of a short reply, stops parsing at that
        // field. Fields already set keep their values, the rest stay as BmsInfo() made them, and a
        // BmsInfo is still returned.
        try {
            saAdd(bms, data, index)
            index += 4
            sn(bms, data, index)
            index += 8
            switchSerial(bms, data, index)
            index += 2
            hwTypeName(bms, data, index)
            index += 26
            prTypeName(bms, data, index)
            index += 36
            hwVer(bms, data,index)
            index += 2
            madeDate(bms, data,index)
            index += 4
            devName(bms, data, index)
            index += 12
            devPwd(bms, data, index)
            index += 4
            // Skips six bytes that no parser reads.
            index += 6
            switchTypeAndBatTempNum(bms, data, index)
            index += 2
            mosTempNumAndBalaTempNum(bms, data, index)
            index += 6
            minCellsAndMaxCells(bms, data,index)
            index += 2
            maxCurt(bms, data, index)
            index += 2
            rs485(bms, data, index)
            index += 2
            canBaud(bms, data,index)
            index += 6
            bootVerAndBinVer(bms, data, index)
            index += 18
            ticks(bms, data, index)
            index += 4
            rstTimes(bms, data, index)
            index += 4
            cellsNumAndBatType(bms, data, index)
            index += 2
            sysVol(bms, data, index)
            index += 4
            sysCurt(bms, data, index)
            index += 4
            power(bms, data, index)
            index += 2
            cellVols(bms, data, index)
            // Always steps 60 bytes, the 30-cell width, whatever cellsNum is.
            index += 60
            maxVolAndMinVolInd(bms, data, index)
            index += 2
            mosTempAndBalanceTemp(bms, data, index)
            index += 2
            batTemps(bms, data, index)
            index += 8
            minTempAndMaxTempInd(bms, data, index)
        }catch (e: Exception){
            Log.e("WH", "analysis:$e")
        }

        return bms
    }
}

/**
 * Only the count of colon-separated parts is checked, so "a:b:c:d:e:f" passes and so does any
 * six-part string.
 */
fun isValidMacAddress(macAddress: String): Boolean {
    val mac = macAddress.split(":")
    if (mac.size != 6) {
        return false
    }
    return true
}

fun Long.ofPattern(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    // The value is taken as epoch milliseconds and formatted in the default locale and time zone.
    // A new formatter is built on each call.
    val sdf = SimpleDateFormat(pattern)
    return sdf.format(this)
}

// Little-endian bytes: 1 -> one byte, 2 -> two bytes, anything else -> four bytes
fun Int.toByteArray(size: Int): ByteArray {
    return when (size){
        1 -> byteArrayOf(
            this.toByte(),
        )
        // Bits above the chosen size are dropped, so 0x12345 with size 2 gives bytes 0x45, 0x23.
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
 * Standard Modbus CRC-16. It starts at 0xFFFF, xors in each byte, then shifts right eight times,
 * xoring 0xA001 whenever a 1 bit falls out. It returns a new array with the CRC appended and
 * leaves the receiver unchanged.
 */
fun ByteArray.modbusCrc16(): ByteArray {
    var crc = 0xFFFF

    for (b in this) {
        // Masking with 0xFF stops negative bytes from sign-extending into the upper bits of crc.
        crc = crc xor (b.toInt() and 0xFF)
        repeat(8) {
            val leastSignificantBit = crc and 0x0001
            crc = crc shr 1
            if (leastSignificantBit == 1) {
                crc = crc xor 0xA001
            }
        }
    }

    // The CRC is appended low byte first, then high byte.
    return this + ((crc) and 0xFF).toByte() + (((crc shr 8) and 0xFF)).toByte()
}

/**
 * The frames are built once when the file's class loads. Literals above 0x7F are Int in Kotlin, so
 * they need toByte() to pass as bytes.
 */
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

/**
 * The keys have gaps, so looking up an unlisted number gives null.
 */
val cans = mapOf(
    10 to "YYNEW",
    34 to "HKCAN",
    38 to "HKCANOPEN",
    42 to "FRSCDJ",
    43 to "HZKJ",
    57 to "PENGPAI"
)


fun Float.fixed(): String{
    // Always shows three decimals in the default locale, so the separator can be a comma: 3.3f
    // gives "3.300" where a point is used.
    return String.format("%.3f", this)
}
