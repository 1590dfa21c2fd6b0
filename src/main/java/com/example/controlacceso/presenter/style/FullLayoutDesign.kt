/*
 * Gives every padding and text style of LayoutDesign a default, so an implementing type gets the
 * large spacing and full-size fonts without overriding anything. Each padding getter builds a new
 * PaddingValues from Dimens on every read. The text styles are @Composable because they read
 * MaterialTheme.typography from the current composition, so they can only be called from
 * composable code. Several styles change only fontSize through copy and keep the theme's other
 * attributes.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

interface FullLayoutDesign : LayoutDesign {

    /**
     * Only the left and right edges get 30dp here, while the top and bottom stay at zero.
     */
    override val windowPadding: PaddingValues
        get() = PaddingValues(
            horizontal = Dimens.PADDING_LARGE,
        )

    override val statusIconPadding: PaddingValues
        get() = PaddingValues(Dimens.PADDING_LARGE)

    /**
     * This gives 30dp on the sides and 8dp above and below each status row.
     */
    override val statusRowPadding: PaddingValues
        get() = PaddingValues(
            horizontal = Dimens.PADDING_LARGE,
            vertical = Dimens.PADDING_SMALL,
        )

    override val titlePadding: PaddingValues
        get() = PaddingValues(Dimens.PADDING_SMALL)

    override val statusRowDividerPadding: PaddingValues
        get() = PaddingValues(horizontal = Dimens.PADDING_SMALL)

    override val verticalSpacing: PaddingValues
        get() = PaddingValues(vertical = Dimens.PADDING_SMALL)

    @Composable
    override fun accessLabelStyle(): TextStyle = MaterialTheme.typography.displayMedium.copy(
        fontSize = Dimens.ACCESS_COUNTER_COLUMN_LABEL_SIZE,
    )

    /**
     * This keeps titleLarge's weight and family but sets the size to 60sp instead of the compact
     * 52sp.
     */
    @Composable
    override fun accessCounterStyle(): TextStyle =
        MaterialTheme.typography.titleLarge.copy(
            fontSize = Dimens.ACCESS_COUNTER_COLUMN_QUANTITY_SIZE,
        )

    @Composable
    override fun errorDescriptionStyle(): TextStyle =
        MaterialTheme.typography.displayMedium.copy(
            fontSize = Dimens.ERROR_DESCRIPTION_SIZE,
        )

    @Composable
    override fun errorTitleStyle(): TextStyle = MaterialTheme.typography.displayLarge.copy(
        fontSize = Dimens.ERROR_TITLE_SIZE,
    )

    /**
     * These styles come straight from the theme, so their sizes follow the typography and not
     * Dimens.
     */
    @Composable
    override fun syncLabelStyle(): TextStyle = MaterialTheme.typography.labelSmall

    @Composable
    override fun userdocStyle(): TextStyle = MaterialTheme.typography.labelMedium

    @Composable
    override fun usernameStyle(): TextStyle =
        MaterialTheme.typography.titleSmall.copy(
            fontSize = Dimens.USER_INFO_TEXT_SIZE,
        )

    @Composable
    override fun tabSelectorFontStyle(): TextStyle = MaterialTheme.typography.titleMedium

    @Composable
    override fun buttonLabelStyle(): TextStyle = MaterialTheme.typography.titleMedium

    @Composable
    override fun titleStyle(): TextStyle = MaterialTheme.typography.titleMedium
}
