package com.example.controlacceso.presenter.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.util.toDateFormat

@Composable
fun UserInfo(state: ScanResult){
    if(state is ScanResult.Success){
        // The row is shown only for a Success with a non-empty name; a document without a name is
        // never displayed.
        if (!state.access.nombreBeneficiario.isNullOrEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(LocalLayoutComposition.current.verticalSpacing)
                    .background(Colors.ACCESS_INFO_BACKGROUND),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The isNullOrEmpty check above ensures this value is not null.
                SizeableText(
                    text = state.access.nombreBeneficiario!!,
                    style = LocalLayoutComposition.current.usernameStyle(),
                    modifier = Modifier.padding(
                        horizontal = Dimens.PADDING_SMALL,
                        vertical = Dimens.PADDING_SMALLER
                    )
                )
                // A null document compares as false, so null and empty both skip the document
                // text.
                if (state.access.documentoBeneficiario?.isNotEmpty() == true)
                    SizeableText(
                        text = state.access.documentoBeneficiario!!,
                        style = LocalLayoutComposition.current.userdocStyle(),
                        modifier = Modifier.padding(horizontal = Dimens.PADDING_SMALL)
                    )
            }
        }
    }
}

/** Barcode scan button for the Home scene, shown only when the camera is enabled. Resizeable using [modifier]. */
@Composable
fun ScanButton(
    onResult: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // stringResource is composable and cannot be called inside onClick, so the prompt is resolved
    // here during composition.
    val prompt = stringResource(id = R.string.how_to_scan)
    val scanLauncher = rememberScanResult(onResult)

    // With the camera disabled nothing is emitted, so the modifier's size takes no space.
    if (LocalConfigComposition.current.useCamera)
        Button(
            onClick = { scanLauncher.launch(buildScanOptions(prompt)) },
            modifier = modifier
                .fillMaxWidth(),
            shape = RectangleShape
        ){
            Text(stringResource(R.string.scan_button), style = LocalLayoutComposition.current.buttonLabelStyle())
        }
}

/** Label displaying the last sync time, or the app name when there has been no sync. */
@Composable
fun SyncInfo(
    time: Long
) = SizeableText(
    text = if (time > 0L) {
        // The pattern has one space, so the split yields exactly two parts: date first, time last.
        val dateFormatted = time.toDateFormat("dd/MM/yyyy HH:mm")
            .split(" ")
        stringResource(R.string.last_sync_time, dateFormatted.first(), dateFormatted.last())
    } else {
        // A time of zero or less means no sync has happened.
        stringResource(id = R.string.app_name)
    },
    style = LocalLayoutComposition.current.syncLabelStyle(),
    modifier = Modifier.fillMaxWidth(),
    textAlign = TextAlign.Center
)
