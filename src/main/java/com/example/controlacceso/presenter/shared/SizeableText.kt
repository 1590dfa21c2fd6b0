/*
 * Small text helpers for Compose: a text that shrinks itself to fit, a layout modifier for
 * sideways text, and an underlined link style.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import com.example.controlacceso.presenter.style.Colors

/**
 * Each overflowing layout cuts the font size by a tenth: 20 becomes 18, then 16.2, and so on.
 */
private const val SHRINK_FACTOR = 0.9f
/**
 * Compared with the font size before it is shrunk, so the last step can land just under 8: 8.5
 * shrinks to 7.65 and shrinking then stops.
 */
private const val MIN_FONT_SIZE = 8f

/**
 * A Text that shrinks its font until the text fits its lines and width.
 */
@Composable
fun SizeableText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    maxLines: Int = 1,
) {
    // The fitted style resets to the given one whenever the text or the style changes, so a new
    // text starts again at full size.
    var fitted by remember(text, style) { mutableStateOf(style) }
    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = fitted,
        textAlign = textAlign,
        maxLines = maxLines,
        softWrap = maxLines > 1,
        onTextLayout = { result ->
            val size = fitted.fontSize
            if (result.hasVisualOverflow && size.isSpecified && size.value > MIN_FONT_SIZE) {
                // Changing this state recomposes and lays the text out again. Shrinking therefore
                // repeats until the text stops overflowing, the size is unspecified, or it is no
                // longer above MIN_FONT_SIZE.
                fitted = fitted.copy(fontSize = size * SHRINK_FACTOR)
            }
        }
    )
}

/**
 * Lays the content out with width and height swapped, for text that is then rotated a quarter turn.
 */
fun Modifier.vertical(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
    // Reports the content's height as its width and its width as its height to the parent.
    layout(placeable.height, placeable.width) {
        // The offset puts the centre of the unrotated content on the centre of the swapped box.
        // Content 100 wide and 20 high gets a 20 by 100 box and is placed at x = -40, y = 40.
        placeable.place(
            x = -(placeable.width / 2 - placeable.height / 2),
            y = -(placeable.height / 2 - placeable.width / 2)
        )
    }
}

/**
 * The text as a link: accent colour, underlined, at the given size.
 */
fun hyperlinkStyle(text: String, size: TextUnit): AnnotatedString = buildAnnotatedString {
    // The size is set on the span itself, so it overrides the font size of any Text that shows
    // this string.
    withStyle(SpanStyle(color = Colors.Accent, fontSize = size, textDecoration = TextDecoration.Underline)) {
        append(text)
    }
}
