/*
 * Shows, for each enablement, the show's name, the function and its date, together with the number
 * of entries burnt on it. spectaclesScreen registers the screen under its route with fade
 * transitions. SpectaclesScreen collects the view model's elements with lifecycle awareness and
 * tells the host it is loading until the first value arrives. SpectacleRow draws one element as a
 * two-column row followed by a divider.
 */
package com.example.controlacceso.presenter.spectacles

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.example.controlacceso.R
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import org.koin.androidx.compose.koinViewModel

/**
 * Also used as the tag of the Spectacles menu option, so that option opens this destination.
 */
const val SPECTACLES_ROUTE = "spectacles"

/**
 * onLoading is passed straight through to the screen, which reports loading to the host.
 */
fun NavGraphBuilder.spectaclesScreen(onLoading: (Boolean) -> Unit) {
    composable(
        route = SPECTACLES_ROUTE,
        enterTransition = { fadeIn() },
        exitTransition = { fadeOut() },
    ) {
        SpectaclesScreen(onLoading)
    }
}

/**
 * The enablements this device controls, with the entries burnt on each; loading is reported until
 * the first list arrives.
 */
@Composable
fun SpectaclesScreen(
    onLoading: (Boolean) -> Unit,
    viewModel: SpectaclesViewModel = koinViewModel()
) {
    // Null means nothing has been received yet. Collection pauses while the lifecycle is below
    // STARTED and resumes afterwards.
    val spectacles by viewModel.spectacles.collectAsStateWithLifecycle(initialValue = null)

    // Keyed on whether the list is still missing, so onLoading runs with true at the start and
    // with false once the first list arrives, not on every update.
    LaunchedEffect(spectacles == null) { onLoading(spectacles == null) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.PADDING_LARGE, vertical = Dimens.PADDING_SMALL)
    ) {
        // Each element is destructured into the enablement and its count. Before the first list
        // arrives, orEmpty leaves the column with nothing to draw.
        items(spectacles.orEmpty()) { (enablement, burnt) -> SpectacleRow(enablement, burnt) }
    }
}

@Composable
fun SpectacleRow(enablement: HabilitacionControlResponse, burnt: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.PADDING_SMALL),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The two column weights split the row's width between the details and the count in
        // proportion to each other.
        Column(modifier = Modifier.weight(Dimens.SPECTACLES_LEFT_COLUMN_WEIGHT)) {
            Text(text = enablement.espectaculo.nombre, style = MaterialTheme.typography.titleMedium)
            Text(
                text = enablement.funcion.nombre,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = Dimens.SPECTACLES_FUNCTION_FONT_SIZE)
            )
            Text(
                text = enablement.fechaHoraFuncion,
                style = MaterialTheme.typography.bodyMedium.copy(color = Colors.Accent)
            )
        }
        Column(
            modifier = Modifier.weight(Dimens.SPECTACLES_RIGHT_COLUMN_WEIGHT),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The count is shown as a plain number, for example 0 for an enablement with no burnt
            // entries.
            Text(
                text = burnt.toString(),
                style = MaterialTheme.typography.titleLarge.copy(fontSize = Dimens.SPECTACLES_BURNT_ENTRIES_FONT_SIZE)
            )
            Text(
                text = stringResource(R.string.spectacles_burnt_entries),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = Dimens.SPECTACLES_BURNT_ENTRIES_LABEL_FONT_SIZE)
            )
        }
    }
    // Drawn after every row, including the last one.
    HorizontalDivider(color = Colors.Divider)
}
