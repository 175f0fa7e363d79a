/*
 * Draws each permission snackbar the host shows. Its text button first resolves the snackbar as
 * performed and then starts the multiple-permission request again with the same array, so the user
 * is asked again each time it is tapped. The close icon only dismisses the snackbar.
 */
package com.ft.ftbms

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Shows the permission snackbar; its action asks for the permissions again.
 */
@Composable
fun MainSnackbarHost(
    snackBarHostState: SnackbarHostState,
    launcherForActivityResult: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    permissions: Array<String>
) {
    // The lambda runs for the snackbar currently shown. data is that snackbar's handle, so
    // performAction and dismiss decide the result that showSnackbar returns to its caller.
    SnackbarHost(snackBarHostState) { data ->
        Snackbar(
            action = {
                TextButton(onClick = {
                    data.performAction()
                    launcherForActivityResult.launch(permissions)
                }) {
                    // The button's label is drawn by SnackbarActionContent, which is given this
                    // snackbar's data.
                    with(SnackbarActionContent(data)) { invoke() }
                }
            },
            dismissAction = {
                IconButton(onClick = { data.dismiss() }) { Icon(Icons.Default.Close, "关闭") }
            }
        ) {
            // The body is the message passed to showSnackbar.
            Text(data.visuals.message)
        }
    }
}
