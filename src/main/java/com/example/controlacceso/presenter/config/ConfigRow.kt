/*
 * Draws one settings entry as a label above its value, with the value in the placeholder color,
 * followed by a divider. The whole column becomes tappable only when a click handler is given.
 */
package com.example.controlacceso.presenter.config

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

@Composable
fun ConfigRow(label: String, value: String, modifier: Modifier = Modifier.fillMaxWidth(), onClick: (() -> Unit)? = null) {
    // Without onClick, no clickable modifier is added, so the row takes no taps and shows no click
    // feedback; the caller's modifier is kept either way.
    Column(
        modifier = if(onClick != null) modifier.clickable { onClick() } else modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = Dimens.PADDING_SMALLER),
            style = MaterialTheme.typography.displayMedium
        )
        Text(
            text = value,
            modifier = Modifier.padding(bottom = Dimens.PADDING_SMALLER),
            color = Colors.Placeholder,
            style = MaterialTheme.typography.displayMedium
        )
        // Small padding above and below the divider separates it from the value text and from
        // whatever is drawn next.
        HorizontalDivider(
            modifier = Modifier.padding(top = Dimens.PADDING_SMALL, bottom = Dimens.PADDING_SMALL),
            color = Colors.Divider
        )
    }
}
