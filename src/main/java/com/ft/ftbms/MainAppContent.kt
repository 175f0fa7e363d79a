package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.AppTheme
import kotlin.Lazy

/**
 * 主应用程序内容
 */
class MainAppContent(
    private val model:Lazy<BleViewModel>,
    private val pref: SharedPreferences,
    private val activity:MainActivity,
    private val bluetoothAdapter:BluetoothAdapter,
    private val sharedPreferences:SharedPreferences,
    private val prefEdit:SharedPreferences.Editor
) {
    /**
     * Called as a composable; wraps OnCreateContent in AppTheme so every screen below reads
     * the theme's colours and typography.
     */
    @Composable
    operator fun invoke() {
        AppTheme {
            OnCreateContent(model, pref, activity, bluetoothAdapter ,sharedPreferences, prefEdit, ::setting)()
        }
    }
}
