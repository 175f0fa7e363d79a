package com.ft.ftbms

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        rule.onNodeWithText("设备未连接").performClick()
        rule.awaitText("FT-BMS-SIM")
        rule.onNodeWithText("0 dBm").assertExists()
        rule.onNodeWithText(device.bms.address).assertExists()
        rule.onNode(hasText("FT-BMS-SIM") and hasClickAction()).performClick()
        rule.awaitText("设备已连接")

        rule.awaitText("80%")
        rule.onNodeWithText("放电中").assertExists()
        device.bms.current = -300
        rule.awaitText("充电中")

        rule.onNodeWithText("设备已连接").performClick()
        rule.awaitText("设备已断开")
        rule.onNodeWithText("设备已断开").performClick()
        rule.await { ShadowToast.getTextOfLatestToast() == "重新连接中" }
        rule.awaitText("设备已连接")
    }
}
