package com.ft.ftbms

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Sets up what a user would have done before the app starts: agreed to the policy, granted the
 * permissions, turned Bluetooth on.
 */
class HostRule(
    private val agreed: Boolean = true,
    private val permitted: Boolean = true,
    private val bluetoothOn: Boolean = true,
) : ExternalResource() {
    override fun before() {
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("AGREE", agreed).commit()
        if (permitted) shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA
        )
        shadowOf(context.getSystemService(BluetoothManager::class.java).adapter).setEnabled(bluetoothOn)
    }
}

/**
 * Lets the app run: the main looper's clock moves with real time (the poll timer, the mock engine
 * and the HTTP stand-in run on their own threads) until the condition holds.
 */
fun ComposeTestRule.await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    waitForIdle()
}

/** Waits until a node with this text exists. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
    await(timeoutMs) {
        onAllNodes(androidx.compose.ui.test.hasText(text, substring), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()
    }

/** The simulated BMS, advertising for the length of a test. */
class BmsRule : ExternalResource() {
    val bms = com.ft.ftbms.stubs.SimulatedBms()
    override fun before() = bms.start()
    override fun after() = bms.stop()
}

/** Opens the device dialog from the state pill, picks the simulated BMS and waits for its data. */
fun ComposeTestRule.connectToSimulatedBms() {
    onNodeWithText("设备未连接").performClick()
    awaitText("FT-BMS-SIM")
    onNodeWithText("FT-BMS-SIM").performClick()
    awaitText("设备已连接")
}
