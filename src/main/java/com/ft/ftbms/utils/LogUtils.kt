/*
 * Wraps Android Log so a message is written only when its flag is true; i defaults the flag to
 * false and e to true, so e logs unless told otherwise.
 */
package com.ft.ftbms.utils

import android.util.Log

object LogUtils {
    fun i(tag: String = "WH", msg: String, output: Boolean = false) = info(tag, msg, output)

    fun info(tag: String = "WH", msg: String = "", always: Boolean = false) {
        if (!always) return

        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String, output: Boolean = true) = error(tag, msg, output)

    fun error(tag: String = "WH", msg: String = "", always: Boolean = false) {
        if (!always) return

        Log.e(tag, msg)
    }
}
