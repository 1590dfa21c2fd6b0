/*
 * Provides the app's Material 3 theme: a single fixed color scheme is passed to MaterialTheme, and
 * a side effect paints the system status bar with that scheme's primary color. There is no light,
 * dark or dynamic-color switch, so every caller gets the same scheme.
 */
package com.example.controlacceso.presenter.style

import android.app.Activity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Any color slot not overridden here keeps the darkColorScheme default.
 */
private val BaseColorScheme: ColorScheme = darkColorScheme(
    primary = Color.Black,
    onPrimary = Color.White,
    background = Color.White,
    onBackground = Color.Black,
    onSurfaceVariant = Color.Black,
)

@Composable
fun TacaTheme(content: @Composable () -> Unit) {
    val colorScheme = BaseColorScheme

    val view = LocalView.current
    // This is skipped in the layout preview, where the view's context is not an Activity and the
    // cast below would fail.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.primary.toArgb()
            // Light-appearance icons are switched off because the primary color painted behind
            // them is black.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content,
    )
}
