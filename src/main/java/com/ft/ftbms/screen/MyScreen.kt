package com.ft.ftbms.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ft.ftbms.AboutRoute
import com.ft.ftbms.LogRoute
import com.ft.ftbms.PrivacyRoute
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.Green700
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.ui.theme.Red200
import com.ft.ftbms.utils.defString
import kotlinx.coroutines.delay

/**
 * Renders the device info card, a tap-to-unlock debug list and a logout button. Device fields come
 * from flows on the model and are re-read on each emission. The tap counter, the pending toast and
 * the version name live only in remembered state of this composition.
 */
@Composable
fun MyScreen(
    model: BleViewModel,
    token: String?,
    logout: () -> Unit,
    onNav: ((Any) -> Unit)? = null
) {
    // The context is needed for the toasts and for reading this app's package version below.
    val context = LocalContext.current
    // collectAsState turns the model's flows into Compose state, so the card recomposes whenever
    // bms, stateWithStatus or initServer emits a new value.
    val bmsInfo by model.bms.collectAsState()
    val stateWithStatus by model.stateWithStatus.collectAsState()
    // Counts taps on the first list row. Five or more unlocks the debug view, and the
    // LaunchedEffect below returns the count to zero.
    var click by remember { mutableIntStateOf(0) }
    // Holds the countdown toast from the last tap, so createToast receives the previous one and
    // the release button can cancel it.
    var toast: Toast? by remember { mutableStateOf(null) }
    val initServer by model.initServer.collectAsState()
    // The initializer runs only when this screen enters composition, so the package manager is not
    // queried again on each recomposition.
    var versionName by remember { mutableStateOf(getAppVersionName(context)) }

    // Reset the tap counter a while after the debug mode was unlocked
    LaunchedEffect(click) {
        // The effect is keyed on click, so every tap while unlocked restarts it and its delay. A
        // tap 4 s after unlocking pushes the reset to 5 s after that tap.
        if (click >= 5) {
            delay(5000)
            click = 0
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        CardBar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            color = primaryColor
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(model.deviceName.toString())
                // The safe call hands null to bleStatusText when stateWithStatus is null. The icon
                // slot shows initServer as plain text.
                StateButton(bleStatusText(stateWithStatus?.state), icon = { Text(initServer.toString()) })
                HorizontalDivider(color = Color.Gray.copy(alpha = 0.3f))
                // Each info row gives its label 30% of the width. The value's fillMaxWidth(1f) is
                // measured after the label, so it takes what remains of the Row.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "产品型号",
                        modifier = Modifier.fillMaxWidth(0.3f),
                        style = MaterialTheme.typography.bodyMedium.copy(color = Green700)
                    )
                    Text(bmsInfo.prTypeName.defString(), modifier = Modifier.fillMaxWidth(1f))

                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "电池SN",
                        modifier = Modifier.fillMaxWidth(0.3f),
                        style = MaterialTheme.typography.bodyMedium.copy(color = Green700)
                    )
                    Text(bmsInfo.sn.defString(), modifier = Modifier.fillMaxWidth(1f))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "软件版本",
                        modifier = Modifier.fillMaxWidth(0.3f),
                        style = MaterialTheme.typography.bodyMedium.copy(color = Green700)
                    )
                    Text(bmsInfo.binVer.defString(), modifier = Modifier.fillMaxWidth(1f))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Boot版本",
                        modifier = Modifier.fillMaxWidth(0.3f),
                        style = MaterialTheme.typography.bodyMedium.copy(color = Green700)
                    )
                    Text(bmsInfo.bootVer.defString(), modifier = Modifier.fillMaxWidth(1f))
                }
            }
        }

        // Order matters here. The click handling and slot choices below test indexes 0 to 3, so
        // reordering or inserting entries changes which route a row opens.
        val navItems = listOf("App版本", "调试日志","隐私政策","关于我们",)

        CardBar {
            LazyColumn(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The item value is ignored; the title is read back through navItems[index].
                itemsIndexed(navItems) { index, _ ->
                    ListItem(
                        modifier = Modifier.clickable {
                            // Example: after the first tap click is 1, and the toast asks for 5 -
                            // 1 = 4 more taps. The fifth tap makes click 5, shows a toast and
                            // navigates to LogRoute. Further taps before the timed reset keep
                            // navigating.
                            if (index == 0) {
                                click++
                                if (click >= 5) {
                                    context.toast("进入调试日志")
                                    // onNav is optional. When it is null the tap still counts and
                                    // toasts but opens nothing.
                                    onNav?.invoke(LogRoute)
                                } else {
                                    // The trailing callback stores the toast it is given in state,
                                    // so the next tap passes it back in as the previous toast.
                                    createToast(
                                        context,
                                        "再点击${5 - click}次进入Debug",
                                        toast
                                    ) { t ->
                                        toast = t
                                    }
                                }
                            }
                            // The second row opens the same log route at once, with no tap count
                            // needed.
                            if (index == 1) {
                                context.toast("进入调试日志")
                                onNav?.invoke(LogRoute)
                            }
                            if (index == 2) {
                                onNav?.invoke(PrivacyRoute)
                            }
                            if (index == 3) {
                                onNav?.invoke(AboutRoute)
                            }
                        },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                        headlineContent = { Text(navItems[index]) },
                        tonalElevation = 1.dp,
                        shadowElevation =( if (click>=5&&index==0) 1 else 0).dp,
                        supportingContent = {
                            AnimatedVisibility(visible = index==0 && click>=5) {
                                Text("$versionName Debug")
                            }
                        },
                        leadingContent = (if (index == 0) {
                            {
                                // Row 0 always passes a lambda, so its leading slot exists but
                                // stays empty until unlocked. The other rows pass null and get no
                                // leading slot at all.
                                if (click >= 5) {
                                    Icon(
                                        Icons.Default.BugReport,
                                        contentDescription = "Arrow",
                                        tint = Color.Blue
                                    )
                                }
                            }
                        } else {
                            null
                        }),
                        trailingContent = (if (index == 0) {
                            {
                                // Row 0 shows the version name next to an arrow. The arrow is
                                // animated away once the count reaches five.
                                Row {
                                    Text(
                                        versionName,
                                        modifier = Modifier.align(Alignment.CenterVertically)
                                    )
                                    AnimatedVisibility(visible = click < 5) {
                                        Icon(
                                            Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                            contentDescription = "Arrow",
                                            modifier = Modifier.align(Alignment.CenterVertically)
                                        )
                                    }
                                }

                            }
                        } else {
                            null
                        })
                    )
                }
            }
            // The release button appears only while unlocked, that is, until the delayed reset
            // sets click back to 0.
            AnimatedVisibility(visible = click >= 5) {
                Box(modifier = Modifier.fillMaxWidth()) {
                    // Its click shows a new toast and then cancels only the stored countdown
                    // toast, not the one context.toast has just shown.
                    Button(
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxWidth()
                            .align(Alignment.BottomStart),
                        shape = RoundedCornerShape(10.dp),
                        onClick = {
                            context.toast("请输入密码")
                            toast?.cancel()
                        }) {
                        Text("点击进入Release模式")
                    }
                }
            }

        }


        // Logout is enabled only when token holds non-blank text; null or whitespace disables it.
        val isLogged = !token.isNullOrBlank()
        // When isLogged is false the disabled colors apply and logout is not called.
        Button(
            onClick = logout,
            shape = RoundedCornerShape(10.dp),
            enabled = isLogged,
            modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(
                containerColor = Red200, contentColor = Color.White,
                disabledContainerColor = Color.Gray.copy(0.2f),
                disabledContentColor = Color.White.copy(0.2f)
            )
        ) {
            Text("退出登录")
        }
    }
}

/**
 * Reads versionName of this app's own package with flags 0. A null versionName turns into the text
 * "null" through toString.
 */
private fun getAppVersionName(context: Context): String {
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
}
