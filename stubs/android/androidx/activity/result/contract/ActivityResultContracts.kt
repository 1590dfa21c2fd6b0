// Stand-in for androidx.activity.result.contract.ActivityResultContracts (androidx.activity AAR):
// only RequestMultiplePermissions. ComponentActivity asks for it with requestPermissions and answers
// from onRequestPermissionsResult; the Intent form below carries the same data.
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class ActivityResultContracts private constructor() {

    class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

        override fun createIntent(context: Context, input: Array<String>): Intent =
            Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input)

        override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
            if (resultCode != Activity.RESULT_OK || intent == null) return emptyMap()
            val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: return emptyMap()
            val grants = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS) ?: return emptyMap()
            return permissions.indices.filter { it < grants.size }
                .associate { permissions[it] to (grants[it] == PackageManager.PERMISSION_GRANTED) }
        }

        private companion object {
            const val ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
            const val EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS"
            const val EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
        }
    }
}
