package com.example.controlacceso.presenter.login

import com.example.controlacceso.AppRun
import com.example.controlacceso.koin
import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.logIn
import com.example.controlacceso.presenter.activity.LoginActivity
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.screen
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppRun() {

    @Test
    fun logInDownloadsAllThenConfirmedEnablementsOpenHome() = runApp {
        logIn()
        assertTrue(screen(), screen().contains("Función noche - 14/11/2025 21:00"))
        // The tag and access B002 are already stored before any enablement is confirmed.
        assertEquals("Puerta 1", koin<CAPreferences>().current.value.tag)
        assertNotNull(koin<TacaDatabase>().getAccess("B002"))
        perform("tap Confirmar")
        // Confirmar with nothing selected does nothing.
        assertTrue("nothing chosen stays", activity is LoginActivity)
        perform("tap Función matiné")
        perform("tap Confirmar")
        assertTrue(activity is MainActivity)
        // Only Función matiné was tapped, so the stored enablement list is its id alone, 2.
        assertEquals(listOf(2), koin<CAPreferences>().enablements())
    }

    @Test
    fun cancelOnEnablementsEndsTheLogin() = runApp {
        logIn()
        perform("tap Cancelar")
        assertTrue(screen(), screen().contains("INGRESAR"))
        perform("back")
        // Going back after cancelling must not reach a session; the app still shows LoginActivity.
        assertTrue("the app opened again asks for the login", activity is LoginActivity)
    }

    @Test
    fun wrongPasswordShowsServerErrorAndCanBeCorrected() = runApp {
        logIn(password = "otra")
        assertTrue(screen(), screen().contains("No se pudo completar la operación con el servidor"))
        assertFalse(koin<SessionManager>().isUserLogedIn())
        // Only the password is typed again; the user field keeps portero from the first attempt.
        perform("type Contraseña=clave123")
        perform("tap Ingresar")
        assertTrue(screen(), screen().contains("Función noche"))
    }

    @Test
    fun userWithoutEnablementsShowsItsBanner() = runApp {
        logIn(user = "sinhab")
        assertTrue(screen(), screen().contains("El usuario no tiene habilitaciones asignadas"))
        assertTrue(activity is LoginActivity)
    }

    @Test
    fun outdatedVersionDownloadsTheUpdateAndStartsTheInstaller() = runApp(seed = "stubs/server/seed-update.json") {
        logIn()
        // The APK must be written into the app's external files directory. The last external
        // intent must open that same file with the package-archive MIME type.
        val file = File(app.getExternalFilesDir(null), "TA_Control_Acceso.apk")
        assertTrue(file.length() > 0)
        val installer = external.last()
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals(file.path, installer.data?.path)
    }
}
