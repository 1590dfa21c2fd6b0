// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Messaging AAR): a push message's
// data and sender.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val from: String? = null)
