/*
 * Shows a fixed web page in an embedded WebView, placed inside a CardBar within a padded,
 * full-width column.
 */
package com.ft.ftbms.screen

import android.webkit.WebView

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun PrivacyScreen() {
    // The value is remembered across recompositions, but the factory below reads it only when the
    // WebView is first created.
    val urlState = remember { mutableStateOf("https://www.vendor.example/policy.html") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        CardBar(Modifier.fillMaxWidth()) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // No update block is given, so the page is requested once per created
                        // view, and JavaScript is switched on right after that request.
                        loadUrl(urlState.value)

                        settings.javaScriptEnabled = true
                    }
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
