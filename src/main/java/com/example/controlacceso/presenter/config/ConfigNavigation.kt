/*
 * Registers the configuration destination in a Compose navigation graph, shown with fade
 * transitions.
 */
package com.example.controlacceso.presenter.config

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * Navigating to this string opens ConfigurationScreen.
 */
const val CONFIG_ROUTE = "config"

fun NavGraphBuilder.configScreen() {
    composable(
        route = CONFIG_ROUTE,
        enterTransition = {
            fadeIn()
        },
        exitTransition = {
            fadeOut()
        },
    ) {
        ConfigurationScreen()
    }
}
