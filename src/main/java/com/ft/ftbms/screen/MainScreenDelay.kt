/*
 * Waits 5000 ms, then sets enabled to true; cancellation during the wait leaves it unchanged.
 */
package com.ft.ftbms.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun mainScreenDelay(enabled: MutableState<Boolean>) {
    delay(5000)
    enabled.value = true
}
