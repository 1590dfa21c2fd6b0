package com.example.controlacceso.presenter.home

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.presenter.style.LayoutDesign
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.util.LayoutDesigner

/**
 * Route of the home destination that homeScreen registers.
 */
const val HOME_ROUTE = "home"

/**
 * The settings as MainActivity collects them; screens outside it see the defaults.
 */
val LocalConfigComposition = staticCompositionLocalOf { ConfigDTO() }

/**
 * The home layout chosen by the device configuration; the full layout where none is provided.
 */
val LocalLayoutComposition = staticCompositionLocalOf<LayoutDesign> { LayoutDesigner.from("") }

/**
 * Uses the caller's ScanViewModel, so HomeScreen shares that instance instead of getting one
 * scoped to this destination.
 */
fun NavGraphBuilder.homeScreen(
    scanViewModel: ScanViewModel,
    readModeChanged: (ReadingMode) -> Unit,
) {
    composable(route = HOME_ROUTE) {
        HomeScreen(scanViewModel, readModeChanged)
    }
}
