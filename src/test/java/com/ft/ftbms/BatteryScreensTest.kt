/*
 * Drives the battery home screen and the screens behind its tiles against a simulated BMS. It
 * checks both what the UI shows and what the simulated device receives. The chain runs HostRule,
 * then BmsRule, then the activity, so the device exists before MainActivity starts. Tests change
 * fields of device.bms during a connection, then wait with awaitText or await until a later poll
 * brings the values to the screen.
 */
package com.ft.ftbms

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The 电池 tab and the screens behind its tiles, connected to the simulated BMS. */
@RunWith(RobolectricTestRunner::class)
class BatteryScreensTest {
    private val device = BmsRule()
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule()).around(device).around(rule)

    /**
     * This is a getter, so each use reads whatever bms the BmsRule holds at that moment.
     */
    private val bms get() = device.bms

    /**
     * Clicks the top bar back arrow and waits for idle, so the next lookup sees the previous
     * screen.
     */
    private fun back() {
        rule.onNodeWithContentDescription("Back button").performClick()
        rule.waitForIdle()
    }

    @Test
    fun homeFollowsThePackAndTheSwitchOpensTheCircuits() {
        rule.connectToSimulatedBms()
        // Without changes, the simulated pack reports 80% and the discharging label. The field
        // writes below change what the next poll returns.
        rule.awaitText("80%")
        rule.onNodeWithText("放电中").assertExists()
        bms.soc = 55
        // A current of 0 gives the idle label 闲置中. BleTest shows that -300 gives 充电中.
        bms.current = 0
        rule.awaitText("55%")
        rule.awaitText("闲置中")

        rule.onNodeWithText("关闭充、放电回路").assertExists()
        // Tapping close first shows an indeterminate progress indicator while the write is
        // pending.
        rule.onNodeWithContentDescription("close").performClick()
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate))[0].assertExists()
        // This checks the simulated device itself, so it proves the write arrived and not only
        // that the UI changed.
        rule.await { bms.dsgOn == 0 && bms.chargeOn == 0 }
        rule.awaitText("已关机")
        rule.awaitText("开启充、放电回路")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theWaveFillsTheRingToTheStateOfCharge() {
        rule.connectToSimulatedBms()
        rule.awaitText("80%")
        // The wave (140 dp) is centred on its two texts; at 80% its water line is 28 dp below its
        // top. A point 50 dp below the top, left of the texts, is under water.
        val top = rule.onNodeWithText("放电中").fetchSemanticsNode().boundsInWindow.top
        val soc = rule.onNodeWithText("80%").fetchSemanticsNode().boundsInWindow
        val dp = rule.activity.resources.displayMetrics.density
        val decor = rule.activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        // The midpoint of the two texts is the wave's centre, 70 dp below its top. Going 20 dp
        // higher gives the point 50 dp down, and 55 dp left of the "80%" centre keeps it clear of
        // the texts.
        val pixel = screen.getPixel((soc.center.x - 55 * dp).toInt(), ((top + soc.bottom) / 2 - 20 * dp).toInt())
        // Any colour other than the empty wave's opaque background counts as water.
        assertNotEquals("water, not the empty wave's background", 0xFF2D4250.toInt(), pixel)
    }

    @Test
    fun tilesOpenTheirScreensWithThePacksValues() {
        // This sets bits 0 and 9, which are two alarms. Home shows the count 2, and the alarm
        // screen shows 单体过压 (bit 0) and 充电过温 (bit 9).
        bms.alarmFlags = 0b10_0000_0001
        rule.connectToSimulatedBms()
        rule.awaitText("2")

        rule.onNodeWithText("运行状态").performClick()
        rule.awaitText("5.20")
        rule.onNodeWithText("电压(V)").assertExists()
        // The cell voltages are in mV. They are turned into volts and back, and "%.0f" rounds the
        // result: cells of 3300 and 3310 mV give "10mV".
        val spread = (bms.cellVols.max() / 1000f - bms.cellVols.min() / 1000f) * 1000
        rule.awaitText("${"%.0f".format(spread)}mV")
        // The highest voltage can appear in more than one row, so the first match is enough.
        rule.onAllNodesWithText("${bms.cellVols.max() / 1000f}")[0].assertExists()
        back()

        rule.onNodeWithText("报警状态").performClick()
        rule.onNodeWithText("单体过压").assertExists()
        rule.onNodeWithText("充电过温").assertExists()
        back()

        rule.onNodeWithText("电池信息").performClick()
        // The info values arrive after the screen opens, so the test waits for the product type
        // before checking the rest.
        rule.awaitText(bms.prTypeName)
        rule.onNodeWithText(bms.sn).assertExists()
        rule.onNodeWithText("2024-6-15").assertExists()
        rule.onNodeWithText("YYNEW").assertExists()
    }

    @Test
    fun settingsNeedTheDevicePasswordAndWriteTheSwitches() {
        rule.connectToSimulatedBms()
        rule.awaitText("80%")
        rule.onNodeWithText("参数设置").performClick()
        val dialog = DialogDriver(rule)
        dialog.type("0000")
        dialog.click("确定")
        // A wrong password shows 密码错误 and keeps the settings hidden. Only the device's devPwd
        // opens them.
        assertTrue(dialog.shows("密码错误"))
        assertFalse(dialog.shows("自动休眠"))
        dialog.type(bms.devPwd)
        dialog.click("确定")
        dialog.close()
        rule.awaitText("自动休眠")
        // The first ON belongs to 自动休眠, the first SwitchBar in SettingScreen. Turning it off must
        // write 0 to the pack while keyWkEn stays 1.
        rule.onAllNodesWithText("ON")[0].performClick()
        rule.await { bms.auSleepEn == 0 }
        rule.awaitText("OFF")
        assertEquals(1, bms.keyWkEn)
    }
}
