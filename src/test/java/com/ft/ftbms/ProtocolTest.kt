/*
 * Checks the BMS frame code without any UI: BleUtils.analysis on basic-info data, BleStateUtils on
 * the cell-info reply, the Modbus CRC on outgoing frames and logsAnalysis on event-log records.
 * Frames are built as lists of two-digit hex strings, the form the parsers read.
 */
package com.ft.ftbms

import com.ft.ftbms.utils.BleStateUtils
import com.ft.ftbms.utils.BleUtils
import com.ft.ftbms.utils.CommandUtils
import com.ft.ftbms.utils.logsAnalysis
import com.ft.ftbms.utils.modbusCrc16
import com.ft.ftbms.utils.readBasicInfoCommand
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The BMS frames the jobs rest on: what the app sends and how it reads the replies. */
@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    /** 238 data bytes as hex pairs, zero but for the given bytes. */
    private fun data(vararg bytes: Pair<Int, Int>) = MutableList(238) { "00" }.apply {
        // "%02x" gives two lowercase hex digits only for values 0 to 255, so each value must fit
        // one byte.
        bytes.forEach { (at, value) -> this[at] = "%02x".format(value) }
    }

    @Test
    fun basicInfoFieldsSitAtTheirOffsetsLittleEndian() {
        val frame = data(
            0 to 0x01, 4 to 0x24, 11 to 0x01, 105 to 2, 150 to 2,
            82 to 'B'.code, 83 to 'M'.code, 84 to 'S'.code, 85 to '0'.code, // devName, zero padded
            152 to 0xf0, 153 to 0xd2,                                   // 54000 mV
            156 to 0x1e, 157 to 0xfb, 158 to 0xff, 159 to 0xff,         // -1250: charging
            162 to 0xe4, 163 to 0x0c, 164 to 0xee, 165 to 0x0c,         // 3300, 3310 mV
            222 to 1, 224 to 85, 225 to 50, 226 to 65, 227 to 0,
        )
        val bms = BleUtils.analysis(frame)
        assertEquals(1, bms.saAdd)
        // sn is data bytes 4 to 11 written as hex in order: 0x24, six zeros, then 0x01.
        assertEquals("2400000000000001", bms.sn)
        assertEquals("BMS0", bms.devName)
        assertEquals(54.0f, bms.sysVol)
        assertEquals(-1250f, bms.sysCurt)
        assertEquals(listOf(3.3f, 3.31f), bms.cellVols)
        assertEquals(1, bms.maxVolInd)
        assertEquals(45f, bms.mosTemp)
        assertEquals(50f, bms.balanceTemp)
        assertEquals(listOf(25f, 0f), bms.batTemps)

        // The list is cut to 158 data bytes. sysVol at bytes 152 and 153 still fits, but the
        // current at 156 to 159 does not. Parsing stops there, and every later field stays null.
        val short = BleUtils.analysis(frame.subList(0, 158))
        assertEquals(54.0f, short.sysVol)
        assertNull(short.sysCurt)
        assertNull(short.cellVols)
    }

    @Test
    fun stateAndSettingsAreReadFromTheCellInfoReply() {
        val reply = listOf("01", "03", "ee") + data(
            0 to 0xe8, 1 to 0x03, 2 to 1, 3 to 0, 4 to 30, 6 to 0xf4, 7 to 0x01, 8 to 0x10, 9 to 0x27,
            14 to 80, 15 to 98, 16 to 0x2c, 17 to 0x01, 18 to 1, 19 to 0, 20 to 0x01, 21 to 0x02,
        ) + listOf("12", "34")
        // analysisState gets the list from index 17 (3 header bytes plus 14), and analysisExt gets
        // it from index 3. For example, data bytes 6 and 7 (f4 01) give 0x01f4 = 500, so 50.0 A.
        // Bytes 16 and 17 give 0x012c = 300 cycles. Bytes 20 and 21 give 0x0201, which is alarm
        // bits 0 and 9.
        val state = BleStateUtils.analysisExt(BleStateUtils.analysisState(reply.subList(17, reply.size)), reply.subList(3, reply.size))
        assertEquals(80, state.soc)
        assertEquals(98, state.soh)
        assertEquals(300, state.recycleCnt)
        assertEquals(1, state.dsgOn)
        assertEquals(0, state.chargeOn)
        assertEquals(listOf(0, 9), state.sysAlarmFlgBits!!.withIndex().filter { it.value == 1 }.map { it.index })
        assertEquals(1.0f, state.curtCaliGain)
        assertEquals(1, state.keyWkEn)
        assertEquals(0, state.auSleepEn)
        assertEquals(30, state.idleSleepT)
        assertEquals(50.0f, state.chargeReqCurt)
        assertEquals(100.0f, state.actCap)

        // Four strings cover soc, soh and recycleCnt. Reading dsgOn at index 4 throws, the
        // exception is caught, and dsgOn stays null.
        val short = BleStateUtils.analysisState(reply.subList(17, 21))
        assertEquals(80, short.soc)
        assertNull(short.dsgOn)
    }

    @Test
    fun framesCarryTheModbusCrcLowByteFirst() {
        // modbusCrc16 returns the bytes followed by their CRC, so the read command must equal its
        // six bytes plus that CRC.
        assertArrayEquals(readBasicInfoCommand.value, byteArrayOf(0x01, 0x03, 0x00, 0x00, 0x00, 0x77).modbusCrc16())
        val frame = CommandUtils.write(byteArrayOf(0x00, 0xf4.toByte()), 2, byteArrayOf(0x01, 0x00))
        // The first 8 bytes are 01, 11, the register 00 f4, the 2 as 00 02 and the data 01 00. The
        // CRC follows them.
        assertEquals("011100f400020100", frame.copyOfRange(0, 8).joinToString("") { "%02x".format(it) })
        assertArrayEquals(frame, frame.copyOfRange(0, 8).modbusCrc16())
    }

    @Test
    fun logRecordsDecodeTimeTypeAndValue() {
        // Each record's first three bytes are a little-endian count of seconds. Here 10 0e 00 is
        // 0x000e10 = 3600 s, shown as 01:00:00, while 01 00 00 is 1 s.
        assertEquals("0101 01:00:00 | 设置SOC 80%", logsAnalysis("100e00" + "0078" + "00" + "0050"))
        assertEquals("0101 00:00:01 | 设置单体过压保护值 3300mV", logsAnalysis("010000" + "00a9" + "00" + "e40c"))
        assertEquals("0101 00:00:01 | 设置电芯充电高温保护值 55℃", logsAnalysis("010000" + "00c8" + "00" + "005f"))
        assertEquals("0101 00:00:01 | 设置自动休眠 使能", logsAnalysis("010000" + "000a" + "00" + "0100"))
        assertEquals("0101 00:00:01 | 设置手动控制放电开关 断开", logsAnalysis("010000" + "00f4" + "00" + "0000"))
        // A type with no name of its own falls back to 设置 followed by the raw type and value hex.
        assertEquals("0101 00:00:01 | 设置1234 abcd", logsAnalysis("010000" + "1234" + "00" + "abcd"))
        // Total voltages keep their hundredths, as the other total-voltage events do.
        assertEquals("0101 00:00:01 | 总体欠压告警恢复 52.5V", logsAnalysis("010000" + "0039" + "00" + "8214"))
        assertEquals("0101 00:00:01 | 设置充满保护总电压 58.4V", logsAnalysis("010000" + "00b8" + "00" + "d016"))
    }
}
