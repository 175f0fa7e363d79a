/*
 * Shows an SMS verification login form and runs the two network calls behind it. The phone and
 * code fields write into remembered state. The button inside the code field posts the phone number
 * to sendMsgPost and starts a resend countdown. The main button posts the phone and code to
 * checkPost. Both requests run in the composition's coroutine scope, decode the reply as ApiData,
 * and turn a non-200 code or a thrown exception into a long toast. Only a 200 reply to the check
 * call reaches the caller, through onDone, and nothing makes the user request a code before
 * pressing login.
 */
package com.ft.ftbms.screen

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ft.ftbms.ui.theme.login_logo
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.utils.ApiData
import com.ft.ftbms.utils.checkPost
import com.ft.ftbms.utils.httpClient
import com.ft.ftbms.utils.sendMsgPost
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller receives the msg field of a successful check reply as the user token; this screen
 * does not keep it.
 */
@Composable
fun LoginScreen(
    onDone: (userToken: String) -> Unit
) {
    // Held with remember, so the typed text survives recomposition but not a configuration change.
    val phone = remember { mutableStateOf("") }
    val checkCode = remember { mutableStateOf("") }
    // Only read here, as the value copied into secondsLeft on each send, so every countdown starts
    // at 120 seconds.
    val cooldown = remember { mutableIntStateOf(120) }
    // A value of 0 means no countdown is running; it is one of the two conditions that enable the
    // send button.
    val secondsLeft = remember { mutableIntStateOf(0) }
    // Coroutines started from this scope are cancelled when LoginScreen leaves the composition,
    // which also cancels any request still in flight.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Counts the resend cooldown down by one each second
    LaunchedEffect(secondsLeft.intValue) {
        // Changing secondsLeft restarts this effect, so each decrement schedules the next tick. At
        // 0 it runs once more, finds nothing to do and stays idle until a new cooldown is set.
        delay(1000)
        // The guard stops the final run of the effect, which happens at 0, from pushing the
        // counter below zero.
        if (secondsLeft.intValue > 0) {
            secondsLeft.intValue -= 1
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 30.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(login_logo),
                contentDescription = "",
                modifier = Modifier.width(98.dp),
                contentScale = ContentScale.FillWidth
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "短信验证登录",
                style = MaterialTheme.typography.titleSmall.copy(
                    color = Color.White,
                    fontSize = 21.sp
                )
            )
            // The input is not filtered, so any characters are accepted; only the length check on
            // the send button limits it.
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(text = "请输入手机号") },
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(32.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color(0xFF999999),
                    unfocusedBorderColor = Color(0xFF858585),
                    focusedPlaceholderColor = Color(0xFF999999),
                    unfocusedPlaceholderColor = Color(0xFF999999),
                ),
            )

            // The send button is enabled only when no countdown is running and the phone text has
            // exactly 11 characters. A 10-character entry leaves it disabled, and so does an
            // 11-character entry while secondsLeft is 37.
            OutlinedTextField(
                value = checkCode.value,
                onValueChange = { checkCode.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(text = "请输入验证码") },
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                trailingIcon = {
                    TextButton(
                        onClick = {
                            secondsLeft.intValue = cooldown.intValue
                            scope.launch {
                                // secondsLeft was set before this launch, so the button disables
                                // at once and stays disabled for the full cooldown whether or not
                                // this request succeeds.
                                runCatching {
                                    val response = httpClient.post(sendMsgPost) {
                                        contentType(ContentType.Application.Json)
                                        setBody(
                                            mapOf(
                                                "phone" to phone.value,
                                            )
                                        )
                                    }
                                    // Decoding the reply can throw if it does not fit ApiData;
                                    // that lands in onFailure, just like a network error.
                                    val data = response.body<ApiData>()
                                    Log.i("WH", "${data}")
                                    data
                                }.onSuccess { result ->
                                    if (result.code != 200) {
                                        // A non-200 reply shows the server's own msg. A 200 reply
                                        // shows nothing, and the running countdown is the only
                                        // sign that the send worked.
                                        Toast.makeText(
                                            context, "${result.msg}", Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }.onFailure {
                                    // Every exception caught by runCatching ends here with the
                                    // same generic retry message, so the cause shows only in the
                                    // exception object.
                                    Toast.makeText(
                                        context, "请求失败,请重试!", Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        },
                        enabled = secondsLeft.intValue == 0 && phone.value.length == 11,
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = primaryColor,
                            disabledContentColor = Color(0xFFCCCCCC)
                        )
                    ) {
                        // Right after a tap the label reads "120 s", drops by one each second to
                        // "1 s", then switches back to the request text when the counter reaches
                        // 0.
                        Text(text = if (secondsLeft.intValue == 0) "获取验证码" else "${secondsLeft.intValue} s")
                    }
                },
                shape = RoundedCornerShape(32.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color(0xFF999999),
                    unfocusedBorderColor = Color(0xFF858585),
                    focusedPlaceholderColor = Color(0xFF999999),
                    unfocusedPlaceholderColor = Color(0xFF999999),
                ),
            )
            // This button has no enabled condition, so it can post an empty phone or code; the
            // server reply decides the outcome.
            Button(
                onClick = {
                    scope.launch {
                        runCatching {
                            // Sends both current field values as a JSON object, read when the
                            // coroutine runs, not when the button was drawn.
                            val response = httpClient.post(checkPost) {
                                contentType(ContentType.Application.Json)
                                setBody(
                                    mapOf(
                                        "phone" to phone.value,
                                        "code" to checkCode.value
                                    ),
                                )
                            }
                            // The decoded ApiData is the result of the runCatching block; a
                            // decoding exception skips onSuccess.
                            response.body<ApiData>()
                        }.onSuccess { result ->
                            Log.i("WH", "${result}")
                            // Any non-200 code shows the fixed wrong-code message, even when the
                            // server's msg gives another reason.
                            if (result.code != 200) {
                                Toast.makeText(
                                    context, "验证码不正确", Toast.LENGTH_LONG
                                ).show()
                            } else {
                                // msg is passed through a string template, so a null msg would
                                // reach onDone as the text "null".
                                onDone("${result.msg}")
                            }
                        }.onFailure {
                            // Network and decoding errors both show the generic retry message, and
                            // the user stays on this screen.
                            Toast.makeText(
                                context, "请求失败,请重试!", Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                colors = ButtonDefaults.buttonColors(
                    contentColor = Color.Black
                ),
            ) {
                Text(text = "登录")
            }
        }
    }
}
