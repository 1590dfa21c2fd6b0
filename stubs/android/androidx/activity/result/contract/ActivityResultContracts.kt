// Stand-in for androidx.activity.result.contract.ActivityResultContracts (androidx.activity AAR):
// only RequestMultiplePermissions. ComponentActivity asks for it with requestPermissions and answers
// from onRequestPermissionsResult, so no Intent is made for it.
package androidx.activity.result.contract

import android.content.Context
import android.content.Intent

class ActivityResultContracts private constructor() {

    class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

        /**
         * The library builds a permission-request Intent here; this stub throws.
         */
        override fun createIntent(context: Context, input: Array<String>): Intent =
            error("ComponentActivity requests permissions itself")

        override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> =
            error("ComponentActivity requests permissions itself")
    }
}
