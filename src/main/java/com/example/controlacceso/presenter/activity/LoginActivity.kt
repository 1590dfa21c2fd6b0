/*
 * Hosts the login flow in Compose as a navigation graph that starts at the login route. After a
 * successful login it moves to the choice of enablements, and it also offers the configuration
 * screen. TacaLayout supplies the message and loading callbacks that the screens share; login
 * messages arrive as string resource ids and are resolved to text here. Confirming enablements
 * hands over to MainActivity. Cancelling clears the session and pops back to login. When the login
 * reports that an update is required, installUpdate passes the downloaded package to the system
 * installer.
 */
package com.example.controlacceso.presenter.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.controlacceso.presenter.config.configScreen
import com.example.controlacceso.presenter.enablements.EnablementsScreen
import com.example.controlacceso.presenter.login.LOGIN_ROUTE
import com.example.controlacceso.presenter.login.loginScreen
import com.example.controlacceso.presenter.shared.SimpleAppBar
import com.example.controlacceso.presenter.shared.TacaLayout
import com.example.controlacceso.presenter.shared.rememberAppState
import com.example.controlacceso.presenter.style.TacaTheme
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.goToNewActivity
import java.io.File
import org.koin.android.ext.android.inject

/**
 * Route used only inside this graph, to reach the enablement choice after login.
 */
private const val ENABLEMENTS_ROUTE = "enablements"

/**
 * Login, then the choice of enablements; the configuration is reachable from the app bar.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Injected lazily by Koin, and needed only when the enablement choice is cancelled.
     */
    private val sessionManager: SessionManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TacaTheme {
                // The start destination must match the one given to the NavHost below.
                val appState = rememberAppState(startDestination = LOGIN_ROUTE)
                val navController = appState.navController

                TacaLayout(
                    topBar = { SimpleAppBar(onNavigate = appState::cleanNavigate) }
                ) { onMessage: (String) -> Unit, onLoading: (Boolean) -> Unit ->
                    NavHost(navController = navController, startDestination = LOGIN_ROUTE) {
                        // The login reports messages as string resource ids, which getString turns
                        // into text before they reach the shared message callback.
                        loginScreen(
                            onLoginComplete = { appState.cleanNavigate(ENABLEMENTS_ROUTE) },
                            onMessage = { onMessage(getString(it)) },
                            onLoading = onLoading,
                            onUpdate = ::installUpdate,
                        )

                        configScreen()

                        composable(ENABLEMENTS_ROUTE) {
                            EnablementsScreen(
                                // Only a confirmed choice keeps the session that the login started.
                                onCancel = {
                                    sessionManager.clearSession()
                                    navController.popBackStack()
                                },
                                onComplete = { goToNewActivity<MainActivity>() }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the update that DownloadApkCase saved to the package installer.
     */
    private fun installUpdate() {
        // Looks for the package under this fixed name in the app-specific external files
        // directory.
        val file = File(getExternalFilesDir(null), "TA_Control_Acceso.apk")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            // NEW_TASK starts the installer in its own task, and the read grant applies to the
            // data Uri set just above.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        startActivity(intent)
    }
}
