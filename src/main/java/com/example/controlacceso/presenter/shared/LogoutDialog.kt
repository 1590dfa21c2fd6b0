/*
 * Asks for confirmation before logging out and reports the answer through a single callback.
 * Tapping outside the dialog or pressing back goes through onDismissRequest and counts as false,
 * the same as Cancel, so the caller gets an answer for every way the dialog can close.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.style.Colors

/**
 * Asks before logging out; onResult gets true only for Accept.
 */
@Composable
fun LogoutDialog(onResult: (Boolean) -> Unit) {
    AlertDialog(
        onDismissRequest = { onResult(false) },
        confirmButton = {
            TextButton(onClick = { onResult(true) }) { Text(stringResource(R.string.accept)) }
        },
        dismissButton = {
            TextButton(onClick = { onResult(false) }) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.menu_logout)) },
        text = { Text(stringResource(R.string.logout_question)) },
        containerColor = Colors.ALERT_DIALOG_BACKGROUND
    )
}
