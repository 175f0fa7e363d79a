/*
 * Turns one hex-encoded log record into a display line of UTC time, event label and value, and
 * also formats nullable numbers and second counts. logsAnalysis reads the record by character
 * position: chars 0–5 hold the time, 6–9 hold the event code matched in the when, and the payload
 * starts at 12. The local helpers decode that payload differently for each code. Unknown codes
 * show the code and raw payload.
 */
package com.ft.ftbms.utils

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Indexed by the 004b payload byte; indices 4 to 6 fall outside the list, so getOrNull gives null
 * and the line shows "null".
 */
val batteryTypes = listOf("三元", "铁锂", "钛酸锂", "钠离子")
val lightTypes = listOf("液晶灯板", "5LED灯板", "4LED灯板")

/**
 * Codes only match in lowercase hex, and uppercase codes fall to the else branch; most branches
 * need at least 12 chars and throw on shorter or non-hex input.
 */
fun logsAnalysis(str: String): String {
    // The first three bytes hold the event time as little-endian epoch seconds
    val time = str.substring(0, 6)
        .chunked(2)
        .reversed()
        .joinToString("")
        .toInt(16)
        .toLong()
        .let {
            // Three bytes cap the time at 0xffffff = 16777215 s; e.g. "563412" reverses to
            // 0x123456 = 1193046 s.
            Instant.ofEpochSecond(it)
                .atZone(ZoneId.of("UTC"))
                .format(DateTimeFormatter.ofPattern("MMdd HH:mm:ss"))
        }

    // Little-endian payload: "e40c" → 0x0ce4 = 3300; more than four payload bytes can exceed Int
    // and throw.
    fun valueTxt(log: String) = log.substring(12).chunked(2).reversed().joinToString("").toInt(16)
    // Skips the first payload byte: "0050" → 0x50 = 80.
    fun valueLowTxt(log: String) = log.substring(14).toInt(16)
    // Stored with a +40 offset: "0064" → 100 − 40 = 60 ℃.
    fun tempTxt(log: String) = log.substring(14).toInt(16) - 40
    // Each payload byte becomes one character by its code, kept in stored order.
    fun strTxt(log: String) = log.substring(12).chunked(2).map { it.toInt(16).toChar() }.joinToString("")
    // Only an exact "0100" payload gives the first label; any other, even a longer one, gives the
    // second.
    fun enableTxt(log: String) = log.substring(12).let { if (it == "0100") "使能" else "去使能" }
    fun switchTxt(log: String) = log.substring(12).let { if (it == "0100") "吸合" else "断开" }

    val type = str.substring(6, 10)
    return when (type) {
        "000a" -> "$time | 设置自动休眠 ${enableTxt(str)}"
        "000b" -> "$time | 设置按键唤醒 ${enableTxt(str)}"
        "000d" -> "$time | 设置充电唤醒 ${enableTxt(str)}"

        "00f4" -> "$time | 设置手动控制放电开关 ${switchTxt(str)}"
        "00f5" -> "$time | 放电灯板自动熄灭 ${enableTxt(str)}"

        "0034" -> "$time | 单体欠压告警 ${valueTxt(str)}mV"
        "0039" -> "$time | 总体欠压告警恢复 ${valueTxt(str) / 100.0f}V"
        "0053" -> "$time | 低电二级告警 ${valueTxt(str)}mV"
        "0054" -> "$time | 低电二级告警恢复 ${valueTxt(str)}mV"
        "004b" -> "$time | ${if (valueLowTxt(str) > 6) "设置电池串数 ${valueLowTxt(str)}串" else "设置电池类型 ${batteryTypes.getOrNull(valueLowTxt(str))}"}"
        "00a9" -> "$time | 设置单体过压保护值 ${valueTxt(str)}mV"
        "00b2" -> "$time | 设置总过压保护值 ${valueTxt(str) / 100.0f}V"
        "00b8" -> "$time | 设置充满保护总电压 ${valueTxt(str) / 100.0f}V"
        "00ac" -> "$time | 设置单体欠压保护值 ${valueTxt(str)}mV"
        "00b5" -> "$time | 设置总欠压保护值 ${valueTxt(str) / 100.0f}V"
        "00c8" -> "$time | 设置电芯充电高温保护值 ${tempTxt(str)}℃"
        "00c9" -> "$time | 设置电芯充电低温保护值 ${tempTxt(str)}℃"
        "00ca" -> "$time | 设置电芯放电高温保护值 ${tempTxt(str)}℃"
        "00cb" -> "$time | 设置电芯放电低温保护值 ${tempTxt(str)}℃"
        "00cc" -> "$time | 设置MOS过温保护值 ${tempTxt(str)}℃"
        "00ce" -> "$time | 设置短路保护电流 ${valueTxt(str)}A"
        "00f1" -> "$time | 设置通讯唤醒 ${enableTxt(str)}"
        "00ed" -> "$time | 设置蜂鸣器 ${enableTxt(str)}"
        "00ee" -> "$time | 设置放电唤醒 ${enableTxt(str)}"
        "00ef" -> "$time | 设置放电唤醒 ${enableTxt(str)}"
        "00fc" -> "$time | 自动均衡允许使能压差 ${valueTxt(str)} mV"
        "0038" -> "$time | 容量学习触发1，Soc值% ${valueTxt(str)}%"

        "0004" -> "$time | event(2308) 值${valueTxt(str)}"
        "0007" -> "$time | event(0263) 值${valueTxt(str)}"
        "0045" -> "$time | event(0069) 值${valueTxt(str)}"
        "0020" -> "$time | 设备启动，复位 ${valueTxt(str)}"
        "0029" -> "$time | 设置设备名称 ${strTxt(str)}"
        "002f" -> "$time | 设置设备密码 ${strTxt(str)}"
        "003b" -> "$time | 设置CAN波特率 ${canBauds.getOrNull(str.substring(14, 16).toInt(16))}"

        "0076" -> "$time | 设置额定容量 ${valueTxt(str) / 10.0f}AH"
        "0078" -> "$time | 设置SOC ${valueLowTxt(str)}%"
        "0083" -> "$time | 设置电流校准偏移 ${valueTxt(str)}"
        "008d" -> "$time | 设置均衡开启电压 ${valueTxt(str)}mV"
        "008e" -> "$time | 设置均衡开启压差 ${valueTxt(str)}mV"

        "0096" -> "$time | 设置按键模式 ${if (str.substring(14) == "01") "自锁按钮" else "复位按钮"}"
        "0097" -> "$time | 自锁按键弹起事件触发 ${valueTxt(str)}"
        "009b" -> "$time | 按键唤醒触发"
        "00b7" -> "$time | 自锁按键弹起事件触发 ${valueTxt(str)}"
        "00b6" -> "$time | 自锁按键按下事件触发 ${valueTxt(str)}"
        "00b9" -> "$time | 自复位按键长按4-5s事件触发 ${valueTxt(str) / 10}mS"

        else -> "$time | 设置$type ${str.substring(12)}"
    }
}

/**
 * Formats only non-null values; null yields def, "--" by default.
 */
fun Float?.defString(format: String = "%.1f", def: String = "--") = this?.let { String.format(format, it) } ?: def
fun Int?.defString(format: String = "%d", def: String = "--") = this?.let { String.format(format, it) } ?: def
fun String?.defString(def: String = "--") = this ?: def

/**
 * Truncates: 3725 → (1, 2), dropping 5 seconds; negative input gives negative parts.
 */
fun convertToHoursAndMinutes(totalSeconds: Int): Pair<Int, Int> {
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    return Pair(hours, minutes)
}
