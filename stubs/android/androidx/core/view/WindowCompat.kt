// Stand-in for androidx.core.view.WindowCompat / WindowInsetsControllerCompat (androidx.core AAR):
// the status bar appearance, handed on to the framework's WindowInsetsController.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

object WindowCompat {
    fun getInsetsController(window: Window, view: View): WindowInsetsControllerCompat =
        WindowInsetsControllerCompat(window, view)
}

class WindowInsetsControllerCompat(private val window: Window, @Suppress("UNUSED_PARAMETER") view: View) {

    var isAppearanceLightStatusBars: Boolean
        get() {
            val controller = window.insetsController ?: return false
            return controller.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS != 0
        }
        set(value) {
            window.insetsController?.setSystemBarsAppearance(
                if (value) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            )
        }
}
