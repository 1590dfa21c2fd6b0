/*
 * Opens Configuración from the login menu and from the main menu and checks what it shows and
 * stores through CAPreferences. Before login the device id is shown with no Etiqueta row, and the
 * server address can be edited; after atHome the tag, the user and two delays are listed.
 */
package com.example.controlacceso.presenter.config

import com.example.controlacceso.AppRun
import com.example.controlacceso.atHome
import com.example.controlacceso.koin
import com.example.controlacceso.screen
import com.example.controlacceso.util.CAPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest : AppRun() {

    @Test
    fun serverAddressIsEditedFromTheLoginMenu() = runApp {
        val preferences = koin<CAPreferences>()
        perform("tap Más opciones")
        perform("tap Configuración")
        assertTrue(screen().contains(preferences.deviceId))
        assertFalse("no user, no tag row", screen().contains("Etiqueta"))
        perform("tap Servidor (IP:puerto)")
        perform("type Servidor=otro:1")
        // Cancelar throws away the typed value, so ipPort stays empty, as nothing was set before
        // login.
        perform("tap Cancelar")
        assertEquals("", preferences.current.value.ipPort)
        perform("tap Servidor (IP:puerto)")
        perform("type Servidor=\$SERVER")
        perform("tap Aceptar")
        assertEquals(server.hostPort, preferences.current.value.ipPort)
    }

    @Test
    fun mainMenuShowsTheDeviceConfiguration() = runApp {
        atHome()
        perform("tap Más opciones")
        perform("tap Configuración")
        // Each value is checked on its own so that a failure names the full screen.
        listOf("Etiqueta", "Puerta 1", "portero", "30 segundos", "20 segundos").forEach {
            assertTrue(screen(), screen().contains(it))
        }
    }
}
