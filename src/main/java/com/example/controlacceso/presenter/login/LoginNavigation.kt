/*
 * Registers the login destination in a navigation graph with fade transitions, passing the host's
 * callbacks straight to LoginScreen so the host handles login completion, messages, loading and
 * required updates.
 */
package com.example.controlacceso.presenter.login

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * The route registered below, so navigating to the login screen must use this exact string.
 */
const val LOGIN_ROUTE = "login"

/**
 * Navigation graph for Login destination
 */
fun NavGraphBuilder.loginScreen(
    onLoginComplete: () -> Unit,
    onMessage: (Int) -> Unit,
    onLoading: (Boolean) -> Unit,
    onUpdate: () -> Unit,
) {
    composable(
        route = LOGIN_ROUTE,
        exitTransition = { fadeOut() },
        enterTransition = { fadeIn() }
    ) {
        // The host's onUpdate is passed as onUpdateRequired.
        LoginScreen(
            onComplete = onLoginComplete,
            onMessage = onMessage,
            onLoading = onLoading,
            onUpdateRequired = onUpdate
        )
    }
}
