/*
 * Supplies the network code's session values: app and user tokens, user name, app version, device
 * id and sync intervals, all kept in CAPreferences. Writes go through CAPreferences.edit, so
 * current is refreshed after each one. The tokens and the logging flag are read straight from the
 * SharedPreferences. The class also builds the three area URLs from the stored ip_port, and update
 * copies a server DeviceDTO into the settings in a single edit.
 */
package com.example.controlacceso.util

import android.content.Context
import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.util.CAPreferences.Companion.ACCESS_SYNC
import com.example.controlacceso.util.CAPreferences.Companion.ALLOW_ENTRY
import com.example.controlacceso.util.CAPreferences.Companion.APK_TOKEN
import com.example.controlacceso.util.CAPreferences.Companion.LAYOUT
import com.example.controlacceso.util.CAPreferences.Companion.LOGGING
import com.example.controlacceso.util.CAPreferences.Companion.LOG_SYNC
import com.example.controlacceso.util.CAPreferences.Companion.TAG
import com.example.controlacceso.util.CAPreferences.Companion.USER
import com.example.controlacceso.util.CAPreferences.Companion.USER_TOKEN
import com.example.controlacceso.util.CAPreferences.Companion.USE_CAMERA

/**
 * Tokens, user and the device configuration, kept in the same settings that the screens read.
 */
class SessionManager(context: Context, private val preferences: CAPreferences) {

    /**
     * Read once at construction; a null versionName becomes empty.
     */
    val version: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    val deviceId: String get() = preferences.deviceId

    /**
     * Empty when unset. Setting it also re-emits current, even though ConfigDTO does not include
     * the token.
     */
    var apkToken: String
        get() = preferences.prefs.getString(APK_TOKEN, "").orEmpty()
        set(value) = preferences.edit { putString(APK_TOKEN, value) }

    val userToken: String get() = preferences.prefs.getString(USER_TOKEN, "").orEmpty()

    /**
     * Comes from the cached ConfigDTO, so it is empty after clearSession.
     */
    val userName: String get() = preferences.current.value.user

    /**
     * In seconds. SyncManager reads it before each wait, so a new value applies from the next
     * round.
     */
    var delayLogs: Int
        get() = preferences.current.value.logSyncTime
        set(value) = preferences.edit { putInt(LOG_SYNC, value) }

    var delayAccess: Int
        get() = preferences.current.value.accessSyncTime
        set(value) = preferences.edit { putInt(ACCESS_SYNC, value) }

    fun setUserToken(token: String) = preferences.edit { putString(USER_TOKEN, token) }

    fun setUserName(user: String) = preferences.edit { putString(USER, user) }

    /**
     * Only checks that a user token is stored, not that the server still accepts it.
     */
    fun isUserLogedIn(): Boolean = userToken.isNotEmpty()

    /**
     * Read from the file on each call. If logging is turned off during a wait, SyncManager still
     * finishes that round's upload and then ends the loop.
     */
    fun logEnabled(): Boolean = preferences.prefs.getBoolean(LOGGING, false)

    /**
     * Removes both keys in one edit, so current emits once. The app token stays stored.
     */
    fun clearSession() = preferences.edit {
        remove(USER_TOKEN)
        remove(USER)
    }

    fun clearApkSession() = preferences.edit { remove(APK_TOKEN) }

    fun makeUrlSecurity(): String = makeUrl("security")

    fun makeUrlAccesos(): String = makeUrl("accesos")

    fun makeUrlDownLoad(): String = makeUrl("download")

    private fun makeUrl(area: String) = "http://${preferences.current.value.ipPort}/$area/"

    /**
     * Copies the server's device configuration into the settings; null leaves them as they are.
     */
    fun update(device: DeviceDTO?) {
        // Null leaves the previous intervals and flags in place.
        if (device == null) return
        // All seven values are written in one edit, so current emits a single ConfigDTO holding
        // them.
        preferences.edit {
            putInt(LOG_SYNC, device.segundosSicronizacionLog)
            putInt(ACCESS_SYNC, device.segundosSicronizacionAccesos)
            putBoolean(LOGGING, device.logging)
            putString(TAG, device.tag)
            putBoolean(ALLOW_ENTRY, device.allowEntry)
            putBoolean(USE_CAMERA, device.useCamera)
            // LayoutDesigner.from compares this value with COMPACT.
            putString(LAYOUT, device.layout)
        }
    }
}
