/*
 * Starts or stops the shared timer according to initServer. A true value passes all the states to
 * startTimer; a false value cancels any running timer.
 */
package com.ft.ftbms

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ft.ftbms.model.BleViewModel
import java.util.Timer
import kotlin.Lazy

fun timerEffect(
    initServer: State<Boolean>,
    timer: MutableState<Timer?>,
    timerDuration: MutableLongState,
    runFlag: MutableState<Boolean>,
    activity: MainActivity,
    refresh: MutableState<Boolean>,
    model: Lazy<BleViewModel>,
    loading: MutableState<Boolean>
) {

    if (initServer.value) {
        startTimer(
            timer,
            initServer,
            timerDuration,
            runFlag,
            activity,
            refresh,
            model,
            loading
        )
    } else {
        // A cancelled java.util.Timer cannot schedule again, so the reference is cleared after
        // cancelling; when it is already null, the cancel is skipped.
        timer.value?.cancel()
        timer.value = null
    }


}
