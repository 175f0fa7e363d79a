/*
 * Builds the detail lines of one product from a ProductMeta. Each field is paired with its Chinese
 * label in a fixed order, and Boolean flags are turned into text first. The pairs are then drawn
 * as LabelValueItem rows in a full-width column.
 */
package com.ft.ftbms.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ft.ftbms.ProductMeta
import com.ft.ftbms.screen.LabelValueItem

/**
 * The expanded part of a ProductMetaRow: one line for each field the model sets; blank texts are
 * left out, and flags read 支持 / 不支持.
 */
@Composable
fun productMetaRowDetail(type: Int, meta: ProductMeta) {
    // Maps true to 支持, false to 不支持 and null to null, so an unset flag is dropped like a blank
    // text.
    fun Boolean?.supported() = this?.let { if (it) "支持" else "不支持" }
    // The list order is the display order. Each value is a string, or null.
    val rows = listOf(
        "串数" to meta.series,
        "持续电流" to meta.uncharge,
        "峰值电流" to meta.maxcharge,
        "CAN通讯" to meta.canBus.supported(),
        "蓝牙" to meta.bluetooth.supported(),
        "一线通" to meta.oneWire.supported(),
        "RS485" to meta.rs485.supported(),
        "固件升级" to meta.firmUpdate.supported(),
        "CAN地址数" to meta.canBusAddrNum,
        "通讯方式" to meta.communicate,
        "均衡电流" to meta.btDectectiveRange,
        "GPS上报" to meta.gpsUpload.supported(),
        "短路保护" to meta.circuitProtect.supported(),
        "供电方式" to meta.app,
        "尺寸" to meta.size,
        "备注" to meta.comment,
    )
    Column(modifier = Modifier.fillMaxWidth()) {
        // isNullOrBlank drops null, empty and whitespace-only values, so a meta with only 串数 set
        // shows one line.
        rows.forEach { (label, value) ->
            if (!value.isNullOrBlank()) LabelValueItem(label, value)
        }
    }
}
