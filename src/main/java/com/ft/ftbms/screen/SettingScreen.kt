/*
 * Shows two settings switches built from the BMS state the model collects. A toggle only calls
 * writeSwitch with its register. The switch position always comes from bmsState, so a switch flips
 * only once a later reported state carries the new value.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ft.ftbms.model.BleViewModel

/**
 * 参数设置: each switch writes its register; the row follows the state the BMS reports back.
 */
@Composable
fun SettingScreen(model: BleViewModel) {
    val bmsState by model.bmsState.collectAsState()
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        CardBar(modifier = Modifier.fillMaxWidth()) {
            // The comparison is false for both 0 and null, so the switch shows off until a state
            // has been read. Register 0x000a is the one logsAnalysis reports as 设置自动休眠.
            SwitchBar(bmsState.auSleepEn == 1, "自动休眠") { writeSwitch(model, 0x000a, it) }
            SwitchBar(bmsState.keyWkEn == 1, "按键唤醒") { writeSwitch(model, 0x000b, it) }
        }
    }
}
