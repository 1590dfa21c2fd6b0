/*
 * Holds the app's shared Compose color constants, grouped by use such as connection state, read
 * status, text and backgrounds. It also has a composable helper that builds Material 3 text field
 * colors from them.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object Colors {
    val Placeholder = Color(0xFFC0C0C0)
    val Divider = Color(0xFFDDDDDC)
    val Accent = Color(0xFF006CD8)
    val Error = Color(0xFFC0392B)

    val CONNECTION_ONLINE = Color(0xFF27AE60)
    val CONNECTION_OFFLINE = Color(0xFF737070)
    val CONNECTION_ERROR = Color(0xFFFFAF00)

    val READ_STATUS_NONE = Color(0xFFDDDDDD)
    val READ_STATUS_SUCCESS = Color(0xFF27AE60)
    /**
     * Aliases Error rather than repeating its value, so changing Error also changes how a failed
     * read is shown.
     */
    val READ_STATUS_ERROR = Error

    val ACCESS_INFO_BACKGROUND = Color(0xFFCBE1F7)

    val TEXT_COLOR_DARK = Color.Black
    val TEXT_COLOR_LIGHT = Color.White
    val TEXT_COLOR_DISABLED = Color.Gray

    val TAB_BACKGROUND_COLOR = Color.White
    val ICON_TINT = Color.White

    val ALERT_DIALOG_BACKGROUND = Color.White

    val SELECTED_BACKGROUND = Color(0xFFCCE1F7)

    /**
     * Must be called during composition because TextFieldDefaults.colors is composable; any color
     * roles not passed here keep the Material defaults.
     */
    @Composable
    fun inputTextColors(): TextFieldColors = TextFieldDefaults.colors(
        focusedTextColor = Color.Black,
        unfocusedTextColor = Color.Black,
        focusedPlaceholderColor = Placeholder,
        focusedIndicatorColor = Color.Black,
        focusedContainerColor = Color.White,
        unfocusedPlaceholderColor = Placeholder,
        unfocusedContainerColor = Color.White,
        unfocusedIndicatorColor = Placeholder
    )
}
