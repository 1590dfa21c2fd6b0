/*
 * Hosts the app's main Compose screen and sends every barcode scan to ScanViewModel. onCreate
 * starts connectivity observation, starts or cancels background sync depending on
 * sessionManager.logEnabled(), starts a repeating access sync on the main looper, and registers a
 * receiver for scanner broadcasts. Scans that arrive by broadcast and by onNewIntent both go
 * through processScanIntent, together with the readingMode field that the home screen updates.
 * Going to the background starts a 30-minute timer that clears the session and stops the sync
 * loop. Returning cancels the timer and restarts the loop, and onResume sends the user to
 * LoginActivity when sessionManager reports no login.
 */
package com.example.controlacceso.presenter.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.IntentFilter
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.os.Handler
import androidx.activity.compose.setContent
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.presenter.config.ConfigViewModel
import com.example.controlacceso.presenter.config.configScreen
import com.example.controlacceso.presenter.home.LocalConfigComposition
import com.example.controlacceso.presenter.home.LocalLayoutComposition
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.home.homeScreen
import com.example.controlacceso.presenter.shared.AppState
import com.example.controlacceso.presenter.shared.FullAppBar
import com.example.controlacceso.presenter.shared.LogoutDialog
import com.example.controlacceso.presenter.shared.TacaLayout
import com.example.controlacceso.presenter.shared.rememberAppState
import com.example.controlacceso.presenter.shared.rememberPermissions
import com.example.controlacceso.presenter.spectacles.spectaclesScreen
import com.example.controlacceso.presenter.style.TacaTheme
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ConnectivityObserver
import com.example.controlacceso.util.LayoutDesigner
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.SyncManager
import com.example.controlacceso.viewmodel.AccessViewModel
import java.util.Timer
import java.util.TimerTask
import org.koin.android.ext.android.inject
import org.koin.compose.koinInject

class MainActivity : LifecycleActivity() {

    // region Dependency Injection

    private val sessionManager: SessionManager by inject()

    private val connectivityObserver: ConnectivityObserver by inject()

    private val preferences: CAPreferences by inject()

    private val accessviewModel: AccessViewModel by inject()

    private val syncManager: SyncManager by inject()

    internal val scanViewModel: ScanViewModel by inject()

    // endregion

    // region Data/State attributes

    private var timer = Timer()

    /**
     * Created on the first enableAccessSync call, which onCreate makes, so later disableAccessSync
     * calls always find it set.
     */
    private lateinit var syncHandler: Handler

    /**
     * Starts as INGRESO and is replaced through the home screen callback. processScanIntent reads
     * it for each scan.
     */
    internal var readingMode = ReadingMode.INGRESO

    // endregion

    // region Lifecycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with connectivityObserver.stop() in onDestroy.
        connectivityObserver.init()
        initSyncManager()
        // onForeground calls this again. enableAccessSync removes any pending run before posting,
        // so the two calls still leave a single sync loop.
        enableAccessSync()
        // Registered here and unregistered only in onDestroy, so scanner broadcasts are handled
        // while the activity is in the background too.
        addReceiver()

        setContent {
            TacaTheme {
                val appState: AppState = rememberAppState(startDestination = "home")

                // koinInject keeps the same ConfigViewModel across recompositions.
                val configViewModel: ConfigViewModel = koinInject()

                val localConfig: ConfigDTO by configViewModel.configuration.collectAsStateWithLifecycle()

                var logoutAlert by remember { mutableStateOf(value = false) }

                var permissionGranted by remember { mutableStateOf(value = false) }

                val permissions = rememberPermissions { granted ->
                    permissionGranted = granted
                }

                // Keyed on permissionGranted, so it runs on first composition with false and asks
                // for the camera. If the user denies, the key stays false and does not change, so
                // the effect is not relaunched.
                LaunchedEffect(permissionGranted) {
                    if (!permissionGranted) {
                        permissions.launch(arrayOf(Manifest.permission.CAMERA))
                    }
                }

                // The callback hides the dialog before anything else. It logs out only when the
                // user confirms.
                if (logoutAlert) {
                    LogoutDialog { confirmed ->
                        logoutAlert = false
                        if (confirmed) {
                            logout()
                        }
                    }
                }

                CompositionLocalProvider(
                    LocalConfigComposition provides localConfig,
                ) {
                    // Nested inside the config provider because the layout comes from
                    // localConfig.layout. It is rebuilt whenever the configuration flow emits a
                    // new value.
                    CompositionLocalProvider(
                        LocalLayoutComposition provides LayoutDesigner.from(localConfig.layout),
                    ) {

                        TacaLayout(
                            topBar = {
                                FullAppBar(
                                    onNavigate = appState::cleanNavigate,
                                    onLogout = { logoutAlert = true }
                                )
                            }
                        ) { _: (String) -> Unit, loading: (Boolean) -> Unit ->

                            NavHost(
                                navController = appState.navController,
                                startDestination = "home",
                                exitTransition = { ExitTransition.None }
                            ) {

                                // The mode callback writes the plain readingMode field, not
                                // Compose state. The new mode applies from the next scan onward.
                                homeScreen(
                                    scanViewModel = scanViewModel
                                ) { newMode: ReadingMode ->
                                    readingMode = newMode
                                }

                                configScreen()

                                // Receives the loading setter that TacaLayout hands to its
                                // content.
                                spectaclesScreen(
                                    onLoading = loading
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val isLogedIn = sessionManager.isUserLogedIn()
        // Also catches a session cleared by the background logout timer, because onResume runs
        // when the user comes back.
        if (!isLogedIn) {
            // no ha iniciado sesión, va a la pantalla de login.
            val intent = Intent(this, LoginActivity::class.java)
            // Clearing the task leaves nothing to go back to, so pressing Back from the login
            // screen cannot return here.
            intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connectivityObserver.stop()
        removeReceiver()
    }

    override fun onForeground() {
        deactivateLogoutTimer()
        enableAccessSync()
    }

    override fun onBackground() {
        activateLogoutTimer()
        disableAccessSync()
    }

    // endregion

    // region init methods

    private fun initSyncManager() {
        if (sessionManager.logEnabled()) {
            syncManager.initSync()
        } else {
            syncManager.cancelSync()
        }
    }

    // endregion

    // region Logout methods

    /**
     * Activa el timer para realizar el logout cuando está en background
     */
    private fun activateLogoutTimer() {
        // A fresh Timer is needed because deactivateLogoutTimer cancels the old one, and
        // java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
        // timer.
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // Runs on the timer's own thread and only clears the session. The move to the
                // login screen happens in the next onResume.
                sessionManager.clearSession()
            }
        }
        // 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes in the background.
        timer.schedule(task, 30 * 60 * 1000L)
    }

    /**
     * Se desactiva el logout pues volvió a la app principal
     */
    private fun deactivateLogoutTimer() {
        // Drops the pending logout task. On the first foreground this cancels the unused Timer
        // created at field initialisation.
        timer.cancel()
    }

    /**
     * Limpia la sesión y lo regresa al login
     */
    internal fun logout() {
        sessionManager.clearSession()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    // endregion

    // region Access Sync methods

    private val synchronizeAccessTask = object : Runnable {
        // Reposts itself after preferences.getSyncAccessTime() milliseconds. This keeps a loop on
        // the main thread until removeCallbacks stops it.
        override fun run() {
            accessviewModel.synchronize(this@MainActivity)
            syncHandler.postDelayed(this, preferences.getSyncAccessTime())
        }
    }

    private fun enableAccessSync() {
        if (!::syncHandler.isInitialized) {
            syncHandler = Handler(mainLooper)
        }
        // Removing before posting keeps at most one copy of the task queued, however many times
        // enableAccessSync is called.
        syncHandler.removeCallbacks(synchronizeAccessTask)
        syncHandler.post(synchronizeAccessTask)
    }

    private fun disableAccessSync() {
        syncHandler.removeCallbacks(synchronizeAccessTask)
    }

    // endregion

    // region Scanner methods

    private fun addReceiver() {
        val scannerFilter = IntentFilter("com.scanner.broadcast")
        // From Android 13, dynamic receivers must declare whether they are exported. The scanner
        // service is another app, so its broadcasts need an exported receiver.
        if (SDK_INT >= TIRAMISU) {
            registerReceiver(scanReceiver, scannerFilter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(scanReceiver, scannerFilter)
        }
    }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            processScanIntent(intent)
        }
    }

    private fun removeReceiver() {
        unregisterReceiver(scanReceiver)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        processScanIntent(intent)
    }

    private fun processScanIntent(intent: Intent?) {
        // DataWedge intents carry the source extra and put the barcode in data_string. Any other
        // intent is read from the "data" extra, and a null intent gives null.
        val scanResult = if (intent?.hasExtra("com.symbol.datawedge.source") == true) {
            intent.getStringExtra("com.symbol.datawedge.data_string")
        } else {
            intent?.getStringExtra("data")
        }
        // Null or empty results are ignored, so intents without barcode data never reach
        // checkCode.
        if (!scanResult.isNullOrEmpty()) {
            scanViewModel.checkCode(
                code = scanResult,
                mode = readingMode
            )
        }
    }

    // endregion

}
