package com.example.controlacceso.presenter.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

/** Memoizes UI state across recompositions */
@Composable
fun rememberAppState(
    startDestination: String,
    navController: NavHostController = rememberNavController()
): AppState =
    remember(navController) { AppState(navController, startDestination) }

/**
 * Navigation state of a screen host.
 */
class AppState(
    val navController: NavHostController,
    private val startDestination: String
) {
    /**
     * Goes to route keeping only the start destination below it, so Back always returns there and
     * menu choices never pile up.
     */
    fun cleanNavigate(route: String) {
        navController.navigate(route) {
            popUpTo(startDestination)
            launchSingleTop = true
        }
    }
}
