package com.example.controlacceso.presenter.activity

import com.example.controlacceso.AppRun
import com.example.controlacceso.ControlAccesoApplication
import com.example.controlacceso.koin
import com.example.controlacceso.screen
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ConnectivityObserver
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.SyncManager
import com.example.controlacceso.viewmodel.AccessViewModel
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
        assertTrue(screen(), screen().contains("INGRESAR"))
        // what MainActivity injects resolves from the modules the Application loaded
        koin<SessionManager>(); koin<ConnectivityObserver>(); koin<CAPreferences>()
        koin<AccessViewModel>(); koin<SyncManager>(); koin<ScanViewModel>()
    }
}
