package com.ft.ftbms

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The first-run agreement text. Opening the policy sets agree, which enables the agree button.
 */
@Composable
fun AgreeText(activity: MainActivity, agree: MutableState<Boolean>) {
    Column {
        Text("使用本应用前，请阅读《隐私政策》。本应用需要蓝牙、定位和相机权限，用于扫描并连接您的电池设备。")
        TextButton(onClick = {
            webLink(activity)
            agree.value = true
        }) {
            Text("阅读《隐私政策》")
        }
    }
}

/**
 * Declining closes the app; the agreement is asked again at the next start.
 */
@Composable
fun AgreeDismissButton(activity: MainActivity, isAgree: MutableState<Boolean>) {
    TextButton(onClick = { activity.finish() }) {
        Text("不同意")
    }
}

@Composable
fun agreeButtonContent() {
    Text("同意")
}
