package com.example.controlacceso.services

import android.content.Intent
import android.util.Log
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.viewmodel.AccessViewModel
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.getKoinScope

class RegistrationService : FirebaseMessagingService() {

    private val TAG = "MyGcmListenerService"

    private val viewModel by lazy { getKoinScope().get<AccessViewModel>() }
    private val sessionManager by lazy { getKoinScope().get<SessionManager>() }

    override fun onNewToken(token: String) {
        // The token is registered together with the session's device id, user token, version and
        // security URL.
        sendRegistrationToServer(token)
        super.onNewToken(token)
    }



    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The extracted value is only logged, never acted on.
        var message: String?

        if (remoteMessage.data != null) {
            // Si el mensaje contiene información personalizada;
            if (!remoteMessage.data.isEmpty() ) {
                // Ejemplo de acceso a la infromación vvvvv
                message = remoteMessage.data["message"]
                Log.i(TAG, "From: ${remoteMessage.from}")
                Log.i(TAG, "Message: $message")
            }

            // Runs whenever data is non-null, including an empty data map, so every such push
            // re-fetches the device settings.
            startService(Intent(this, DeviceService::class.java))
        }
        super.onMessageReceived(remoteMessage)
    }

    /**
     * Only issues the request; its outcome is not observed in this class.
     */
    private fun sendRegistrationToServer(token: String) {
        viewModel.registerDevice(
            sessionManager.deviceId,
            token,
            sessionManager.userToken,
            sessionManager.version,
            sessionManager.makeUrlSecurity()
        )
    }

}
