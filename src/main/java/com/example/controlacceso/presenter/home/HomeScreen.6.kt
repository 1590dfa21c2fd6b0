package com.example.controlacceso.presenter.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextAlign
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.shared.vertical
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

@Composable
fun RowScope.AccessCounterColumn(
    title: String,
    count: String,
) {
    // Weight 1 makes every counter column in the same row take an equal share of its width, which
    // is why this is a RowScope extension.
    Row(modifier = Modifier.weight(1F), verticalAlignment = Alignment.CenterVertically) {
        // Title is laid out vertically and rotated to read bottom-up beside the count
        SizeableText(
            text = title.uppercase(),
            style = LocalLayoutComposition.current.accessLabelStyle(),
            modifier = Modifier.vertical().rotate(270f)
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

/**
 * Light text is drawn over the error background, with both lines centred.
 */
@Composable
fun ErrorInfo(message: String, description: String, modifier: Modifier = Modifier) {
    // The description is capped at two lines so a long message cannot make the error banner grow
    // taller.
    val maxDescriptionLines = 2

    Column(
        modifier = modifier.background(Colors.Error),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title has no bottom padding because the description's top padding already supplies
        // the gap, so the two never double the spacing between them.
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
