/*
 * Shows a selectable list of enablements from EnablementsViewModel and sends the chosen ones back
 * to it. A progress spinner shows until the view model's flow emits something other than
 * State.Loading, and then the list is shown. The chosen items live in composable state inside
 * EnablementsScreen, and each EnablementRow only reports taps through its callback. Confirm hands
 * the current selection and onComplete to the view model, and Cancel just calls onCancel.
 */
package com.example.controlacceso.presenter.enablements

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.hyperlinkStyle
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import org.koin.androidx.compose.koinViewModel

@Composable
fun EnablementsScreen(
    onCancel: () -> Unit,
    onComplete: () -> Unit,
    viewModel: EnablementsViewModel = koinViewModel()
) {
    // The flow is collected only while the lifecycle is at least started, and State.Loading fills
    // in until the first emission, so the spinner is always what shows first.
    val state by viewModel.enablements.collectAsStateWithLifecycle(initialValue = State.Loading)
    // With remember, the selection survives recomposition but not recreation of the activity, and
    // it starts empty each time the screen enters composition.
    var selection by remember { mutableStateOf(listOf<HabilitacionControlResponse>()) }

    // The crossfade is keyed on a Boolean, so it animates only when the screen switches between
    // loading and loaded; a new Result replacing an older one redraws without a fade.
    Crossfade(state is State.Loading) { loading ->
        if (loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            (state as State.Result).apply {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            vertical = Dimens.PADDING_SMALL,
                            horizontal = Dimens.PADDING_LARGE
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The full weight gives the list the space left over, so the Cancel and Confirm
                    // row stays pinned at the bottom instead of being pushed off by a long list.
                    LazyColumn(
                        modifier = Modifier
                            .weight(Dimens.FULL_WEIGHT_RATIO)
                            .padding(top = Dimens.PADDING_LARGE)
                    ) {
                        // Rows are shown in the Result's order, whatever order the user selects
                        // them in. Membership in the selection uses the item's equals.
                        items(this@apply.enablements) { item ->
                            EnablementRow(
                                item = item,
                                selected = item in selection,
                                onSelect = { checked ->
                                    // Add or remove the tapped enablement from the current selection
                                    selection = if (checked) selection + item else selection - item
                                }
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = Dimens.PADDING_SMALL),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The offset passed to onClick is ignored, so a tap anywhere on the styled
                        // text cancels.
                        ClickableText(
                            text = hyperlinkStyle(stringResource(R.string.enablements_button_cancel),
                                Dimens.MANUAL_ENTRY_TEXT_SIZE),
                            style = MaterialTheme.typography.displayMedium,
                            onClick = { onCancel() }
                        )

                        // The selection passed here is the list as it stands at the moment of the
                        // tap, and that list may be empty. Whether and when onComplete runs is
                        // left to confirmEnablements.
                        Button(
                            onClick = {
                                viewModel.confirmEnablements(selection, onComplete)
                            },
                            shape = RectangleShape
                        ) {
                            Text(text = stringResource(R.string.enablements_button_confirm))
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun EnablementRow(
    item: HabilitacionControlResponse,
    selected: Boolean,
    onSelect: (Boolean) -> Unit
) {
    // The background fades between white and the selected colour each time the row's selected flag
    // flips, instead of changing at once.
    val backgroundColor by animateColorAsState(
        if (selected) Colors.SELECTED_BACKGROUND
        else Color.White
    )
    Column(
        modifier = Modifier
            .background(backgroundColor)
            .clickable { onSelect(!selected) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier
                .padding(
                    start = Dimens.PADDING_SMALL,
                    end = Dimens.PADDING_SMALL,
                    bottom = Dimens.PADDING_SMALLER,
                    top = Dimens.PADDING_MEDIUM
                ),
            text = item.descripcion,
            style = MaterialTheme.typography.bodyMedium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The show's name and its date and time fill the string resource's format arguments in
            // this order, so the placeholders in the resource must follow that order.
            Text(
                modifier = Modifier
                    .padding(
                        start = Dimens.PADDING_SMALL,
                        bottom = Dimens.PADDING_MEDIUM,
                        end = Dimens.PADDING_SMALL
                    ),
                text = stringResource(
                    R.string.enablements_spectacle_description,
                    item.funcion.nombre,
                    item.fechaHoraFuncion
                ),
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Colors.Accent,
                    fontSize = Dimens.ROW_DESCRIPTION_TEXT_SIZE
                )
            )
        }
        // A divider closes every row, including the last one, which separates the list from the
        // button row.
        HorizontalDivider(color = Colors.Divider)
    }
}
