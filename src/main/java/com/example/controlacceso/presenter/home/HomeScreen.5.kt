package com.example.controlacceso.presenter.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors

/**
 * Information box that displays the spectacle name
 */
@Composable
fun SpectacleInfo(name: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, and background precedes padding, so the colour fills the
    // padded area up to the caller's bounds.
    Box(
        modifier = modifier
            .background(Colors.ACCESS_INFO_BACKGROUND)
            .padding(LocalLayoutComposition.current.titlePadding),
        contentAlignment = Alignment.TopStart
    ) {
        // The title style and padding come from the same LocalLayoutComposition as
        // AccessInfoTitle, so both title areas keep a matching size.
        SizeableText(
            text = name,
            style = LocalLayoutComposition.current.titleStyle(),
            modifier = Modifier.fillMaxWidth(),
            color = Colors.TEXT_COLOR_DARK
        )
    }
}

/**
 * Title bar of the access information
 */
@Composable
fun AccessInfoTitle(title: String) {
    // Padding comes after background and fillMaxWidth, so the accent colour spans the full width
    // and the text sits inset inside it.
    SizeableText(
        text = title,
        style = LocalLayoutComposition.current.titleStyle(),
        modifier = Modifier
            .background(Colors.Accent)
            .fillMaxWidth()
            .padding(LocalLayoutComposition.current.titlePadding),
        color = Colors.TEXT_COLOR_LIGHT
    )
}
