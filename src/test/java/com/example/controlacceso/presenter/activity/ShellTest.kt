/*
 * Drives the main screen's shell through AppRun's device: the Espectáculos list, the log-out
 * confirmation, the session ending after time in the background, and the back stack left by
 * AppState.cleanNavigate. The first three tests reach home with atHome and then act through the
 * menu or the activity controller. The last test needs no app: it hosts its own NavHost under one
 * object that serves as both the ViewModelStoreOwner and the LifecycleOwner.
 */
package com.example.controlacceso.presenter.activity

import android.Manifest
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runDesktopComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.controlacceso.AppRun
import com.example.controlacceso.atHome
import com.example.controlacceso.koin
import com.example.controlacceso.presenter.shared.AppState
import com.example.controlacceso.presenter.shared.rememberAppState
import com.example.controlacceso.screen
import com.example.controlacceso.util.SessionManager
import java.util.Timer
import java.util.TimerTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest : AppRun() {

    @Test
    fun spectaclesShowTheChosenEnablementsWithTheirEntries() = runApp {
        atHome()
        // Reaching home must already have asked for the camera; Robolectric's shadow records the
        // permissions of the last request.
        assertTrue(Manifest.permission.CAMERA in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        perform("scan A001")
        perform("tap Más opciones")
        perform("tap Espectáculos")
        // After the scan, the first five texts are the event, the chosen enablement with its date,
        // and its entry count.
        assertEquals(listOf("Los Tamboriles del Sur", "Función noche", "14/11/2025 21:00", "2", "ingresos"), texts().take(5))
        // Función matiné was never picked in atHome, so it must not be listed.
        assertFalse(screen().contains("Función matiné"))
    }

    @Test
    fun logOutAsksFirst() = runApp {
        atHome()
        perform("tap Más opciones")
        perform("tap Cerrar sesión")
        // Cancelar must leave the session and MainActivity in place; only Aceptar below switches
        // to LoginActivity and logs out.
        perform("tap Cancelar")
        assertTrue(activity is MainActivity)
        perform("tap Más opciones")
        perform("tap Cerrar sesión")
        perform("tap Aceptar")
        assertTrue(activity is LoginActivity)
        assertFalse(koin<SessionManager>().isUserLogedIn())
    }

    @Test
    fun thirtyMinutesInBackgroundEndTheSession() = runApp {
        atHome()
        val main = checkNotNull(controller)
        // Pausing and stopping the activity is what puts the app in the background.
        main.pause().stop()
        // the logout task that onBackground scheduled, run as its timer would after 30 minutes
        val timer = MainActivity::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(activity) as Timer
        // Reads java.util.Timer's private TaskQueue and then its array. TaskQueue keeps a heap
        // that starts at index 1, so tasks[1] is the task due soonest, and it is run here straight
        // away.
        val queue = Timer::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(timer)
        val tasks = queue.javaClass.getDeclaredField("queue").apply { isAccessible = true }.get(queue) as Array<*>
        (tasks[1] as TimerTask).run()
        // Running that task must clear the user token.
        assertTrue(koin<SessionManager>().userToken.isEmpty())
        // Coming back to the foreground after the logout must land on LoginActivity; settle lets
        // the switch finish.
        main.restart().resume()
        settle()
        assertTrue(activity is LoginActivity)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun cleanNavigateKeepsOnlyTheStartBelow() = runDesktopComposeUiTest {
        lateinit var state: AppState
        val owner = object : ViewModelStoreOwner, LifecycleOwner {
            override val viewModelStore = ViewModelStore()
            // rememberAppState needs both composition locals. createUnsafe skips the main-thread
            // check, and the owner starts RESUMED.
            override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        }
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner, LocalLifecycleOwner provides owner) {
                state = rememberAppState(startDestination = "home")
                NavHost(state.navController, startDestination = "home") {
                    listOf("home", "a", "b").forEach { composable(it) {} }
                }
            }
        }
        // All three calls run on the UI thread while it is idle. Two calls in a row to b must not
        // stack it twice, and going to b must drop a.
        runOnIdle {
            state.cleanNavigate("a")
            state.cleanNavigate("b")
            state.cleanNavigate("b")
        }
        waitForIdle()
        val routes = state.navController.currentBackStack.value.mapNotNull { it.destination.route }
        // Only the three app routes are kept, since the graph's own entry in the back stack has no
        // matching route; home must remain under a single b.
        assertEquals(listOf("home", "b"), routes.filter { it in setOf("home", "a", "b") })
    }
}
