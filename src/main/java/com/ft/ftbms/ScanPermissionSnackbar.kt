/*
 * Suspends until this permission-request snackbar is dismissed or its action tapped. It discards
 * the result.
 */
package com.ft.ftbms

import androidx.compose.material3.SnackbarHostState

suspend fun showScanPermissionSnackbar(snackBarHostState: SnackbarHostState) {
    snackBarHostState.showSnackbar(
        message = "为了精准扫描蓝牙设备，我们需要获取蓝牙扫描权限，同时请求位置定位权限将帮助我们提高扫描的准确性，是否授权？",
        actionLabel = "授权",
        withDismissAction = true
    )
}
