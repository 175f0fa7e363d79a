/*
 * Walks the 产品 tab through every category in titleItems and checks that each opens its own model
 * list, then returns. Category i is checked against models[i], so the two lists pair by position.
 * The second test opens and closes model details and checks which rows start expanded.
 */
package com.ft.ftbms

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The 产品 tab, its categories and their models; the bottom bar and back arrow on the way. */
@RunWith(RobolectricTestRunner::class)
class ProductTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule()).around(rule)

    /**
     * The order matters: models[i] must be the list for titleItems[i].
     */
    private val models = listOf(LiTernaryHB, IntelligentCarBMS, CarBMS, Parking, Energy, DisplayDashboard)

    @Test
    fun eachCategoryOpensItsModelsAndBackReturns() {
        rule.onNodeWithText("产品").performClick()
        titleItems.forEachIndexed { i, item ->
            rule.onNodeWithText(item.description).assertExists()
            rule.onNodeWithText(item.title).performClick()
            rule.waitForIdle()
            rule.onNodeWithText("电池").assertDoesNotExist()
            rule.onNodeWithText(item.title).assertExists()
            // The first model's trimmed size must appear within a longer text, so the match uses
            // substring.
            rule.onNodeWithText(models[i][0].size!!.trim(), substring = true).assertExists()
            // Scrolling to the last index makes the lazy list compose the last row before it is
            // checked.
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(models[i].lastIndex)
            // The model name can match more than one node, so only the first one is checked for
            // display.
            rule.onAllNodesWithText(models[i].last().model!!)[0].assertIsDisplayed()

            rule.onNodeWithContentDescription("Back button").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("电池").assertExists()
        }
    }

    @Test
    fun tappingAModelTogglesItsDetails() {
        rule.onNodeWithText("产品").performClick()
        rule.onNodeWithText(titleItems[0].title).performClick()
        // Only the first model starts expanded: its 4S shows and the second model's 6S does not.
        rule.onNodeWithText("4S").assertExists()
        rule.onNodeWithText("6S").assertDoesNotExist()
        rule.onNodeWithText(LiTernaryHB[1].model!!).performClick()
        rule.waitForIdle()
        rule.onNodeWithText("6S").assertExists()
        rule.onNodeWithText(LiTernaryHB[0].model!!).performClick()
        rule.waitForIdle()
        // Tapping the open first model again closes its details.
        rule.onNodeWithText("4S").assertDoesNotExist()

        // The energy-storage model, open as the first row, is the category's own 16S 100A board.
        rule.onNodeWithContentDescription("Back button").performClick()
        // Category index 4 is paired with Energy in the models list above.
        rule.onNodeWithText(titleItems[4].title).performClick()
        rule.waitForIdle()
        rule.onNodeWithText("16S").assertExists()
        rule.onNodeWithText("100A").assertExists()
    }
}
