package com.example.controlacceso.presenter.shared

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.config.CONFIG_ROUTE
import com.example.controlacceso.presenter.spectacles.SPECTACLES_ROUTE

/**
 * Options of the app bar's menu; the tag is the route it opens, or the logout action.
 */
sealed class MenuOption(val tag: String) {
    data object Spectacles : MenuOption(SPECTACLES_ROUTE)
    data object Configuration : MenuOption(CONFIG_ROUTE)
    /**
     * This tag names an action, not a route, so it has to be handled before any tag is used for
     * navigation.
     */
    data object Logout : MenuOption("logout")
}

@Composable
fun SpectaclesMenuOptionText() = Text(stringResource(R.string.menu_spectacles))

@Composable
fun ConfigurationMenuOptionText() = Text(stringResource(R.string.action_config))

@Composable
fun LogoutMenuOptionText() = Text(stringResource(R.string.menu_logout))
