package com.example.controlacceso.presenter.home

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.remote.response.ReadingMode
import org.koin.androidx.compose.koinViewModel

// The state accessors and validateCode used by HomeScreen are declared further down in this file.
private const val SECTION_SIZE_LARGE = 0.47f
private const val SECTION_SIZE_MEDIUM = 0.31f
private const val SECTION_SIZE_SMALL = 0.25f
private const val FULL_WEIGHT_RATIO = 1f
private const val TEXT_ROTATION = 270f

@Composable
fun HomeScreen(
    viewModel: ScanViewModel = koinViewModel(),
    readModeChanged: (ReadingMode) -> Unit,
) {
    val scanState = viewModel.stateFlow().collectAsStateWithLifecycle()
    // The mode is kept only in this composable and starts as INGRESO each time it enters
    // composition; it changes only through the tab.
    val readingMode = remember { mutableStateOf(ReadingMode.INGRESO) }
    // The initial values 0, 0L and "" are shown until the flows first emit.
    val entries = viewModel.entriesQty.collectAsStateWithLifecycle(0)
    val isManualEntry = remember { mutableStateOf(false) }
    val syncTime = viewModel.syncTime.collectAsStateWithLifecycle(0L)
    val spectacleName = viewModel.selectedSpectacle.collectAsStateWithLifecycle("")

    // The dialog is shown while the flag is set; it is cleared before the typed code is validated.
    if (isManualEntryValue(isManualEntry)) {
        ManualEntryDialog {
            setManualEntry(isManualEntry, false)
            validateCode(viewModel, readingMode, it)

        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Weights are relative, so the three sections split the height in the ratio 0.31 : 0.47 :
        // 0.25 rather than as exact fractions.
        Column(modifier = Modifier.weight(SECTION_SIZE_MEDIUM)) {
            ModeSelectionTab(readingModeValue(readingMode),
                allowsEntry = LocalConfigComposition.current.allowEntry) {
                // The caller is told of the new mode before the local state changes.
                readModeChanged(it)
                setReadingMode(readingMode, it)
            }

            Row(
                modifier = Modifier
                    .weight(FULL_WEIGHT_RATIO)
                    .padding(LocalLayoutComposition.current.statusRowPadding),
                Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Equal weights of 5 split the row evenly with the entries counter.
                ReadStatus(
                    scanResultValue(scanState),
                    modifier = Modifier
                        .weight(5f)
                        .fillMaxHeight()
                )
                Spacer(modifier = Modifier.padding(LocalLayoutComposition.current.statusRowDividerPadding))
                EntriesCounter(
                    entriesValue(entries),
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
            // Crossfade animates each change of scan result; Success shows the access data, Error
            // its message and description, and any other state falls back to the spectacle name.
            Crossfade(targetState = scanResultValue(scanState)) { res ->
                when (res) {
                    is ScanResult.Success -> AccessInfo(
                        spectacleNameValue(spectacleName),
                        res.access,
                        Modifier.fillMaxWidth()
                    )

                    is ScanResult.Error -> ErrorInfo(res.message, res.description, Modifier.fillMaxWidth())

                    else -> EmptyInfo(spectacleNameValue(spectacleName))
                }
            }
            ManualEntryButton { setManualEntry(isManualEntry, true) }

        }

        Column(
            modifier = Modifier
                .weight(SECTION_SIZE_SMALL)
                .padding(LocalLayoutComposition.current.windowPadding),
            verticalArrangement = Arrangement.Bottom
        ) {
            UserInfo(scanResultValue(scanState))
            // Scanned codes go through the same validation as manual entry, using the current
            // reading mode.
            ScanButton({
                validateCode(viewModel, readingMode, it)
            })
            SyncInfo(syncTimeValue(syncTime))

        }
    }
}

private fun isManualEntryValue(state: MutableState<Boolean>): Boolean = state.value

private fun setManualEntry(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readingModeValue(state: MutableState<ReadingMode>): ReadingMode = state.value

private fun setReadingMode(state: MutableState<ReadingMode>, mode: ReadingMode) {
    state.value = mode
}

private fun scanResultValue(state: State<ScanResult>): ScanResult = state.value

private fun entriesValue(state: State<Int>): Int = state.value

private fun spectacleNameValue(state: State<String>): String = state.value

private fun syncTimeValue(state: State<Long>): Long = state.value

/**
 * An empty code (a cancelled dialog or scan) is ignored; any other is checked in the current mode.
 */
private fun validateCode(viewModel: ScanViewModel, readingMode: MutableState<ReadingMode>, code: String) {
    if (code.isNotEmpty()) viewModel.checkCode(code, readingMode.value)
}
