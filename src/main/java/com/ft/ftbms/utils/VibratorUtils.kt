/*
 * Plays either a one-shot vibration at default amplitude, 100 ms unless given, or a
 * timing/amplitude waveform that plays once because its repeat index is -1.
 */
package com.ft.ftbms.utils

import android.os.VibrationEffect
import android.os.Vibrator

object VibratorUtils {
    fun vibrate(vibrator: Vibrator, ms: Long = 100) {
        vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun vibrate(vibrator: Vibrator, ms: LongArray, amplitudes: IntArray) {
        vibrator.vibrate(VibrationEffect.createWaveform(ms, amplitudes, -1))
    }
}
