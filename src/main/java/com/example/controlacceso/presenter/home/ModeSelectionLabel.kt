package com.example.controlacceso.presenter.home

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

/**
 * Internal composable for the textLeft tab label in the mode selector,
 * shown with the disabled color when entry is not allowed
 */
@Composable
internal fun ModeSelectionLabel(allowsEntry: Boolean) {
    val selModifier = Modifier.padding(Dimens.PADDING_SMALL)
    val text = stringResource(R.string.textLeft)
    // Font style comes from the layout composition provided higher up, so the label follows the
    // active layout.
    val textStyle = LocalLayoutComposition.current.tabSelectorFontStyle()
    SizeableText(
        text = text,
        style = textStyle,
        modifier = selModifier,
        color = if (allowsEntry) Colors.TEXT_COLOR_DARK else Colors.TEXT_COLOR_DISABLED
    )
}
