/*
 * Supplies compact-window values for the LayoutDesign contract as default interface
 * implementations, so any type that implements CompactLayoutDesign inherits them without
 * overriding. Padding properties are built from Dimens constants. Text styles start from the
 * current MaterialTheme typography, and most replace only the font size with a compact Dimens
 * value. The style functions are composable because they read the theme, so they can only be
 * called during composition.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

interface CompactLayoutDesign: LayoutDesign {
    /**
     * The custom getter builds a new PaddingValues on every read instead of storing one; only
     * horizontal padding is set, so top and bottom stay at zero.
     */
    override val windowPadding: PaddingValues
        get() = PaddingValues(
            horizontal = Dimens.PADDING_MEDIUM
        )

    @Composable
    override fun tabSelectorFontStyle(): TextStyle = MaterialTheme.typography.titleSmall

    override val statusRowPadding: PaddingValues
        get() = PaddingValues(
            horizontal = Dimens.PADDING_MEDIUM,
            vertical = Dimens.PADDING_SMALLER
        )

    override val statusIconPadding: PaddingValues
        get() = PaddingValues(Dimens.PADDING_MEDIUM)

    override val statusRowDividerPadding: PaddingValues
        get() = PaddingValues(horizontal = Dimens.PADDING_SMALLER)

    override val titlePadding: PaddingValues
        get() = PaddingValues(Dimens.PADDING_SMALLER)

    override val verticalSpacing: PaddingValues
        get() = PaddingValues(vertical = Dimens.PADDING_SMALLER)

    /**
     * copy keeps every other attribute of the theme's labelSmall style and overrides only
     * fontSize.
     */
    @Composable
    override fun syncLabelStyle(): TextStyle =
        MaterialTheme.typography.labelSmall.copy(fontSize = Dimens.SYNC_LABEL_TEXT_SIZE_COMPACT)

    @Composable
    override fun usernameStyle(): TextStyle =
        MaterialTheme.typography.titleSmall.copy(fontSize = Dimens.USER_INFO_TEXT_SIZE_COMPACT)

    @Composable
    override fun userdocStyle(): TextStyle =
        MaterialTheme.typography.labelMedium.copy(fontSize = Dimens.USER_DOC_TEXT_SIZE_COMPACT)

    /**
     * Like tabSelectorFontStyle, this returns the theme style unchanged, with no compact font size
     * applied.
     */
    @Composable
    override fun titleStyle(): TextStyle = MaterialTheme.typography.titleSmall

    @Composable
    override fun accessLabelStyle(): TextStyle = MaterialTheme.typography.displayMedium.copy(
        fontSize = Dimens.ACCESS_COUNTER_COLUMN_LABEL_SIZE_COMPACT
    )

    @Composable
    override fun accessCounterStyle(): TextStyle = MaterialTheme.typography.titleLarge.copy(
        fontSize = Dimens.ACCESS_COUNTER_COLUMN_QUANTITY_SIZE_COMPACT
    )

    @Composable
    override fun buttonLabelStyle(): TextStyle =
        MaterialTheme.typography.titleMedium.copy(fontSize = Dimens.BUTTON_LABEL_SIZE_COMPACT)

    @Composable
    override fun errorTitleStyle(): TextStyle =
        MaterialTheme.typography.displayLarge.copy(fontSize = Dimens.ERROR_TITLE_SIZE_COMPACT)

    @Composable
    override fun errorDescriptionStyle(): TextStyle = MaterialTheme.typography.displayMedium.copy(
        fontSize = Dimens.ERROR_DESCRIPTION_SIZE_COMPACT
    )
}
