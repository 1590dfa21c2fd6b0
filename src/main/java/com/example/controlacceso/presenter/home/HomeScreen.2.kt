package com.example.controlacceso.presenter.home

import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.remote.response.ReadingMode

/**
 * Holds no state: a click only reports a mode through onSelected, and the caller must pass the new
 * readingMode back before the selection moves.
 */
@Composable
fun ModeSelectionTab(
    readingMode: ReadingMode,
    allowsEntry: Boolean,
    modifier: Modifier = Modifier,
    onSelected: (ReadingMode) -> Unit
) {
    // INGRESO is the first tab, every other mode maps to the second one
    fun tabIndex(): Int = if (readingMode == ReadingMode.INGRESO) 0 else 1

    // The empty divider lambda draws no line under the row.
    TabRow(
        selectedTabIndex = tabIndex(),
        modifier = modifier,
        containerColor = Colors.TAB_BACKGROUND_COLOR,
        indicator = { tabPositions ->
            // Ensure the index is valid before accessing tabPositions
            if (tabIndex() < tabPositions.size) {
                // tabIndicatorOffset and SecondaryIndicator are members of TabRowDefaults, so they
                // need its receiver.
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
