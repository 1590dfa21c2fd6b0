package com.example.controlacceso.presenter.style

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The display styles are body-sized: input fields and rows use them, not headlines.
 */
val typography = Typography(
    displayLarge = TextStyle(fontSize = 18.sp, lineHeight = 24.sp),
    displayMedium = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    displaySmall = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
    titleLarge = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold),
    titleMedium = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
    titleSmall = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
)
