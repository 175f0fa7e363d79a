/*
 * Tests the 我的 tab and nearby pages in three setups. MyTest uses the simulated BMS connected,
 * MyPagesTest has no device, and LoginTest puts a local login server in front of the home tiles.
 * Every class chains HostRule outermost. MyTest adds BmsRule before the activity. LoginTest adds
 * an ExternalResource that starts the server and sets the ftbms.api system property to the string
 * start() returns, before the activity launches. It clears the property after the activity closes.
 */
package com.ft.ftbms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ft.ftbms.stubs.LoginServer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The 我的 tab with the simulated BMS connected: device card, version, debug mode, event log. */
@RunWith(RobolectricTestRunner::class)
class MyTest {
    private val device = BmsRule()
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule()).around(device).around(rule)

    @Test
    fun fiveTapsOnTheVersionOpenTheDecodedEventLog() {
        rule.connectToSimulatedBms()
        rule.awaitText("80%")
        rule.onNodeWithText("我的").performClick()
        rule.awaitText(device.bms.prTypeName)
        rule.onNodeWithText(device.bms.sn).assertExists()
        // 3.0 is the version shown in the version row. The about page shows the same number as 版本
        // 3.0.
        rule.onNodeWithText("3.0").assertExists()

        repeat(5) { rule.onNodeWithText("App版本").performClick() }
        rule.awaitText("事件日志")
        // Each row starts with the record's time and a "|" before the text, as logsAnalysis
        // formats it, so matching needs substring.
        rule.awaitText("设置SOC 80%", substring = true)
        rule.onNodeWithText("设置电芯充电高温保护值 55℃", substring = true).assertExists()
        // The count line must equal the number of records the simulated device holds.
        rule.onNodeWithText("${device.bms.logs.size} 条").assertExists()
    }
}

/** 我的 without a device: the failed log transfer, the policy and about pages. */
@RunWith(RobolectricTestRunner::class)
class MyPagesTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule()).around(rule)

    /**
     * Depth-first search for the first WebView. A WebView returns itself, a group tries its
     * children in order, and any other view gives null.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    @Test
    fun aFailedLogTransferToasts() {
        rule.onNodeWithText("我的").performClick()
        // The event log opens even with no device connected. Exporting from it then fails.
        rule.onNodeWithText("调试日志").performClick()
        rule.awaitText("事件日志")
        rule.onNodeWithText("导出").performClick()
        // The toast comes after the failed transfer, so the test polls for it.
        rule.await { ShadowToast.getTextOfLatestToast() == "导出失败，请重试!" }
    }

    @Test
    fun policyAndAboutPagesOpenUnderTheirTitlesAndBackReturns() {
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("隐私政策").performClick()
        rule.waitForIdle()
        // The missing 电池 tab shows that the policy page has replaced the tab screens.
        rule.onNodeWithText("电池").assertDoesNotExist()
        rule.onNodeWithText("隐私政策").assertExists()
        // !! fails the test at once if no WebView is found in the view tree.
        val webView = find(rule.activity.window.decorView)!!
        // The shadow records the last URL the WebView was asked to load.
        assertEquals("https://www.vendor.example/policy.html", shadowOf(webView).lastLoadedUrl)
        rule.onNodeWithContentDescription("Back button").performClick()

        rule.onNodeWithText("关于我们").performClick()
        rule.onNodeWithText("关于我们").assertExists()
        rule.onNodeWithText("版本 3.0").assertExists()
        rule.onNodeWithText("FT BMS").assertExists()
        rule.onNodeWithContentDescription("Back button").performClick()
        // Back returns to 我的, where 关于我们 is a row again and the bottom bar shows 电池.
        rule.onNodeWithText("关于我们").assertExists()
        rule.onNodeWithText("电池").assertExists()
    }
}

/** The SMS login in front of the home tiles, against the login stand-in, and logout. */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A new server is made for each test instance, so codes issued in one test are never seen by
     * another.
     */
    private val server = LoginServer()
    private val backend = object : ExternalResource() {
        override fun before() {
            System.setProperty("ftbms.api", server.start())
        }

        override fun after() {
            server.stop()
            // Clearing the property keeps later tests from pointing at a stopped server.
            System.clearProperty("ftbms.api")
        }
    }
    // The HTTP client resumes the screen's coroutines on its own threads: queue them for the main
    // thread, as the app's dispatcher does on a phone.
    private val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule(token = "")).around(backend).around(rule)

    /**
     * The getter reads the "Cache" preferences on each use and gives "" when TOKEN is absent.
     */
    private val token get() = rule.activity.getSharedPreferences("Cache", Context.MODE_PRIVATE).getString("TOKEN", "")

    @Test
    fun tilesNeedTheRightCodeAndLogoutClearsTheToken() {
        val phone = "13800000000"
        // Without a token, tapping a tile leads to the SMS login instead of the tile's screen.
        rule.onNodeWithText("运行状态").performClick()
        rule.awaitText("短信验证登录")
        rule.onNodeWithText("请输入手机号").performTextInput(phone)
        rule.onNodeWithText("获取验证码").performClick()
        // codeFor stays null until the server has issued a code for this number, so this waits for
        // the request.
        rule.await { server.codeFor(phone) != null }

        rule.onNodeWithText("请输入验证码").performTextInput("x")
        // hasClickAction picks the button among the nodes whose text is exactly 登录.
        rule.onNode(hasText("登录") and hasClickAction()).performClick()
        rule.await { ShadowToast.getTextOfLatestToast() == "验证码不正确" }
        // A rejected code leaves the stored token empty.
        assertEquals("", token)

        // The wrong "x" is replaced, not appended to, so the field holds only the issued code.
        rule.onNodeWithText("x").performTextReplacement(server.codeFor(phone)!!)
        rule.onNode(hasText("登录") and hasClickAction()).performClick()
        rule.awaitText("运行状态")
        rule.await { !token.isNullOrBlank() }
        rule.onNodeWithText("运行状态").performClick()
        // With a token saved, the same tile now opens its screen, which shows 电芯信息.
        rule.awaitText("电芯信息")

        rule.onNodeWithContentDescription("Back button").performClick()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("退出登录").performClick()
        // Logging out sets the stored token back to "".
        rule.await { token == "" }
    }
}
