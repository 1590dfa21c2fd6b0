package com.example.controlacceso.presenter.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.hyperlinkStyle
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

/**
 * The ColumnScope receiver is needed for align.
 */
@Composable
fun ColumnScope.ManualEntryButton(onClick: () -> Unit) {
    // The tapped character offset is ignored, so a tap anywhere on the text triggers onClick.
    ClickableText(
        text = hyperlinkStyle(
            stringResource(R.string.manual_code_input),
            Dimens.MANUAL_ENTRY_TEXT_SIZE
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.PADDING_SMALL)
            .align(Alignment.Start),
        style = MaterialTheme.typography.displayMedium,
        onClick = { onClick() }
    )
}

@Composable
fun ManualEntryDialog(onEntry: (String) -> Unit) {
    // Kept across recompositions but lost when the dialog leaves composition, so each opening
    // starts empty.
    var ticket by remember { mutableStateOf("") }

    // Back press, outside tap and Cancel all report an empty string, so the caller cannot tell a
    // cancel from an empty accepted entry. Accept passes the text untrimmed, and it may be empty.
    AlertDialog(
        onDismissRequest = { onEntry("") },
        confirmButton = {
            TextButton(onClick = { onEntry(ticket) }) {
                Text(stringResource(R.string.accept))
            }
        },
        dismissButton = {
            TextButton(onClick = { onEntry("") }) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = { Text(stringResource(R.string.manual_code_input) + ":") },
        text = {
            TextField(
                value = ticket,
                onValueChange = { ticket = it },
                colors = Colors.inputTextColors()
            )
        },
        containerColor = Colors.ALERT_DIALOG_BACKGROUND
    )
}
