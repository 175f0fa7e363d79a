/*
 * Robolectric UI tests of MainActivity's start-up cases: the agreement on first run, the
 * permission snackbar and the Bluetooth enable request. Each class chains a HostRule as the outer
 * rule around the compose rule. JUnit's RuleChain therefore runs the HostRule setup before the
 * activity launches and its teardown after the activity closes. The HostRule arguments decide
 * which start-up case each class meets.
 */
package com.ft.ftbms

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The first start: the agreement and what it unlocks. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule(agreed = false)).around(rule)

    @Test
    fun firstRunAsksForAgreementAndAgreeingUnlocksTheTopBar() {
        rule.onNodeWithText("电池").assertIsDisplayed()
        // Agreeing is disabled at first. In this test it becomes enabled only after the policy
        // link has been opened.
        rule.onNodeWithText("同意").assertIsDisplayed().assertIsNotEnabled()
        // While agreement is pending, the top bar's add button is also disabled.
        rule.onNodeWithContentDescription("Add button").assertIsNotEnabled()

        rule.onNodeWithText("阅读《隐私政策》").performClick()
        // nextStartedActivity takes the intent from the shadow's queue, so it is checked once: the
        // policy link opens an ACTION_VIEW.
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(rule.activity).nextStartedActivity.action)
        rule.onNodeWithText("同意").assertIsEnabled().performClick()

        rule.onNodeWithText("同意").assertDoesNotExist()
        // await polls until AGREE in the "data" preferences is true, so a write that lands after
        // the click still passes.
        rule.await { rule.activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("AGREE", false) }
        rule.onNodeWithContentDescription("Add button").assertIsEnabled()
        // The other top bar button, matched by its empty content description and click action, is
        // now enabled too.
        rule.onNode(hasContentDescription("") and hasClickAction()).assertIsEnabled()
    }

    @Test
    fun decliningClosesTheApp() {
        rule.onNodeWithText("不同意").performClick()
        // isFinishing is true as soon as finish has been called, so no further idling is needed.
        assertTrue(rule.activity.isFinishing)
    }
}

/** After agreeing: the permission and Bluetooth requests of each start. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule(permitted = false)).around(rule)

    @Test
    fun missingPermissionsAreAskedForFromTheSnackbar() {
        // The snackbar only appears once missing permissions are found, so the test waits for its
        // 授权 action first.
        rule.awaitText("授权")
        rule.onNodeWithText("授权").performClick()
        // containsAll passes even if the request asks for more than the two scan and connect
        // permissions.
        val asked = shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.containsAll(listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)))
    }
}

/**
 * The pass with Bluetooth turned off: the app must ask the system to enable it and show a toast.
 */
@RunWith(RobolectricTestRunner::class)
class BluetoothOffTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule(bluetoothOn = false)).around(rule)

    @Test
    fun bluetoothOffStartsTheEnableRequest() {
        // Lets the start-up checks run before the shadow's queue of activities started for a
        // result is read.
        rule.waitForIdle()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(rule.activity).nextStartedActivityForResult.intent.action)
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast())
    }
}
