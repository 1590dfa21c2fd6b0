package com.example.controlacceso.local.dtos

/**
 * What the screens show of the settings; CAPreferences builds a new one on every write.
 */
data class ConfigDTO(
    val ipPort: String = "",
    val deviceId: String = "",
    val user: String = "",
    val tag: String = "",
    val connection: String = "",
    val connectionStatus: Boolean = false,
    val logSyncTime: Int = 0,
    val accessSyncTime: Int = 0,
    val lastSyncTime: Long = 0L,
    val enablements: List<Int> = emptyList(),
    val allowEntry: Boolean = false,
    val useCamera: Boolean = false,
    val layout: String = "",
)
