// Stand-in for com.journeyapps.barcodescanner.ScanContract (zxing-android-embedded AAR, camera
// barcode scanner): starts a scan Intent with the options as extras; the result Intent's
// "SCAN_RESULT" becomes ScanIntentResult.contents.
package com.journeyapps.barcodescanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ScanContract : ActivityResultContract<ScanOptions, ScanIntentResult>() {

    override fun createIntent(context: Context, input: ScanOptions): Intent {
        val intent = Intent(ACTION_SCAN)
        input.prompt?.let { intent.putExtra("PROMPT_MESSAGE", it) }
        input.beepEnabled?.let { intent.putExtra("BEEP_ENABLED", it) }
        input.orientationLocked?.let { intent.putExtra("SCAN_ORIENTATION_LOCKED", it) }
        input.desiredBarcodeFormats?.let { intent.putExtra("SCAN_FORMATS", it.joinToString(",")) }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ScanIntentResult =
        if (resultCode == Activity.RESULT_OK) ScanIntentResult(intent?.getStringExtra("SCAN_RESULT"))
        else ScanIntentResult(null)

    private companion object {
        const val ACTION_SCAN = "com.google.zxing.client.android.SCAN"
    }
}
