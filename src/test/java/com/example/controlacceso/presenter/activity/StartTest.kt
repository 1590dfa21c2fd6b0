/*
 * Checks a cold start without a session: the launcher must run ControlAccesoApplication and open
 * LoginActivity showing INGRESAR.
 */
package com.example.controlacceso.presenter.activity

import com.example.controlacceso.AppRun
import com.example.controlacceso.ControlAccesoApplication
import com.example.controlacceso.screen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppRun() {

    @Test
    fun launcherWithoutSessionOpensLogin() = runApp {
        assertTrue(app is ControlAccesoApplication)
        assertTrue(activity is LoginActivity)
        // screen() is passed as the failure message, so a failure prints what was on screen.
        assertTrue(screen(), screen().contains("INGRESAR"))
    }
}
