package com.example.controlacceso.presenter.home

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

// Launches the barcode scanner and passes the scanned text on, or an empty
// string when nothing was read.
@Composable
internal fun rememberScanResult(onResult: (String) -> Unit): ManagedActivityResultLauncher<ScanOptions, ScanIntentResult> {
    // The wrapper is rebuilt only when onResult changes, so an unchanged callback keeps the same
    // lambda across recompositions.
    return rememberLauncherForActivityResult(
        contract = ScanContract(),
        onResult = remember(onResult) { { result: ScanIntentResult -> onResult(result.contents.orEmpty()) } }
    )
}

fun buildScanOptions(prompt: String): ScanOptions {
    return ScanOptions().apply {
        // Keeps the scanner screen from rotating with the device.
        setOrientationLocked(true)
        setBeepEnabled(true)
        // Accepts every supported format rather than restricting to one code type.
        setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
        setPrompt(prompt)
    }
}
