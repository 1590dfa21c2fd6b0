// Stand-in for androidx.activity.ComponentActivity (androidx.activity AAR): an Activity that is a
// LifecycleOwner and ViewModelStoreOwner, keeps the content given to setContent, and hands activity
// and permission results to the launchers registered by rememberLauncherForActivityResult.
package androidx.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : android.app.Activity(), LifecycleOwner, ViewModelStoreOwner {

    /** What setContent was given (wrapped in the Android composition locals); a host renders it. */
    var content: (@Composable () -> Unit)? = null

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore: ViewModelStore = ViewModelStore()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }

    // region result launchers: request code -> (contract, callback)

    private class Registration(val contract: () -> ActivityResultContract<*, *>, val callback: (Any?) -> Unit)

    private val registrations = HashMap<Int, Registration>()
    /**
     * Codes count up from 0x100 here; the real activity result registry draws random request
     * codes.
     */
    private var nextRequestCode = 0x100

    internal fun registerLauncher(contract: () -> ActivityResultContract<*, *>, callback: (Any?) -> Unit): Int {
        val code = nextRequestCode++
        registrations[code] = Registration(contract, callback)
        return code
    }

    internal fun unregisterLauncher(requestCode: Int) {
        registrations.remove(requestCode)
    }

    internal fun launchFor(requestCode: Int, input: Any?) {
        val registration = checkNotNull(registrations[requestCode]) { "launcher $requestCode is not registered" }
        val contract = registration.contract()
        // Only RequestMultiplePermissions is answered at once or sent to requestPermissions here.
        // The real ComponentActivity asks every contract for getSynchronousResult first and sends
        // any permission-request intent to requestPermissions, so here other contracts,
        // RequestPermission included, always go through startActivityForResult.
        if (contract is ActivityResultContracts.RequestMultiplePermissions) {
            @Suppress("UNCHECKED_CAST")
            val permissions = input as Array<String>
            if (permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                // already granted: answered at once, no request is made (as on a device)
                registration.callback(permissions.associateWith { true })
            } else {
                requestPermissions(permissions, requestCode)
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            val intent = (contract as ActivityResultContract<Any?, Any?>).createIntent(this, input)
            startActivityForResult(intent, requestCode)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val registration = registrations[requestCode]
        if (registration == null) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        registration.callback(registration.contract().parseResult(resultCode, data))
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val registration = registrations[requestCode]
        if (registration == null) {
            @Suppress("DEPRECATION")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        val result = permissions.indices.filter { it < grantResults.size }
            .associate { permissions[it] to (grantResults[it] == PackageManager.PERMISSION_GRANTED) }
        registration.callback(result)
    }

    // endregion
}
