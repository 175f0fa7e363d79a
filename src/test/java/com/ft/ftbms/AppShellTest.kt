package com.ft.ftbms

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstRunShowsTheAgreement() {
        rule.onNodeWithText("同意").assertIsDisplayed().assertIsNotEnabled()
        rule.onNodeWithText("首页").assertExists()
        rule.onNodeWithText("电池").assertExists()
    }
}
