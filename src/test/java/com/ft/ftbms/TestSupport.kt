package com.ft.ftbms

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Sets up what a user would have done before the app starts: agreed to the policy, granted the
 * permissions, turned Bluetooth on, logged in.
 */
class HostRule(
    private val agreed: Boolean = true,
    private val permitted: Boolean = true,
    private val bluetoothOn: Boolean = true,
    private val token: String = "token",
) : ExternalResource() {
    override fun before() {
        context.getSharedPreferences("Cache", Context.MODE_PRIVATE).edit().putString("TOKEN", token).commit()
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
        mainClock.advanceTimeBy(20)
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
    onNode(hasText("FT-BMS-SIM") and hasClickAction()).performClick()
    awaitText("设备已连接")
}

/** The semantics of every window's Compose content, the activity's first, read without waiting. */
fun windowSemantics(): List<SemanticsNode> {
    fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> listOf()
    }
    return ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
        .flatMap { composeRoots(it) }.map { it.semanticsOwner.unmergedRootSemanticsNode }
}

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

/**
 * A focused text field keeps a dialog window laying itself out again under Robolectric, so Compose
 * never reports idle while such a dialog is open. These run its frames and use its nodes without
 * waiting for idle.
 */
class DialogDriver(private val rule: ComposeTestRule) {
    init {
        rule.mainClock.autoAdvance = false
        frames()
    }

    fun frames(count: Int = 20) = repeat(count) {
        rule.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    fun shows(text: String) = windowSemantics().any { text in it.texts() }

    fun type(text: String) {
        windowSemantics().flatMap { it.all() }.first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        frames()
    }

    fun click(text: String) {
        windowSemantics().flatMap { it.all() }
            .first { SemanticsActions.OnClick in it.config && text in it.texts() }
            .config[SemanticsActions.OnClick].action!!()
        frames()
    }

    fun close() {
        rule.mainClock.autoAdvance = true
    }
}
