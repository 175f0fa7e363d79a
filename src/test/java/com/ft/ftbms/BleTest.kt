/*
 * Tests the Bluetooth path on Robolectric against a simulated BMS, chained as HostRule, BmsRule
 * and then the activity. This order makes the device advertise before the activity starts. One
 * test drives the whole user flow through the status text. One moves the activity's lifecycle and
 * advances time with run() to show polling pauses. One calls BleViewModel's notification callback
 * from a thread to check the values it emits.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.model.onCharacteristicChanged
import com.ft.ftbms.stubs.SimulatedBms
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Scan, pick, connect, poll, disconnect and reconnect, with the simulated BMS advertising. Every
 * write ends with an empty reply, which the poll's callbacks skip as under 5 bytes.
 */
@RunWith(RobolectricTestRunner::class)
class BleTest {
    private val device = BmsRule()
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule()).around(device).around(rule)

    @Test
    fun pickConnectPollDisconnectAndReconnect() {
        // Tapping the status text while not connected starts the scan. The list then shows the
        // simulated device's name, its 0 dBm signal and its address.
        rule.onNodeWithText("设备未连接").performClick()
        rule.awaitText("FT-BMS-SIM")
        rule.onNodeWithText("0 dBm").assertExists()
        rule.onNodeWithText(device.bms.address).assertExists()
        // hasClickAction narrows the match to the clickable row bearing the name.
        rule.onNode(hasText("FT-BMS-SIM") and hasClickAction()).performClick()
        rule.awaitText("设备已连接")

        rule.awaitText("80%")
        rule.onNodeWithText("放电中").assertExists()
        // A negative current makes the home screen show 充电中.
        device.bms.current = -300
        rule.awaitText("充电中")

        rule.onNodeWithText("设备已连接").performClick()
        rule.awaitText("设备已断开")
        rule.onNodeWithText("设备已断开").performClick()
        // Tapping the disconnected status reconnects, and a toast announces it before the link is
        // up again.
        rule.await { ShadowToast.getTextOfLatestToast() == "重新连接中" }
        rule.awaitText("设备已连接")
    }

    /** Lets the app run for this long, real time, whatever its lifecycle state. */
    private fun run(ms: Long) = repeat((ms / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    @Test
    fun pollingStopsWhileTheAppIsStoppedAndStartsAgainOnResume() {
        rule.connectToSimulatedBms()
        rule.awaitText("80%")
        val model = ViewModelProvider(rule.activity)[BleViewModel::class.java]
        // CREATED is the stopped state, so the activity is no longer started while time passes.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        run(3000) // a poll under way ends
        device.bms.soc = 55
        run(7000)
        // The device already reports 55, yet soc is still 80. This shows no poll updated the state
        // during the 7 s while stopped.
        assertEquals(80, model.bmsState.value.soc)

        // Back in front, polling starts again once the link is ready.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // Cycling the connection brings the link back to ready. Only a fresh poll can then show
        // the new 55%.
        rule.onNodeWithText("设备已连接").performClick()
        rule.awaitText("设备已断开")
        rule.onNodeWithText("设备已断开").performClick()
        rule.awaitText("55%")
    }

    @Test
    fun eachNotificationKeepsTheValueItArrivedWith() {
        val model = ViewModelProvider(rule.activity)[BleViewModel::class.java]
        val got = mutableListOf<Byte>()
        // The collector records only the first byte of each emitted value.
        model.viewModelScope.launch { model._notifyFlow.collect { got += it.value[0] } }
        val characteristic = BluetoothGattCharacteristic(SimulatedBms.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // As the platform calls back: on its own thread, one notification right after another.
        thread {
            characteristic.value = byteArrayOf(1)
            // The same characteristic object is reused and its value is overwritten between calls.
            // The test therefore fails unless each emission holds the bytes present at its own
            // call.
            model.onCharacteristicChanged(characteristic)
            characteristic.value = byteArrayOf(2)
            model.onCharacteristicChanged(characteristic)
        }.join()
        // Idling runs the collector on the main looper before the list is compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Byte>(1, 2), got)
    }
}
