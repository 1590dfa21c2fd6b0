package com.example.controlacceso.presenter.shared

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.example.controlacceso.presenter.style.Colors

/** Common text button to use as a navigation link */
@Composable
fun LinkButton(text: String, onClick: () -> Unit) =
    TextButton(onClick = onClick) {
        // Always uses the accent color, whatever color the button theme sets for its content.
        Text(text = text, color = Colors.Accent)
    }
