/*
 * Draws a 72 dp button image that switches between the closeBtn and openBtn drawables and overlays
 * a progress spinner while input is disabled. All three states are only read, never written here,
 * so the view recomposes whenever their owner changes them. The closed look needs both toggleDsg
 * and toggleCharge true; any other mix shows the open look.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ft.ftbms.ui.theme.closeBtn
import com.ft.ftbms.ui.theme.openBtn
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.ui.theme.Red500

@Composable
fun MainScreenBoxContent(
    toggleDsg: MutableState<Boolean>,
    toggleCharge: MutableState<Boolean>,
    enabled: MutableState<Boolean>
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center,
        content = {
            Image(
                painter = painterResource(
                    id = if (toggleDsg.value && toggleCharge.value)
                        closeBtn
                    else
                        openBtn
                ),
                contentDescription = "close",
                modifier = Modifier
                    .size(72.dp),
                contentScale = ContentScale.None
            )

            if (!enabled.value) {
                // Shown only while enabled is false; it has the same 72 dp size as the image, so
                // the Box centers the ring exactly over it.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(72.dp),
                    color = if (toggleDsg.value && toggleCharge.value) {
                        // Red500 goes with the closeBtn case, when both toggles are true.
                        Red500
                    } else {
                        // For example, toggleDsg true and toggleCharge false gives primaryColor
                        // and openBtn.
                        primaryColor
                    }
                )
            }
        }
    )
}
