package com.example.controlacceso.presenter.shared

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

/**
 * Launcher for a permission request; onResult gets true only when every permission was granted.
 */
@Composable
fun rememberPermissions(onResult: (Boolean) -> Unit): ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>> =
    rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        onResult(results.isNotEmpty() && results.values.all { it })
    }
