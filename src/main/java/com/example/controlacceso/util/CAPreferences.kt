/*
 * Keeps the device's settings in one private SharedPreferences file and mirrors them as a
 * ConfigDTO in a StateFlow. Every write goes through edit, which applies the change and then
 * rebuilds the whole ConfigDTO from the file, so readers of current see each change.
 * SessionManager writes through the same edit and reads some keys straight from prefs. Missing
 * values read as empty strings, false, zero or the default interval.
 */
package com.example.controlacceso.util

import android.content.Context
import android.content.SharedPreferences
import com.example.controlacceso.local.dtos.ConfigDTO
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The device's settings in SharedPreferences; current is rebuilt and re-emitted on every write.
 */
class CAPreferences(context: Context) {

    /**
     * SessionManager reads the tokens and the logging flag through this field, since ConfigDTO
     * does not carry them.
     */
    internal val prefs: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Generated on first use and kept, so the server always sees the same device.
     */
    val deviceId: String = prefs.getString(DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(DEVICE_ID, it).apply() }

    /**
     * Declared after deviceId because read() uses it. In the other order, read() would see
     * deviceId still null during construction.
     */
    private val state = MutableStateFlow(read())
    val current: StateFlow<ConfigDTO> = state.asStateFlow()

    fun setTickantelIp(value: String) = edit { putString(IP_PORT, value) }

    /**
     * The mode is stored as free text, and read() returns an empty string when it is unset.
     */
    fun setConnectionMode(mode: String) = edit { putString(CONNECTION, mode) }

    fun setConnectionStatus(status: Boolean) = edit { putBoolean(CONNECTION_STATUS, status) }

    fun setLastSyncTime(time: Long) = edit { putLong(LAST_SYNC, time) }

    /**
     * Stored as comma-joined text, so [3, 7] becomes "3,7", and an empty list stores an empty
     * string.
     */
    fun setEnablements(ids: List<Int>) = edit { putString(ENABLEMENTS, ids.joinToString(",")) }

    /**
     * Reads the cached state, not the file, so it reflects the last edit.
     */
    fun enablements(): List<Int> = current.value.enablements

    /**
     * The access sync interval in milliseconds.
     */
    fun getSyncAccessTime(): Long = current.value.accessSyncTime * 1000L

    /**
     * apply() writes the file asynchronously, but the in-memory SharedPreferences already holds
     * the change, so the read() right after sees it.
     */
    internal fun edit(block: SharedPreferences.Editor.() -> Unit) {
        prefs.edit().apply(block).apply()
        // Rebuilds every field, not only the edited one. StateFlow skips the emission when the new
        // value equals the old one.
        state.value = read()
    }

    /**
     * Parses enablements leniently. "3,x,7" gives [3, 7], and an empty string gives an empty list
     * because toIntOrNull drops the blank piece.
     */
    private fun read() = ConfigDTO(
        ipPort = prefs.getString(IP_PORT, "").orEmpty(),
        deviceId = deviceId,
        user = prefs.getString(USER, "").orEmpty(),
        tag = prefs.getString(TAG, "").orEmpty(),
        connection = prefs.getString(CONNECTION, "").orEmpty(),
        connectionStatus = prefs.getBoolean(CONNECTION_STATUS, false),
        logSyncTime = prefs.getInt(LOG_SYNC, DEFAULT_SYNC_SECONDS),
        accessSyncTime = prefs.getInt(ACCESS_SYNC, DEFAULT_SYNC_SECONDS),
        lastSyncTime = prefs.getLong(LAST_SYNC, 0L),
        enablements = prefs.getString(ENABLEMENTS, "").orEmpty().split(",").mapNotNull { it.toIntOrNull() },
        allowEntry = prefs.getBoolean(ALLOW_ENTRY, false),
        useCamera = prefs.getBoolean(USE_CAMERA, false),
        layout = prefs.getString(LAYOUT, "").orEmpty(),
    )

    companion object {
        // Changing the file name starts from empty settings, including a new device id.
        private const val NAME = "ca_preferences"
        // Until the server's device configuration arrives; a zero interval would repost at once.
        private const val DEFAULT_SYNC_SECONDS = 60
        private const val DEVICE_ID = "device_id"
        private const val IP_PORT = "ip_port"
        private const val CONNECTION = "connection"
        private const val CONNECTION_STATUS = "connection_status"
        private const val LAST_SYNC = "last_sync"
        private const val ENABLEMENTS = "enablements"
        // Keys from here on are internal because SessionManager reads or writes them directly.
        internal const val USER = "user"
        internal const val TAG = "tag"
        // log_sync and access_sync hold seconds. getSyncAccessTime and SyncManager multiply them
        // by 1000.
        internal const val LOG_SYNC = "log_sync"
        internal const val ACCESS_SYNC = "access_sync"
        internal const val ALLOW_ENTRY = "allow_entry"
        internal const val USE_CAMERA = "use_camera"
        internal const val LAYOUT = "layout"
        // Read only by SessionManager.logEnabled; an absent key means logging is off.
        internal const val LOGGING = "logging"
        internal const val APK_TOKEN = "apk_token"
        internal const val USER_TOKEN = "user_token"
    }
}
