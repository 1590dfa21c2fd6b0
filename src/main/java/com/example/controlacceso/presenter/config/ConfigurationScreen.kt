/*
 * Shows the configuration held by ConfigViewModel as labeled rows in two sections, and lets the
 * user edit only the ipPort value. ConfigurationScreen collects the view model's configuration
 * flow and redraws on each new value. Tapping the ipPort row sets a local flag that composes
 * IpPortDialog. The dialog edits a local copy of the text and, on accept, hands it to
 * viewModel.updateIpPort. Any saved value shows up on screen only when the configuration flow
 * emits it again.
 */
package com.example.controlacceso.presenter.config

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.LinkButton
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import org.koin.androidx.compose.koinViewModel

@Composable
fun ConfigurationScreen(
    viewModel: ConfigViewModel = koinViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so the rows show the latest value
    // once the screen is visible again.
    val configs by viewModel.configuration.collectAsStateWithLifecycle()
    // Plain remember keeps the flag across recompositions but not across activity recreation, so a
    // rotation closes an open dialog.
    var showDialog by remember { mutableStateOf(false) }

    // The dialog leaves composition when the flag is false. Each reopening therefore seeds its
    // text field again from the current configs.ipPort.
    if (showDialog) {
        IpPortDialog(
            initial = configs.ipPort,
            onConfirm = viewModel::updateIpPort,
            onDismiss = { showDialog = false }
        )
    }

    Column(
        modifier = Modifier
            .padding(Dimens.PADDING_LARGE)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.action_config).uppercase(),
            modifier = Modifier.padding(bottom = Dimens.PADDING_SMALL),
            style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        // This is the only row given an onClick, so it is the only editable setting.
        ConfigRow(
            label = stringResource(R.string.tickantel_port),
            value = configs.ipPort,
            onClick = { showDialog = true }
        )
        ConfigRow(label = stringResource(R.string.device_id), value = configs.deviceId)

        // The tag row is hidden together with the user row whenever user is empty, even if tag
        // itself has a value.
        if (configs.user.isNotEmpty()) {
            ConfigRow(label = stringResource(R.string.configuration_activity_label_text), value = configs.tag)
            ConfigRow(label = stringResource(R.string.configuration_activity_user_text), value = configs.user)
        }

        Spacer(modifier = Modifier.height(Dimens.PADDING_LARGE))
        Text(
            text = stringResource(R.string.connection_mode).uppercase(),
            modifier = Modifier.padding(bottom = Dimens.PADDING_SMALL),
            style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.SemiBold)
        )

        ConfigRow(label = stringResource(R.string.connection_mode), value = configs.connection)

        // The sync time is passed as the format argument of quantity_seconds, so a logSyncTime of
        // 30 is inserted into that string as the number of seconds.
        ConfigRow(
            label = stringResource(id = R.string.connection_mode_logs),
            value = stringResource(id = R.string.quantity_seconds, configs.logSyncTime))
        ConfigRow(
            label = stringResource(id = R.string.connection_mode_access),
            value = stringResource(id = R.string.quantity_seconds, configs.accessSyncTime))
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IpPortDialog(
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // remember has no key, so if initial changes while the dialog is open, the field keeps the
    // text it was first seeded with.
    var value by remember { mutableStateOf(initial) }
    // Tapping outside the dialog or pressing back calls onDismiss only, so edits are dropped
    // without calling onConfirm.
    BasicAlertDialog(
        onDismissRequest = onDismiss
    ) {
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background),
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.tickantel_port),
                    style = MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp),
                    modifier = Modifier.padding(top = Dimens.PADDING_MEDIUM)
                )

                TextField(
                    value = value,
                    onValueChange = { value = it },
                    colors = Colors.inputTextColors().copy(unfocusedTextColor = Color.Black),
                    modifier = Modifier
                        .padding(Dimens.PADDING_MEDIUM)
                        .fillMaxWidth()
                )

                Row(
                    modifier = Modifier
                        .padding(start = Dimens.PADDING_SMALL, end = Dimens.PADDING_SMALL)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel has the same effect as an outside dismiss: the typed text is thrown
                    // away.
                    LinkButton(
                        stringResource(R.string.cancel).uppercase(),
                        { onDismiss() }
                    )

                    LinkButton(
                        stringResource(R.string.accept).uppercase(),
                        {
                            // onConfirm runs first so the text reaches updateIpPort before
                            // onDismiss clears showDialog and removes the dialog and its local
                            // state.
                            onConfirm(value)
                            onDismiss()
                        }
                    )
                }
            }
        }
    }
}
