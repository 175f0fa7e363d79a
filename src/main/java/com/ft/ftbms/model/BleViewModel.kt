package com.ft.ftbms.model

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ft.ftbms.utils.BmsInfo
import com.ft.ftbms.utils.BmsState
import com.ft.ftbms.utils.CommandUtils
import com.ft.ftbms.utils.LogUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import no.nordicsemi.android.kotlin.ble.client.main.callback.ClientBleGatt
import no.nordicsemi.android.kotlin.ble.client.main.service.ClientBleGattCharacteristic
import no.nordicsemi.android.kotlin.ble.core.data.BleGattConnectionStatus
import no.nordicsemi.android.kotlin.ble.core.data.BleGattProperty
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionStateWithStatus
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults
import no.nordicsemi.android.kotlin.ble.scanner.BleScanner
import no.nordicsemi.android.kotlin.ble.scanner.aggregator.BleScanResultAggregator

/**
 * The app's Bluetooth side: scanning, the connection to the BMS, its notify and write
 * characteristics, and the BMS data that every screen collects.
 */
@SuppressLint("MissingPermission")
class BleViewModel(@get:JvmName("app") val application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences("data", Context.MODE_PRIVATE)
    val aggregator = BleScanResultAggregator()
    private val _devices = MutableStateFlow<List<BleScanResults>>(listOf())
    val devices: StateFlow<List<BleScanResults>> = _devices
    private var scanJob: Job? = null

    var connection: ClientBleGatt? = null
    private var connectJob: Job? = null
    private var notifyJob: Job? = null
    val _stateWithStatus = MutableStateFlow<GattConnectionStateWithStatus?>(null)
    val stateWithStatus: StateFlow<GattConnectionStateWithStatus?> = _stateWithStatus
    val _initServer = MutableStateFlow(false)
    val initServer: StateFlow<Boolean> = _initServer
    var notify: ClientBleGattCharacteristic? = null
    var writer: ClientBleGattCharacteristic? = null
    val _notifyFlow = MutableSharedFlow<DataByteArray>()
    val _writerFlow = MutableSharedFlow<DataByteArray>()
    private val writeLock = Mutex()

    // The platform GATT objects of onServicesDiscovered and BleViewModelWriteCollector.
    var bluetoothGatt: BluetoothGatt? = null
    var notifyCharacteristic: BluetoothGattCharacteristic? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null

    private val _bms = MutableStateFlow(BmsInfo())
    val bms: StateFlow<BmsInfo> = _bms
    private val _bmsState = MutableStateFlow(BmsState())
    val bmsState: StateFlow<BmsState> = _bmsState
    private val _deviceName = mutableStateOf<String?>(null)
    val deviceName: String? get() = _deviceName.value

    /** Address of the last device picked, kept across starts for reConnect. */
    val bleAddress = MutableStateFlow(prefs.getString("ADDRESS", "") ?: "")

    init {
        viewModelScope.launch { _writerFlow.collect(WriteFlowCollector(this@BleViewModel, this)) }
    }

    fun scan(on: Boolean) {
        scanJob?.cancel()
        if (on) scanJob = ScanAggregateFlow(BleScanner(application).scan(), this)
            .onEach { _devices.value = it }
            .catch { LogUtils.error(msg = "scan:$it") }
            .launchIn(viewModelScope)
    }

    fun logs(count: Long) = LogUtils.info(msg = "devices:$count")

    fun setDeviceName(name: String?) {
        _deviceName.value = name
    }

    fun onDeviceSelected(result: BleScanResults) = connect(result.device.address, result.device.name)

    fun reConnect() = connect(bleAddress.value, deviceName)

    /**
     * Connects to the scanned device with this address where the scan has one (a simulated one
     * included), else to the address itself.
     */
    fun connect(address: String, name: String?) {
        connectJob?.cancel()
        connection?.close()
        connection = null
        bleAddress.value = address
        prefs.edit().putString("ADDRESS", address).apply()
        setDeviceName(name)
        _stateWithStatus.value = GattConnectionStateWithStatus(GattConnectionState.STATE_CONNECTING, BleGattConnectionStatus.SUCCESS)
        connectJob = viewModelScope.launch {
            val device = aggregator.results.firstOrNull { it.device.address == address }?.device
            connection = if (device != null) ClientBleGatt.connect(application, device, viewModelScope)
            else ClientBleGatt.connect(application, address, viewModelScope)
            ConnectionStateObserver(this@BleViewModel).observe()
        }
    }

    /** Drops the link, or gives up an attempt that has not connected yet. */
    fun disConnect() {
        val gatt = connection
        if (gatt != null) gatt.disconnect()
        else if (connectJob?.isActive == true) {
            connectJob?.cancel()
            _stateWithStatus.value = GattConnectionStateWithStatus(GattConnectionState.STATE_DISCONNECTED, BleGattConnectionStatus.SUCCESS)
        }
    }

    /**
     * true sets the service up again for a live connection (on resume); false lowers the ready
     * flag, so that polling stops while the app is not visible.
     */
    fun initServer(open: Boolean) {
        if (!open) _initServer.value = false
        else if (connection?.isConnected == true) viewModelScope.launch { initServer() }
    }

    /** Finds the notify and write characteristics, raises the MTU and forwards notifications. */
    suspend fun initServer() {
        val gatt = connection ?: return
        gatt.discoverServices().services.forEach { service ->
            service.characteristics.forEach {
                if (BleGattProperty.PROPERTY_NOTIFY in it.properties) notify = it
                if (BleGattProperty.PROPERTY_WRITE in it.properties && BleGattProperty.PROPERTY_READ !in it.properties) writer = it
            }
        }
        gatt.requestMtu(247)
        notifyJob?.cancel()
        notifyJob = notify?.getNotifications()?.onEach { NotifyHandler(this).handle(it) }
            ?.catch { LogUtils.error(msg = "notify:$it") }?.launchIn(viewModelScope)
        _initServer.value = writer != null
    }

    fun setNotify(characteristic: BluetoothGattCharacteristic) {
        bluetoothGatt?.setCharacteristicNotification(characteristic, true)
    }

    /**
     * Called from the poll timer's thread. Writes go out one at a time, and each write's replies
     * reach its own callback, ending with one empty array.
     */
    fun write(v: DataByteArray, callback: (DataByteArray) -> Unit) {
        viewModelScope.launch { writeLock.withLock { write(v, onNotify = callback) } }
    }

    /** Requests the event log: each notification goes to onBlock, the end of the transfer to onDone. */
    fun getLogs(onBlock: (DataByteArray) -> Unit, onDone: () -> Unit) =
        write(DataByteArray(CommandUtils.write(byteArrayOf(0, 0), 0, byteArrayOf()))) {
            if (it.size == 0) onDone() else onBlock(it)
        }

    fun updateBms(info: BmsInfo) {
        _bms.value = info
    }

    fun updateBmsState(state: BmsState) {
        _bmsState.value = state
    }
}
