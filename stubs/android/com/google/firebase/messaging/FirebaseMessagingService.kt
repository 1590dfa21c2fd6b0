// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging AAR, push
// service): a Service with the two callbacks; a run delivers a token or a message by calling them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent): IBinder? = null
}
