/*
 * Builds the home scanning screen in Compose from three stacked sections: mode tabs with a status
 * row on top, the last scan's access details or error in the middle, and holder data, a camera
 * scan button and the last sync time at the bottom. HomeScreen collects the view model's scan
 * result, entry count, sync time and selected spectacle as lifecycle-aware state and passes plain
 * values down to stateless composables. Codes typed in the manual dialog and codes from the
 * scanner both go through validateCode, which sends non-empty codes to checkCode together with the
 * reading mode held locally in HomeScreen. Layout values come from LocalLayoutComposition, and
 * feature flags come from LocalConfigComposition.
 */
package com.example.controlacceso.presenter.home

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.shared.hyperlinkStyle
import com.example.controlacceso.presenter.shared.vertical
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.util.DD_MM_YYYY_HH_MM
import com.example.controlacceso.util.toDateFormat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import org.koin.androidx.compose.koinViewModel

/**
 * Weights for the top, middle and bottom columns. They are relative, so 0.31 + 0.47 + 0.25 = 1.03,
 * and each section gets its share of that sum; the middle one, for example, gets 0.47 / 1.03, or
 * about 46% of the height.
 */
private const val SECTION_SIZE_LARGE = 0.47f
private const val SECTION_SIZE_MEDIUM = 0.31f
private const val SECTION_SIZE_SMALL = 0.25f
/**
 * Degrees passed to rotate for the row and seat labels in AccessCounterColumn, a three-quarter
 * turn.
 */
private const val TEXT_ROTATION = 270f

@Composable
fun HomeScreen(
    viewModel: ScanViewModel = koinViewModel(),
    readModeChanged: (ReadingMode) -> Unit,
) {
    // The scan result drives three places at once: the status colour and icon, the middle content
    // and the holder row. All of them redraw from this single state.
    val scanState = viewModel.stateFlow().collectAsStateWithLifecycle()
    // The mode is kept only in this composition and starts at INGRESO whenever HomeScreen enters
    // composition. It is not read back from the view model, so the caller learns of changes only
    // through readModeChanged.
    val readingMode = remember { mutableStateOf(ReadingMode.INGRESO) }
    // The initial values 0, 0L and "" are shown until the flows emit. A sync time of 0 makes
    // SyncInfo show the app name, and an empty spectacle name makes AccessInfo fall back to the
    // name stored with the access.
    val entries = viewModel.entriesQty.collectAsStateWithLifecycle(0)
    val isManualEntry = remember { mutableStateOf(false) }
    val syncTime = viewModel.syncTime.collectAsStateWithLifecycle(0L)
    val spectacleName = viewModel.selectedSpectacle.collectAsStateWithLifecycle("")

    // The dialog stays composed while the flag is true. Its callback clears the flag first, so the
    // dialog closes on accept and on cancel alike, and only then validates the text.
    if (isManualEntry.value) {
        ManualEntryDialog {
            isManualEntry.value = false
            validateCode(viewModel, readingMode, it)

        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.weight(SECTION_SIZE_MEDIUM)) {
            // A tab click reports the mode to the caller before updating the local state. Both
            // steps run even when the clicked tab is already selected.
            ModeSelectionTab(readingMode.value,
                allowsEntry = LocalConfigComposition.current.allowEntry) {
                readModeChanged(it)
                readingMode.value = it
            }

            // The status box and the counter both take weight 5, so they split the row width
            // equally after the spacer.
            Row(
                modifier = Modifier
                    .weight(Dimens.FULL_WEIGHT_RATIO)
                    .padding(LocalLayoutComposition.current.statusRowPadding),
                Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ReadStatus(
                    scanState.value,
                    modifier = Modifier
                        .weight(5f)
                        .fillMaxHeight()
                )
                // A Spacer with only padding has no size of its own, so the gap between the two
                // boxes is twice statusRowDividerPadding.
                Spacer(modifier = Modifier.padding(LocalLayoutComposition.current.statusRowDividerPadding))
                EntriesCounter(
                    entries.value,
                    modifier = Modifier
                        .weight(5f)
                        .fillMaxHeight()
                )
            }

        }
        Column(
            modifier = Modifier
                .weight(SECTION_SIZE_LARGE)
                .padding(LocalLayoutComposition.current.windowPadding)
        ) {
            // The crossfade is keyed on the ScanResult value, so a new Success with a different
            // access fades too. Any state other than Success or Error, such as None, shows the
            // placeholder view.
            Crossfade(targetState = scanState.value) { res ->
                when (res) {
                    is ScanResult.Success -> AccessInfo(
                        spectacleName.value,
                        res.access,
                        Modifier.fillMaxWidth()
                    )

                    is ScanResult.Error -> ErrorInfo(res.message, res.description, Modifier.fillMaxWidth())

                    else -> EmptyInfo(spectacleName.value)
                }
            }
            // The button is a ColumnScope extension so that it can align itself to the start of
            // this column.
            ManualEntryButton { isManualEntry.value = true }

        }

        Column(
            modifier = Modifier
                .weight(SECTION_SIZE_SMALL)
                .padding(LocalLayoutComposition.current.windowPadding),
            verticalArrangement = Arrangement.Bottom
        ) {
            // UserInfo draws nothing unless the state is Success and the access has a holder name.
            UserInfo(scanState.value)
            ScanButton({
                validateCode(viewModel, readingMode, it)
            })
            SyncInfo(syncTime.value)

        }
    }
}

/**
 * An empty code (a cancelled dialog or scan) is ignored; any other is checked in the current mode.
 */
private fun validateCode(viewModel: ScanViewModel, readingMode: MutableState<ReadingMode>, code: String) {
    if (code.isNotEmpty()) viewModel.checkCode(code, readingMode.value)
}

@Composable
fun ModeSelectionTab(
    readingMode: ReadingMode,
    allowsEntry: Boolean,
    modifier: Modifier = Modifier,
    onSelected: (ReadingMode) -> Unit
) {
    // INGRESO is the first tab, every other mode maps to the second one
    fun tabIndex(): Int = if (readingMode == ReadingMode.INGRESO) 0 else 1

    // The empty divider lambda removes the row's default bottom line. The indicator slides to the
    // selected tab's measured position, and the size check skips drawing it while positions are
    // missing.
    TabRow(
        selectedTabIndex = tabIndex(),
        modifier = modifier,
        containerColor = Colors.TAB_BACKGROUND_COLOR,
        indicator = { tabPositions ->
            // Ensure the index is valid before accessing tabPositions
            if (tabIndex() < tabPositions.size) {
                with(TabRowDefaults) {
                    SecondaryIndicator(
                        Modifier.tabIndicatorOffset(tabPositions[tabIndex()]),
                        color = Colors.Accent
                    )
                }
            }
        },
        divider = {
        }
    ) {
        // The "Platea" tab selects INGRESO. Clicking the second tab always sends SALIDA_TEMPORAL,
        // and allowsEntry changes only its label.
        Tab(
            selected = readingMode == ReadingMode.INGRESO,
            onClick = { onSelected(ReadingMode.INGRESO) },
            text = { Text("Platea") }
        )
        // Exit only when allowsEntry is false; the label follows the same flag.
        Tab(
            selected = readingMode == ReadingMode.SALIDA_TEMPORAL,
            onClick = { onSelected(ReadingMode.SALIDA_TEMPORAL) },
            text = { Text(if (allowsEntry) "Entrada / Salida Temp" else "Salida Temporal") }
        )
    }
}

@Composable
fun ReadStatus(status: ScanResult, modifier: Modifier = Modifier) {

    // The background colour animates whenever the status changes category: error, success or the
    // neutral colour for any other state.
    val statusColor by animateColorAsState(
        when (status) {
            is ScanResult.Error -> Colors.READ_STATUS_ERROR
            is ScanResult.Success -> Colors.READ_STATUS_SUCCESS
            else -> Colors.READ_STATUS_NONE
        }
    )

    // Icon shown for the last read: ok on success, error otherwise
    fun getStatusIcon() =
        if (status is ScanResult.Success) R.drawable.read_ok else R.drawable.read_error

    val layoutDesign = LocalLayoutComposition.current

    Box(
        modifier = modifier
            .background(statusColor)
            .padding(layoutDesign.statusIconPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // The icon fades in for any status other than None. On a return to None it fades out while
        // the background animates to neutral.
        AnimatedVisibility(visible = status !is ScanResult.None) {
            Icon(
                painter = painterResource(getStatusIcon()),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                tint = Colors.ICON_TINT
            )
        }
    }
}

@Composable
fun EntriesCounter(entries: Int, modifier: Modifier = Modifier) {
    // The count is shown as a plain decimal number, light text on a dark box.
    Box(
        modifier = modifier
            .background(Colors.TEXT_COLOR_DARK)
            .padding(Dimens.PADDING_SMALL),
        contentAlignment = Alignment.Center
    ) {
        SizeableText(
            text = entries.toString(),
            style = MaterialTheme.typography.titleLarge.copy(fontSize = Dimens.ENTRIES_COUNTER_QUANTITY_SIZE),
            color = Colors.TEXT_COLOR_LIGHT
        )
    }
}

@Composable
fun EmptyInfo(
    spectacleName: String
) {
    // A null access sends every field to its placeholder: "-" for the sector and for the spectacle
    // when no name is given, and "00" for row and seat.
    AccessInfo(
        spectacleName ,
        null
    )
}
@Composable
fun AccessInfo(
    spectacleName: String,
    access: Access?,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        // Falls back to the spectacle name stored with the access when none is given
        val name = if(spectacleName.isNotEmpty()){
            spectacleName
        }else{
            // For example, with spectacleName "" and an access whose espectaculo.nombre is "X",
            // the title is "X". If any link in that chain is null, the title is "-".
            access?.enablementControl?.espectaculo?.nombre ?: "-"
        }
        SpectacleInfo(
            name,
            Modifier.padding(LocalLayoutComposition.current.verticalSpacing)
        )
        AccessInfoTitle(
            access?.nombreSector ?: "-"
        )
        // Each AccessCounterColumn takes weight 1 inside this row, so row and seat split the width
        // evenly.
        Row(
            modifier = Modifier
                .background(Colors.ACCESS_INFO_BACKGROUND)
                .padding(horizontal = Dimens.PADDING_MEDIUM, vertical = Dimens.PADDING_SMALL),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        )
        {
            AccessCounterColumn(
                stringResource(id = R.string.StrFila),
                access?.fila ?: "00"
            )
            AccessCounterColumn(
                stringResource(id = R.string.StrAsiento),
                access?.asiento ?: "00"
            )
        }
    }
}

/**
 * Information box that displays the spectacle name
 */
@Composable
fun SpectacleInfo(name: String, modifier: Modifier = Modifier) {
    // The padding is applied after the background, so the coloured area includes the title
    // padding.
    Box(
        modifier = modifier
            .background(Colors.ACCESS_INFO_BACKGROUND)
            .padding(LocalLayoutComposition.current.titlePadding),
        contentAlignment = Alignment.TopStart
    ) {
        SizeableText(
            text = name,
            style = LocalLayoutComposition.current.titleStyle(),
            modifier = Modifier.fillMaxWidth(),
            color = Colors.TEXT_COLOR_DARK
        )
    }
}

/**
 * Title bar of the access information
 */
@Composable
fun AccessInfoTitle(title: String) {
    // The modifier order paints the accent background across the full width first, then pads the
    // text inside it.
    SizeableText(
        text = title,
        style = LocalLayoutComposition.current.titleStyle(),
        modifier = Modifier
            .background(Colors.Accent)
            .fillMaxWidth()
            .padding(LocalLayoutComposition.current.titlePadding),
        color = Colors.TEXT_COLOR_LIGHT
    )
}

@Composable
fun RowScope.AccessCounterColumn(
    title: String,
    count: String,
) {
    // Weight 1 is resolved against the caller's Row through the RowScope receiver.
    Row(modifier = Modifier.weight(1F), verticalAlignment = Alignment.CenterVertically) {
        // Title is laid out vertically and rotated to read bottom-up beside the count
        SizeableText(
            text = title.uppercase(),
            style = LocalLayoutComposition.current.accessLabelStyle(),
            modifier = Modifier.vertical().rotate(TEXT_ROTATION)
                .padding(bottom = Dimens.PADDING_MEDIUM),
            color = Colors.TEXT_COLOR_DARK,
        )
        SizeableText(
            text = count,
            style = LocalLayoutComposition.current.accessCounterStyle(),
            color = Colors.TEXT_COLOR_DARK,
        )
    }
}

@Composable
fun ErrorInfo(message: String, description: String, modifier: Modifier = Modifier) {
    // Long descriptions are cut to two lines so that the error block keeps its height.
    val maxDescriptionLines = 2

    Column(
        modifier = modifier.background(Colors.Error),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message has no bottom padding; the description's own padding supplies the gap
        // between the two texts.
        SizeableText(
            text = message,
            style = LocalLayoutComposition.current.errorTitleStyle(),
            color = Colors.TEXT_COLOR_LIGHT,
            modifier = Modifier.padding(
                start = Dimens.PADDING_MEDIUM,
                top = Dimens.PADDING_MEDIUM,
                end = Dimens.PADDING_MEDIUM
            ),
        )
        SizeableText(
            text = description,
            style = LocalLayoutComposition.current.errorDescriptionStyle(),
            color = Colors.TEXT_COLOR_LIGHT,
            textAlign = TextAlign.Center,
            maxLines = maxDescriptionLines,
            modifier = Modifier.padding(Dimens.PADDING_MEDIUM),
        )
    }
}

@Composable
fun ColumnScope.ManualEntryButton(onClick: () -> Unit) {
    // onClick receives a character offset, which is ignored here, so a tap anywhere on the text
    // opens the dialog.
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
    // The typed text starts empty each time the dialog is shown, because HomeScreen removes the
    // dialog from composition when it closes.
    var ticket by remember { mutableStateOf("") }

    // A dismiss (tapping outside or pressing back) and Cancel both report "", which validateCode
    // drops. Accept reports the text as typed, without trimming, so a text of only spaces is not
    // empty and is sent on.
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

@Composable
fun UserInfo(state: ScanResult){
    if(state is ScanResult.Success){
        if (!state.access.nombreBeneficiario.isNullOrEmpty()) {
            // Padding comes before background, so the spacing around the row stays uncoloured and
            // only the inner area gets the background.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(LocalLayoutComposition.current.verticalSpacing)
                    .background(Colors.ACCESS_INFO_BACKGROUND),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                SizeableText(
                    text = state.access.nombreBeneficiario!!,
                    style = LocalLayoutComposition.current.usernameStyle(),
                    modifier = Modifier.padding(
                        horizontal = Dimens.PADDING_SMALL,
                        vertical = Dimens.PADDING_SMALLER
                    )
                )
                // The document is drawn only when it is present and non-empty. SpaceBetween pushes
                // it to the right end, opposite the name.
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
    // The prompt is read here because stringResource works only during composition, not inside the
    // click lambda.
    val prompt = stringResource(id = R.string.how_to_scan)
    // The launcher is registered even when useCamera is false and the button is hidden.
    val scanLauncher = rememberScanResult(onResult)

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
        // The formatted text is split on spaces, and the first and last pieces fill the two
        // placeholders of last_sync_time. A text of the form "<date> <time>" therefore gives the
        // date and the time separately.
        val dateFormatted = time.toDateFormat(DD_MM_YYYY_HH_MM)
            .split(" ")
        // Only a positive time counts as a sync; 0 or any negative value shows the app name.
        stringResource(R.string.last_sync_time, dateFormatted.first(), dateFormatted.last())
    } else {
        stringResource(id = R.string.app_name)
    },
    style = LocalLayoutComposition.current.syncLabelStyle(),
    modifier = Modifier.fillMaxWidth(),
    textAlign = TextAlign.Center
)

// Launches the barcode scanner and passes the scanned text on, or an empty
// string when nothing was read.
@Composable
private fun rememberScanResult(onResult: (String) -> Unit): ManagedActivityResultLauncher<ScanOptions, ScanIntentResult> {
    // remember(onResult) keeps one callback until onResult changes. A cancelled scan gives null
    // contents, which orEmpty turns into "", and validateCode drops that.
    return rememberLauncherForActivityResult(
        contract = ScanContract(),
        onResult = remember(onResult) { { result: ScanIntentResult -> onResult(result.contents.orEmpty()) } }
    )
}

/**
 * A fresh set of options is built on every click. It locks the orientation, beeps on a read,
 * accepts every barcode format and shows the given prompt.
 */
fun buildScanOptions(prompt: String): ScanOptions {
    return ScanOptions().apply {
        setOrientationLocked(true)
        setBeepEnabled(true)
        setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
        setPrompt(prompt)
    }
}
