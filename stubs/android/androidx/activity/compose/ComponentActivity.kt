// Stand-in for androidx.activity.compose (activity-compose AAR): setContent, which keeps the content
// on the activity with the composition locals Android's ComposeView provides, and the
// activity-result launcher for Compose.
@file:JvmName("ComponentActivity_standinKt")

package androidx.activity.compose

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/**
 * Unlike the library, which composes the content into a ComposeView set as the activity's view,
 * this stub sets an empty FrameLayout and only stores the wrapped content on the activity.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val activity = this
    val view = FrameLayout(activity)
    setContentView(view)
    activity.content = {
        CompositionLocalProvider(
            LocalContext provides activity,
            LocalView provides view,
            LocalLifecycleOwner provides activity,
            LocalViewModelStoreOwner provides activity,
            content = content,
        )
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    // Unlike the library, which reads LocalActivityResultRegistryOwner, this stub casts the
    // context, failing when it is not a ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    val currentContract = rememberUpdatedState(contract)
    val currentOnResult = rememberUpdatedState(onResult)
    val launcher = remember(activity) { ManagedActivityResultLauncher(activity, currentContract, currentOnResult) }
    DisposableEffect(launcher) {
        onDispose { launcher.unregister() }
    }
    return launcher
}

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    contract: State<ActivityResultContract<I, O>>,
    onResult: State<(O) -> Unit>,
) {
    @Suppress("UNCHECKED_CAST")
    private val requestCode = activity.registerLauncher({ contract.value }) { result -> onResult.value(result as O) }

    fun launch(input: I) = activity.launchFor(requestCode, input)

    internal fun unregister() = activity.unregisterLauncher(requestCode)
}
