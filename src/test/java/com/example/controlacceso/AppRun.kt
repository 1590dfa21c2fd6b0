package com.example.controlacceso

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runDesktopComposeUiTest
import com.example.controlacceso.util.CAPreferences
import java.io.File
import org.junit.After
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import stubs.device.Device

/**
 * Jobs run as a user runs them: the app under the device stand-in, against the back-end stand-in.
 * Each test gets a new Application, which starts Koin again.
 */
abstract class AppRun {

    @After
    fun tearDown() {
        // Without stopKoin the next test's Application could not start Koin again.
        stopKoin()
    }

    @OptIn(ExperimentalTestApi::class)
    fun runApp(seed: String = "stubs/server/seed.json", block: Device.() -> Unit) =
        runDesktopComposeUiTest(width = 480, height = 800) {
            val device = Device(this, File(seed))
            try {
                device.launch()
                device.block()
            } finally {
                // In finally, so a failing step still stops the server before the next test.
                device.server.stop()
            }
        }
}

/**
 * Resolves from the Koin instance the Application started; it fails if none is running.
 */
inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

fun Device.screen(): String = texts().joinToString(" | ")

fun Device.logIn(user: String = "portero", password: String = "clave123") {
    // The server address is set before typing, so the login call goes to this run's server.
    koin<CAPreferences>().setTickantelIp(server.hostPort)
    perform("type Usuario=$user")
    perform("type Contraseña=$password")
    perform("tap Ingresar")
}

/** Logs in and confirms the first enablement (re-entry allowed), reaching the home screen. */
fun Device.atHome() {
    logIn()
    // An enablement must be picked: Confirmar with nothing chosen stays on the login screen.
    perform("tap Función noche")
    perform("tap Confirmar")
}
