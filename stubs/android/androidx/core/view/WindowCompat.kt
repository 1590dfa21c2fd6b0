// Stand-in for androidx.core.view.WindowCompat / WindowInsetsControllerCompat (androidx.core AAR):
// the status bar appearance, handed on to the framework's WindowInsetsController.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

object WindowCompat {
    @Suppress("UNUSED_PARAMETER")
    fun getInsetsController(window: Window, view: View): WindowInsetsControllerCompat = WindowInsetsControllerCompat(window)
}

class WindowInsetsControllerCompat(private val window: Window) {

    /**
     * The getter returns the last value set, whereas the library reads the window's current
     * appearance.
     */
    var isAppearanceLightStatusBars = false
        set(value) {
            field = value
            window.insetsController?.setSystemBarsAppearance(
                if (value) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            )
        }
}
