/*
 * Shows a Material 3 button that is enabled only while agreeDelegate is true; a click sets
 * isAgreeDelegate to true and then passes the stored preferences editor to agree.
 */
package com.ft.ftbms

import android.content.SharedPreferences
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class AgreeButton(
    private val isAgreeDelegate: MutableState<Boolean>,
    private val prefEdit: SharedPreferences.Editor,
    private val agreeDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = { isAgreeDelegate.value = true; agree(prefEdit) },
            enabled = agreeDelegate.value,
            content = { agreeButtonContent() }

        )
    }
}
