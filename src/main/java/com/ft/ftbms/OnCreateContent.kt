/*
 * Builds the app's root Compose screen and ties Bluetooth scanning, the BMS poll timer and the
 * activity lifecycle to BleViewModel state. The screen collects the device list, the connection
 * state and the server-ready flag from the view model, and LaunchedEffect blocks react to each of
 * them. On resume, once the user has agreed, it checks permissions and starts scanning and the
 * server; on stop it shuts both down and clears the timer. While the timer runs it sends
 * readBasicInfoCommand and readCellInfoCommand, turns each reply into byte-sized hex strings and
 * hands the parsed results back through updateBms and updateBmsState. Everything is then passed to
 * MainScreenContent for drawing.
 */
package com.ft.ftbms

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.homeIcon
import com.ft.ftbms.ui.theme.myIcon
import com.ft.ftbms.ui.theme.prodIcon
import com.ft.ftbms.utils.BleStateUtils
import com.ft.ftbms.utils.BleUtils
import com.ft.ftbms.utils.LogUtils
import com.ft.ftbms.utils.readBasicInfoCommand
import com.ft.ftbms.utils.readCellInfoCommand
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * Holds the view model, preferences, activity and adapter, so invoke() can be called like a
 * composable. pref is only read here, for the AGREE flag, while sharedPreferences and prefEdit go
 * straight to MainScreenContent.
 */
internal class OnCreateContent(
    private val modelDelegate: Lazy<BleViewModel>,
    private val pref: SharedPreferences,
    private val activity: MainActivity,
    private val bluetoothAdapter: BluetoothAdapter,
    private val sharedPreferences: SharedPreferences,
    private val prefEdit: SharedPreferences.Editor,
    //打开应用设置页面
    private val setting: (MainActivity) -> Unit
) {
    /**
     * Bluetooth calls are checked at runtime through checkPermission and allPermissionsGranted
     * instead of by lint, hence the suppression.
     */
    @SuppressLint("MissingPermission")
    @Composable
    operator fun invoke() {

        val context = LocalContext.current
        val navController = rememberNavController()
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentDestination = navBackStackEntry?.destination
        // selectedItem is an index into items, icons and routes, which are kept aligned by
        // position, so all three must stay the same length.
        val selectedItem = remember { mutableIntStateOf(0) }
        val items = listOf("电池", "产品","我的")
        val icons = listOf(homeIcon,prodIcon,myIcon)
        val routes = listOf(MainRoute, ProductRoute,MyRoute)
        val visible = remember { mutableStateOf(true) } //底部状态栏为显示状态
        val bluetoothOn = remember { mutableStateOf(false) } //蓝牙是否已打开
        val showDialog = remember { mutableStateOf(false) } //弹框
        val title = remember { mutableStateOf("首页") } //第一个页面
        // Starts as an empty list until the view model emits devices.
        //蓝牙列表
        val scanResult = modelDelegate.value.devices.collectAsState(listOf())
        val timer = remember { mutableStateOf<Timer?>(null) }
        // Period in milliseconds for the poll timer; it is read only when a timer is created, so
        // the default polls every 3 seconds.
        val timerInterval = remember { mutableLongStateOf(3000L) }
        val loading = remember { mutableStateOf(false) }
        val refresh = remember { mutableStateOf(false) }
        //状态
        val bleState = modelDelegate.value.stateWithStatus.collectAsState()
        val initServer = modelDelegate.value.initServer.collectAsState()

        // AGREE is read from preferences only on the first composition; later writes to the
        // preference do not change this state unless something sets isAgree directly.
        val isAgree = remember { mutableStateOf(pref.getBoolean("AGREE", false)) }
        val agree = remember { mutableStateOf(false) }

        // Rebuilt on every recomposition from the latest scan results; results whose device name
        // is null are dropped before sorting with RssiDescendingComparator.
        val filterList = scanResult.value.filter {
            it.device.name != null
        }.sortedWith(RssiDescendingComparator()).toMutableList()

        //定时任务是否执行
        val runFlag = remember { mutableStateOf(true) }
        // Passed to navigationEffect together with visible, runFlag and title whenever the
        // destination changes.
        val showScan = remember { mutableStateOf(true) }

        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        //需要哪些权限
        val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        // Launches the system enable-Bluetooth request; the result only updates bluetoothOn and
        // does not start scanning by itself.
        val launcherForActivityBle = rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            LogUtils.i("WH", "result:${result.resultCode == Activity.RESULT_OK}")
            if (result.resultCode == Activity.RESULT_OK) {
                LogUtils.i("WH", "onBleOpenSuccess")
            }
            // Any result other than RESULT_OK, including the user cancelling, leaves bluetoothOn
            // false.
            if (result.resultCode == Activity.RESULT_OK) { //蓝牙是否已打开
                bluetoothOn.value = true
            } else {
                bluetoothOn.value = false
            }
        }
       //判断权限
        // 在Composable上下文中定义权限请求的ActivityResultLauncher
        val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            LogUtils.i("WH", "launcherForActivityResult:${permissions.toString()}")
            // 在回调中处理权限请求结果
            if (allPermissionsGranted(PERMISSIONS,context)) {
                // The decision uses a fresh check of every entry in PERMISSIONS rather than the
                // returned map, so a permission granted earlier also counts.
                LogUtils.i("WH", "allPermissionsGranted")
                // 权限已被用户授予，继续操作
                // 打开对话框表示可以操作数据并显示动画
                showDialog.value = true;
                modelDelegate.value.scan(true)
            } else {
                // On any missing permission, the snackbar is shown and the app settings page is
                // opened so the user can grant it manually.
                scope.launch { showScanPermissionSnackbar(snackbarHostState) }
                // 打开应用的设置页面
                setting(activity)
            }
        }

        //获取当前路由，如果当前路由是MainRoute，则显示底部导航栏
        LaunchedEffect(currentDestination) {
            // routes is copied because navigationEffect takes a mutable list.
            navigationEffect(currentDestination, routes.toMutableList(), visible, runFlag, showScan, title)
        }
        //扫描监听结果集合
        LaunchedEffect(scanResult.value) {
            // Restarts whenever the emitted device list changes and reports its size to the view
            // model before the name handling.
            modelDelegate.value.logs(scanResult.value.size.toLong())
            deviceNameEffect(scanResult, modelDelegate)
        }
        //initServer表示蓝牙模块是否成功开启
        LaunchedEffect(initServer.value, timer.value) {
            LogUtils.info(msg = "open:${initServer.value}")
            // Keyed on both values, so it runs again when the server comes up and when ON_STOP
            // clears the timer.
            timerEffect(initServer, timer, timerInterval, runFlag, activity, refresh, modelDelegate, loading)
        }
        //扫描到的蓝牙设备列表和状态
        LaunchedEffect(bleState.value?.state) {
            LogUtils.info(msg = "connect:${bleState.value?.state}")
            // Only a disconnect starts a new scan; a null state or any other state leaves scanning
            // as it is.
            if (bleState.value?.state == GattConnectionState.STATE_DISCONNECTED) {
                scanOn(
                    filterList, bluetoothAdapter, context, launcherForActivityBle, scope, PERMISSIONS,
                    snackbarHostState, showDialog, modelDelegate
                )
            }
        }
        //页面重新展示时的动作
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            LogUtils.info("WH", "ON_RESUME", true)
            // Nothing starts before the user has agreed, so a fresh install with AGREE false stays
            // idle on resume.
            if (isAgree.value) { //已同意
                if (checkPermission(bluetoothAdapter, context, launcherForActivityBle, scope, PERMISSIONS, snackbarHostState)) {
                    //扫描
                    modelDelegate.value.scan(true)
                }
                scope.launch {
                    // The server is started even when checkPermission returned false; only the
                    // scan depends on the check.
                    modelDelegate.value.initServer(true)
                }
            }
        }
        // Stops the server, scanning and the poll timer whenever the screen is no longer visible.
        // ON_RESUME starts the server and scanning again, and the cleared timer lets the effect
        // above start a new one once the server is ready.
        LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
            LogUtils.info("WH", "ON_STOP", true)
            modelDelegate.value.initServer(false)
            modelDelegate.value.scan(false)
            timer.value?.cancel()
            timer.value = null
            scope.launch {
                modelDelegate.value.initServer(false)
            }
        }
        Surface(modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background) {
            // The trailing call invokes the value MainScreenContent builds, the same way this
            // class is called through invoke().
            MainScreenContent(visible, showDialog, modelDelegate, filterList,scope,scanResult,
                title,navController,bluetoothAdapter,context,launcherForActivityBle,PERMISSIONS,snackbarHostState,
                isAgree,showScan,items, selectedItem ,routes, icons,launcher,sharedPreferences,prefEdit,agree,activity)()
        }
    }
}
    /**
     * Creates at most one timer. The new timer is stored in timer.value, so later calls do nothing
     * while it is set, and nothing is scheduled while initServer.value is false.
     */
    fun startTimer(timer: MutableState<Timer?>, initServer: State<Boolean>,
                                   timerInterval: MutableLongState, runFlag: MutableState<Boolean>, activity: MainActivity, refresh: MutableState<Boolean>,model:Lazy<BleViewModel>,
                                   loading: MutableState<Boolean>
    ) {
        if (timer.value == null && initServer.value) {
            //实例化一个计时器
            val newTimer =  Timer("timer",true)
            // 安排一个定时任务在指定的时间间隔后执行
            newTimer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // runFlag is checked on each tick, so polling can pause and resume without
                    // cancelling the timer.
                    if (runFlag.value) {
                        // 这里执行你的定时任务
                        updateBms(activity, refresh,model,loading)
                    }
                }
            }, 0, timerInterval.value)
            // Stored only after scheduling; the null check above then blocks a second timer until
            // ON_STOP clears this one.
            timer.value = newTimer
        }
    }

    //获取BMS数据
    @OptIn(ExperimentalStdlibApi::class)
    private fun updateBms(activity:MainActivity,refresh:MutableState<Boolean>,modelDelegate: Lazy<BleViewModel>,loading: MutableState<Boolean>){
        // Only exceptions thrown while issuing the two writes are caught; if they escaped run,
        // they would end the Timer's thread and stop all later polls.
        try {
            refresh.value = true
            // Both commands are written back to back on every tick, and each reply is handled by
            // its own callback, so the two parsers do not depend on each other's order.
            modelDelegate.value.write(readBasicInfoCommand, callback = {
                LogUtils.info(msg = "bmsInfo:$it")
                //转换成十六进制字符串
                val infoHex = it.value.toHexString()
                // 每次取2个字符
                val infoBytes = infoHex.chunked(2)
                if (infoBytes.size<5){
                    // Replies shorter than 5 bytes are skipped; otherwise the first 3 bytes are
                    // cut off, so a 20-byte reply gives BleUtils.analysis 17 hex pairs.
                    return@write;
                }
                val extList=infoBytes.subList(3,infoBytes.size)
                LogUtils.info(msg = "bmsInfo:${extList}")
                val bmsInfo= BleUtils.analysis(extList)
                modelDelegate.value.updateBms(bmsInfo)
                refresh.value = false
                LogUtils.info(msg = "bmsInfo:$bmsInfo")
            })
            // toHexString yields two characters per byte, so chunked(2) turns the reply into one
            // hex string per byte and indexes below count bytes.
            modelDelegate.value.write(readCellInfoCommand, callback = {
                LogUtils.info(msg = "bmsState:$it")
                //转换成十六进制字符串
                val stateHex = it.value.toHexString()
                // 每次取2个字符
                val stateBytes = stateHex.chunked(2)
                // The state starts at byte 17, so shorter replies are dropped.
                if (stateBytes.size<17){
                    // Example: a 25-byte reply gives extList bytes 3 to 24 (22 entries) and
                    // stateList bytes 17 to 24 (8 entries); a reply of exactly 17 bytes gives an
                    // empty stateList.
                    return@write;
                }
                val extList=stateBytes.subList(3,stateBytes.size)
                LogUtils.info(msg = "bmsStat-extList:$extList")
                val stateList=stateBytes.subList(17,stateBytes.size)
                LogUtils.info(msg = "bmsStat:$stateList")
                val state= BleStateUtils.analysisState(stateList)
                val bmsState= BleStateUtils.analysisExt(state,extList)
                LogUtils.info(msg = "bmsState:$bmsState")
                loading.value = false
                modelDelegate.value.updateBmsState(bmsState)
            })
        }catch (_: Throwable){

        }
    }
    //权限验证和是否打开蓝牙
    fun checkPermission(bluetoothAdapter: BluetoothAdapter?, context: Context,
                                launcherForActivityBle: ManagedActivityResultLauncher<Intent, ActivityResult>,
                                scope: CoroutineScope, PERMISSIONS: Array<String>,snackbarHostState: SnackbarHostState):Boolean{
        // Returns true only when every permission in PERMISSIONS is granted and an adapter exists
        // and is enabled. A null or disabled adapter triggers the enable request, and its result
        // sets bluetoothOn. This does not request permissions; it only shows the snackbar.
        if (allPermissionsGranted(PERMISSIONS,context)) {
            // 权限已被用户授予，继续操作
            Log.i("WH", "权限检查通过")
            // The enable request and the toast appear each time this runs with permissions granted
            // and Bluetooth off.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                //请求打开蓝牙
                Toast.makeText(context, "请打开蓝牙", Toast.LENGTH_SHORT).show()
                launcherForActivityBle.launch(enableBluetoothIntent)
                // The caller does not wait for the user's answer; scanning has to be started again
                // by a later check, such as on resume or after a disconnect.
                return false
            }
            LogUtils.i("WH", "checkPermission")
            return true
        } else {
            scope.launch { showScanPermissionSnackbar(snackbarHostState) }
            return false
        }
    }

    //扫描打开
    fun scanOn(
        filterList: MutableList<BleScanResults>, bluetoothAdapter: BluetoothAdapter?,context:Context,launcherForActivityBle: ManagedActivityResultLauncher<Intent, ActivityResult>
        , scope:CoroutineScope, PERMISSIONS: Array<String>,snackbarHostState: SnackbarHostState, showDialog: MutableState<Boolean>,modelDelegate: Lazy<BleViewModel>){
        // The list passed in is the one built during the composition that launched the effect; the
        // next recomposition builds a new one from the scan results.
        filterList.clear()
        val hasPermissions = checkPermission(
            bluetoothAdapter = bluetoothAdapter,
            context = context,
            launcherForActivityBle =launcherForActivityBle,
            scope =  scope,
            PERMISSIONS = PERMISSIONS,snackbarHostState = snackbarHostState
        )
        // showDialog is raised only together with a real scan start, so a failed check leaves it
        // unchanged.
        if (hasPermissions) {
            //扫描
            showDialog.value = true
            modelDelegate.value.scan(true)
        }
    }
    /**
     * With a null editor nothing is written; apply() commits in the background, and this does not
     * update any isAgree state held by the screen.
     */
    fun agree(editor: SharedPreferences.Editor?){
        editor?.putBoolean("AGREE", true)
        editor?.apply()
    }

    /**
     * Each permission is checked on every call; an empty array would count as all granted.
     */
    private fun allPermissionsGranted(PERMISSIONS: Array<String>,context:Context) = PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            context, it
        ) == PackageManager.PERMISSION_GRANTED
    }
