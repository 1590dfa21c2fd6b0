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
