/*
 * Declares the spacing and text styles that the home screen reads, so one screen can be drawn in
 * two densities. LayoutDesigner picks the implementation from the layout name in the device
 * configuration.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Spacing and text styles of the home screen; FullLayoutDesign and CompactLayoutDesign give them.
 */
interface LayoutDesign {
    val windowPadding: PaddingValues
    val statusRowPadding: PaddingValues
    val statusIconPadding: PaddingValues
    val statusRowDividerPadding: PaddingValues
    val titlePadding: PaddingValues
    /**
     * A PaddingValues, not a single size, so each side can get its own gap.
     */
    val verticalSpacing: PaddingValues

    @Composable
    fun tabSelectorFontStyle(): TextStyle

    @Composable
    fun syncLabelStyle(): TextStyle

    @Composable
    fun usernameStyle(): TextStyle

    @Composable
    fun userdocStyle(): TextStyle

    @Composable
    fun titleStyle(): TextStyle

    @Composable
    fun accessLabelStyle(): TextStyle

    @Composable
    fun accessCounterStyle(): TextStyle

    @Composable
    fun buttonLabelStyle(): TextStyle

    @Composable
    fun errorTitleStyle(): TextStyle

    @Composable
    fun errorDescriptionStyle(): TextStyle
}
