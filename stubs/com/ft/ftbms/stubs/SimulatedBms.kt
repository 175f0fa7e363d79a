// Stand-in for the BMS device, simulated on the Nordic BLE mock engine; used by the start class and the tests.
package com.ft.ftbms.stubs

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.ParcelUuid
import com.ft.ftbms.utils.modbusCrc16
import com.ft.ftbms.utils.toByteArray
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import no.nordicsemi.android.kotlin.ble.core.ClientDevice
import no.nordicsemi.android.kotlin.ble.core.MockServerDevice
import no.nordicsemi.android.kotlin.ble.core.advertiser.BleAdvertisingConfig
import no.nordicsemi.android.kotlin.ble.core.advertiser.BleAdvertisingData
import no.nordicsemi.android.kotlin.ble.core.advertiser.BleAdvertisingSettings
import no.nordicsemi.android.kotlin.ble.core.data.BleGattConsts
import no.nordicsemi.android.kotlin.ble.core.data.BleGattPhy
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState
import no.nordicsemi.android.kotlin.ble.core.data.PhyOption
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray
import no.nordicsemi.android.kotlin.ble.core.wrapper.IBluetoothGattCharacteristic
import no.nordicsemi.android.kotlin.ble.core.wrapper.MockBluetoothGattCharacteristic
import no.nordicsemi.android.kotlin.ble.core.wrapper.MockBluetoothGattDescriptor
import no.nordicsemi.android.kotlin.ble.core.wrapper.MockBluetoothGattService
import no.nordicsemi.android.kotlin.ble.mock.MockEngine
import no.nordicsemi.android.kotlin.ble.server.api.GattServerAPI
import no.nordicsemi.android.kotlin.ble.server.api.ServerGattEvent

/**
 * One event-log record as the device sends it. time: seconds (24 bits); type: bytes 3-4 in wire
 * order (0x0078 set SOC, 0x00c8 charge high-temperature protection, 0x00f4 switch ...); value:
 * bytes 6-7 in wire order, byte 6 high (0x0050 = byte 7 is 80, 0x0100 = 01 00 enabled / 吸合).
 */
data class LogRecord(val time: Int, val type: Int, val value: Int)

/**
 * A simulated BMS. Every reply is computed from the public state below, which is read and
 * changed under synchronized(this); a test may change it at any time.
 */
class SimulatedBms(
    val address: String = "AA:BB:CC:DD:EE:FF",
    val name: String = "FT-BMS-SIM",
) {
    /** What scans find and ClientBleGatt.connect(context, device, scope) takes. */
    val device = MockServerDevice(name = name, address = address)

    // Identity and settings (readBasicInfoCommand)
    var saAdd = 1
    /** 8 bytes as 16 hex digits (lowercase), sent as they are. */
    var sn = "2406150000000001"
    var switchSerial = 0
    var hwTypeName = "FT-BMS-HW1"
    var prTypeName = "FT16S100A"
    var hwVer = 2
    var madeDate: LocalDate = LocalDate.of(2024, 6, 15)
    var devName = name
    var devPwd = "1234"
    var switchType = 0
    var mosTempNum = 1
    var balaTempNum = 1
    var minCells = 4
    var maxCells = 24
    /** Raw byte; the app shows it divided by 100. */
    var maxCurt = 200
    var rs485 = 1
    var rs485Baud = 0
    var can = 10
    var canBaud = 2
    var bootVer = 1
    var binVer = 3
    var rstTimes = 3
    var batType = 1

    // Measurements
    /** Cell voltages in mV (at most 30). */
    var cellVols: List<Int> = List(16) { 3300 + it * 7 % 23 }
    /** Hundredths of an amp: > 0 discharging, < 0 charging. Reads 0 while the MOS for that direction is off. */
    var current = 520
    /** Temperatures in °C. */
    var mosTemp = 30
    var balanceTemp = 28
    var batTemps: List<Int> = listOf(25, 26, 25, 27)

    // State and configuration (readCellInfoCommand)
    var soc = 80
    var soh = 98
    var recycleCnt = 12
    /** Alarm word, bit 0 first (see BleStateUtils). */
    var alarmFlags = 0
    var dsgOn = 1
    var chargeOn = 1
    var chargeSwitch = 1
    var dischargeSwitch = 1
    var lockStatus = 1
    var curtCaliGain = 1.0f
    var keyWkEn = 1
    var auSleepEn = 1
    var idleSleepT = 30
    var chargeReqCurt = 50.0f
    var actCap = 100.0f

    /** Event log, oldest first; switch and enable commands append to it. */
    val logs = mutableListOf(
        LogRecord(60, 0x0020, 0x0100),
        LogRecord(3600, 0x0078, 80),
        LogRecord(7200, 0x00c8, 55 + 40),
        LogRecord(7260, 0x000a, 0x0100),
    )

    private var ticksBase = 86400
    private var ticksSetAt = System.currentTimeMillis()

    /** Device run time in seconds; it keeps counting. */
    var ticks: Int
        get() = synchronized(this) { ticksBase + ((System.currentTimeMillis() - ticksSetAt) / 1000).toInt() }
        set(value) = synchronized(this) {
            ticksBase = value
            ticksSetAt = System.currentTimeMillis()
        }

    private val notifyChar = MockBluetoothGattCharacteristic(
        NOTIFY_UUID,
        BluetoothGattCharacteristic.PERMISSION_READ,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        DataByteArray()
    ).apply {
        addDescriptor(
            MockBluetoothGattDescriptor(
                BleGattConsts.NOTIFICATION_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE,
                this
            )
        )
    }

    private val writeChar = MockBluetoothGattCharacteristic(
        WRITE_UUID,
        BluetoothGattCharacteristic.PERMISSION_WRITE,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        DataByteArray()
    )

    private val service = MockBluetoothGattService(
        SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY, listOf(notifyChar, writeChar)
    )

    private var worker: ScheduledExecutorService? = null

    private val server = object : GattServerAPI {
        override val event = MutableSharedFlow<ServerGattEvent>(
            extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

        override fun onEvent(event: ServerGattEvent) {
            this.event.tryEmit(event)
            handle(event)
        }

        override fun sendResponse(
            device: ClientDevice, requestId: Int, status: Int, offset: Int, value: DataByteArray?
        ) = MockEngine.sendResponse(device, requestId, status, offset, value)

        override fun notifyCharacteristicChanged(
            device: ClientDevice, characteristic: IBluetoothGattCharacteristic, confirm: Boolean, value: DataByteArray
        ) = MockEngine.notifyCharacteristicChanged(device, characteristic, confirm, value)

        override fun close() {}

        override fun cancelConnection(device: ClientDevice) =
            MockEngine.cancelConnection(this@SimulatedBms.device, device)

        override fun connect(device: ClientDevice, autoConnect: Boolean) {
            MockEngine.connect(device)
        }

        override fun readPhy(device: ClientDevice) = MockEngine.readPhy(device)

        override fun requestPhy(device: ClientDevice, txPhy: BleGattPhy, rxPhy: BleGattPhy, phyOption: PhyOption) =
            MockEngine.requestPhy(device, txPhy, rxPhy, phyOption)
    }

    /** Registers the device with the mock engine and advertises it under name. */
    fun start() {
        synchronized(this) {
            if (worker != null) return
            MockEngine.registerServer(server, device, listOf(service))
            worker = Executors.newSingleThreadScheduledExecutor { Thread(it, "SimulatedBms").apply { isDaemon = true } }
        }
        MockEngine.advertiseServer(
            device,
            BleAdvertisingConfig(
                settings = BleAdvertisingSettings(deviceName = name, legacyMode = true),
                advertiseData = BleAdvertisingData(ParcelUuid(SERVICE_UUID)),
                scanResponseData = BleAdvertisingData(includeDeviceName = true),
            )
        )
    }

    /** Stops advertising and unregisters (connected clients see a disconnect), so it can start again. */
    fun stop() {
        val w = synchronized(this) { worker.also { worker = null } } ?: return
        w.shutdownNow()
        MockEngine.stopAdvertising(device)
        MockEngine.unregisterServer(device)
    }

    private fun later(ms: Long, block: () -> Unit) {
        synchronized(this) { worker }?.schedule(block, ms, TimeUnit.MILLISECONDS)
    }

    private fun handle(event: ServerGattEvent) {
        when (event) {
            // The client listens for CONNECTED only after connectToServer returns.
            is ServerGattEvent.ClientConnectionStateChanged ->
                if (event.newState == GattConnectionState.STATE_CONNECTED) {
                    later(50) { MockEngine.connect(event.device) }
                }

            // The CCC descriptor: the client's write waits for this answer (a null value would end it wrongly).
            is ServerGattEvent.DescriptorWriteRequest ->
                MockEngine.sendResponse(event.device, event.requestId, 0, event.offset, event.value)

            is ServerGattEvent.DescriptorReadRequest ->
                MockEngine.sendResponse(event.device, event.requestId, 0, event.offset, event.descriptor.value)

            is ServerGattEvent.CharacteristicReadRequest ->
                MockEngine.sendResponse(event.device, event.requestId, 0, event.offset, event.characteristic.value)

            is ServerGattEvent.CharacteristicWriteRequest -> {
                // Every characteristic write is answered with status 0 and its value echoed, even
                // a write to the read-only notify characteristic; a GATT server following the ATT
                // rules would refuse a write to a characteristic without write permission.
                if (event.responseNeeded) {
                    MockEngine.sendResponse(event.device, event.requestId, 0, event.offset, event.value)
                }
                if (event.characteristic.uuid == WRITE_UUID) {
                    val command = event.value.value.copyOf()
                    // The device's processing time; the reply goes out as notifications.
                    later(50) { reply(event.device, command) }
                }
            }

            else -> {}
        }
    }

    private fun reply(client: ClientDevice, command: ByteArray) {
        val answer = answer(command) ?: return
        // Notifies the client whether or not it has written the notification bit to the CCC
        // descriptor, unlike a GATT server following the Bluetooth specification, which sends
        // notifications only once the client has enabled them.
        DataByteArray(answer).split(MAX_NOTIFICATION).forEach {
            MockEngine.notifyCharacteristicChanged(client, notifyChar, false, it)
        }
    }

    /** The reply frame to command, or null for an unknown command or a bad CRC. */
    private fun answer(command: ByteArray): ByteArray? = synchronized(this) {
        if (command.size < 8 || command[0] != 0x01.toByte()) return null
        if (!command.copyOf(command.size - 2).modbusCrc16().contentEquals(command)) return null
        val address = be16(command, 2)
        val len = be16(command, 4)
        when (command[1].toInt()) {
            0x03 -> when {
                command.size != 8 || len != 0x77 -> null
                address == 0x0000 -> readReply(basicInfo())
                address == 0x0076 -> readReply(cellInfo())
                else -> null
            }

            0x11 -> when {
                command.size != 8 + len -> null
                address == 0x0000 && len == 0 -> logReply()
                address in listOf(0x00f4, 0x000a, 0x000b) && len == 2 -> writeRegister(address, command[6], command[7])
                else -> null
            }

            else -> null
        }
    }

    private fun writeRegister(address: Int, lo: Byte, hi: Byte): ByteArray {
        val on = if ((lo.toInt() and 0xff) + (hi.toInt() and 0xff) * 256 == 1) 1 else 0
        when (address) {
            0x00f4 -> {
                dsgOn = on
                chargeOn = on
                chargeSwitch = on
                dischargeSwitch = on
            }
            0x000a -> auSleepEn = on
            0x000b -> keyWkEn = on
        }
        logs.add(LogRecord(ticks, address, (lo.toInt() and 0xff) * 256 + (hi.toInt() and 0xff)))
        // Echo: 01 11, address, len, CRC
        return (byteArrayOf(0x01, 0x11) + address.toByteArray(2).reversedArray() + byteArrayOf(0, 2)).modbusCrc16()
    }

    private fun logReply(): ByteArray {
        var frame = byteArrayOf(0x01, 0x11) + logs.size.toByteArray(2).reversedArray()
        logs.forEach {
            frame += it.time.toByteArray(4).copyOf(3) + it.type.toByteArray(2).reversedArray() +
                byteArrayOf(0) + it.value.toByteArray(2).reversedArray()
        }
        return frame.modbusCrc16()
    }

    private fun readReply(data: ByteArray) = (byteArrayOf(0x01, 0x03, data.size.toByte()) + data).modbusCrc16()

    /** The current in hundredths of an amp as the MOS states let it flow. */
    private fun flowingCurrent() = when {
        current > 0 && dsgOn != 1 -> 0
        current < 0 && chargeOn != 1 -> 0
        else -> current
    }

    /** The 238 data bytes that BleUtils.analysis reads. */
    private fun basicInfo(): ByteArray {
        val d = ByteArray(238)
        val cells = cellVols.take(30)
        val temps = batTemps.take(8)
        val sysVol = cells.sum()
        val curt = flowingCurrent()
        d.put(0, saAdd, 1)
        sn.chunked(2).forEachIndexed { i, it -> if (i < 8) d[4 + i] = it.toInt(16).toByte() }
        d.put(12, switchSerial, 1)
        d.putAscii(14, hwTypeName, 26)
        d.putAscii(40, prTypeName, 26)
        d.put(76, hwVer, 1)
        d.put(78, madeDate.year, 2)
        d.put(80, madeDate.monthValue, 1)
        d.put(81, madeDate.dayOfMonth, 1)
        d.putAscii(82, devName, 12)
        d.putAscii(94, devPwd, 4)
        d.put(104, switchType, 1)
        d.put(105, temps.size, 1)
        d.put(106, mosTempNum, 1)
        d.put(107, balaTempNum, 1)
        d.put(112, minCells, 1)
        d.put(113, maxCells, 1)
        d.put(114, maxCurt, 1)
        d.put(116, rs485, 1)
        d.put(117, rs485Baud, 1)
        d.put(118, can, 1)
        d.put(119, canBaud, 1)
        d.put(124, bootVer, 1)
        d.put(125, binVer, 1)
        d.put(142, ticks, 4)
        d.put(146, rstTimes, 2)
        d.put(150, cells.size, 1)
        d.put(151, batType, 1)
        d.put(152, sysVol, 4)
        d.put(156, curt, 4)
        // Power in W: mV × hundredths of an amp / 100000
        d.put(160, minOf(sysVol.toLong() * Math.abs(curt) / 100000, 0xffff).toInt(), 2)
        cells.forEachIndexed { i, mv -> d.put(162 + i * 2, mv, 2) }
        d.put(222, cells.indices.maxByOrNull { cells[it] } ?: 0, 1)
        d.put(223, cells.indices.minByOrNull { cells[it] } ?: 0, 1)
        d.put(224, mosTemp + 40, 1)
        d.put(225, balanceTemp + 40, 1)
        temps.forEachIndexed { i, t -> d.put(226 + i, t + 40, 1) }
        d.put(234, temps.indices.minByOrNull { temps[it] } ?: 0, 1)
        d.put(235, temps.indices.maxByOrNull { temps[it] } ?: 0, 1)
        return d
    }

    /** The 238 data bytes in BleStateUtils' layout. */
    private fun cellInfo(): ByteArray {
        val d = ByteArray(238)
        d.put(0, Math.round(curtCaliGain * 1000), 2)
        d.put(2, keyWkEn, 1)
        d.put(3, auSleepEn, 1)
        d.put(4, idleSleepT, 2)
        d.put(6, Math.round(chargeReqCurt * 10), 2)
        d.put(8, Math.round(actCap * 100), 4)
        d.put(14, soc, 1)
        d.put(15, soh, 1)
        d.put(16, recycleCnt, 2)
        d.put(18, dsgOn, 1)
        d.put(19, chargeOn, 1)
        d.put(20, alarmFlags, 2)
        d.put(22, lockStatus, 1)
        d.put(23, chargeSwitch, 1)
        d.put(24, dischargeSwitch, 1)
        return d
    }

    private fun ByteArray.put(offset: Int, value: Int, len: Int) {
        value.toByteArray(4).copyInto(this, offset, 0, len)
    }

    private fun ByteArray.putAscii(offset: Int, text: String, len: Int) {
        text.toByteArray(Charsets.US_ASCII).take(len).forEachIndexed { i, b -> this[offset + i] = b }
    }

    private fun be16(bytes: ByteArray, index: Int) =
        (bytes[index].toInt() and 0xff) * 256 + (bytes[index + 1].toInt() and 0xff)

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("0000ff00-8e22-4541-9d4c-21edae82ed19")
        val NOTIFY_UUID: UUID = UUID.fromString("0000ff01-8e22-4541-9d4c-21edae82ed19")
        val WRITE_UUID: UUID = UUID.fromString("0000ff02-8e22-4541-9d4c-21edae82ed19")

        /** MTU 247 minus the 3-byte ATT header. */
        const val MAX_NOTIFICATION = 244
    }
}
