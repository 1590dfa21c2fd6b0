/*
 * Holds the fixed spacing values in dp and text sizes in sp that the presenter's style code reads,
 * such as the paddings and fonts in FullLayoutDesign. Several text sizes come in pairs with a
 * smaller `_COMPACT` value, for example 60sp against 52sp for the counter quantity.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Dimens {

    val PADDING_LARGE = 30.dp
    val PADDING_MEDIUM = 15.dp
    val PADDING_SMALL = 8.dp
    val PADDING_SMALLER = 4.dp
    val APPBAR_LOGO_HEIGHT = 25.dp
    val APPBAR_STATUS_HEIGHT = 25.dp
    val ENTRIES_COUNTER_QUANTITY_SIZE = 54.sp
    val ACCESS_COUNTER_COLUMN_QUANTITY_SIZE = 60.sp
    /**
     * Keep this smaller than its full-size counterpart above so the compact counter still reads as
     * the reduced variant.
     */
    val ACCESS_COUNTER_COLUMN_QUANTITY_SIZE_COMPACT = 52.sp
    val ACCESS_COUNTER_COLUMN_LABEL_SIZE = 19.sp
    val ACCESS_COUNTER_COLUMN_LABEL_SIZE_COMPACT = 14.sp
    val ERROR_TITLE_SIZE = 25.sp
    val ERROR_TITLE_SIZE_COMPACT = 22.sp
    val ERROR_DESCRIPTION_SIZE = 22.sp
    val ERROR_DESCRIPTION_SIZE_COMPACT = 19.sp
    val MANUAL_ENTRY_TEXT_SIZE = 20.sp
    val DIALOG_TITLE_SIZE = 21.sp
    val USER_INFO_TEXT_SIZE = 20.sp
    val USER_INFO_TEXT_SIZE_COMPACT = 16.sp
    val USER_DOC_TEXT_SIZE_COMPACT = 14.sp
    val BUTTON_LABEL_SIZE_COMPACT = 19.sp
    val SYNC_LABEL_TEXT_SIZE_COMPACT = 12.sp
    val ROW_DESCRIPTION_TEXT_SIZE = 16.sp
    val SPECTACLES_FUNCTION_FONT_SIZE = 20.sp
    /**
     * Used together as weights, 3f against 1.0f splits the space 3:1, giving the left column 75%
     * and the right 25%.
     */
    const val SPECTACLES_LEFT_COLUMN_WEIGHT = 3f
    const val SPECTACLES_RIGHT_COLUMN_WEIGHT = 1.0f
    const val FULL_WEIGHT_RATIO = 1f
    val SPECTACLES_BURNT_ENTRIES_FONT_SIZE = 35.sp
    val SPECTACLES_BURNT_ENTRIES_LABEL_FONT_SIZE = 10.sp

}
