/*
 * Renders a medium-size label with one of two prompts: turn the charge and discharge circuit off
 * when dsgOn equals 1, or turn it on otherwise.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.ft.ftbms.utils.BmsState

class DsgOnLabel(val bmsState: State<BmsState>) : @Composable (RowScope) -> Unit {
    /**
     * takeIf keeps dsgOn only when it is 1, so null, 0 or any other value all produce the 开启 text.
     */
    @Composable
    override fun invoke(rowScope: RowScope) = Text(
        ((bmsState.value.dsgOn?.takeIf { it == 1 } != null).let { dsgOnIsCloseAble ->
            (if (dsgOnIsCloseAble) "关闭" else "开启") + "充、放电回路"
        }),
        style = MaterialTheme.typography.labelMedium
    )
}
