// Stand-in for com.journeyapps.barcodescanner.ScanContract (zxing-android-embedded AAR, camera
// barcode scanner): starts the scan action; the result Intent's "SCAN_RESULT" becomes
// ScanIntentResult.contents.
package com.journeyapps.barcodescanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ScanContract : ActivityResultContract<ScanOptions, ScanIntentResult>() {

    /**
     * The options are dropped; the library puts them in the Intent's extras.
     */
    override fun createIntent(context: Context, input: ScanOptions): Intent = Intent(ACTION_SCAN)

    override fun parseResult(resultCode: Int, intent: Intent?): ScanIntentResult =
        if (resultCode == Activity.RESULT_OK) ScanIntentResult(intent?.getStringExtra("SCAN_RESULT"))
        else ScanIntentResult(null)

    private companion object {
        const val ACTION_SCAN = "com.google.zxing.client.android.SCAN"
    }
}
