package com.ft.ftbms.screen

import android.content.Context
import android.widget.Toast

fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

/**
 * Cancels the toast it is handed and shows a new one, handing that back through onCreated.
 */
fun createToast(context: Context, text: String, toast: Toast?, onCreated: (Toast) -> Unit) {
    toast?.cancel()
    Toast.makeText(context, text, Toast.LENGTH_SHORT).also { it.show(); onCreated(it) }
}
