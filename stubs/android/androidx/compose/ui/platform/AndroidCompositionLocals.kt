// Stand-in for the Android-only composition locals of compose ui-android: LocalContext and LocalView
// (the desktop ui jar has neither). setContent provides them.
@file:JvmName("AndroidCompositionLocals_standinKt")

package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
