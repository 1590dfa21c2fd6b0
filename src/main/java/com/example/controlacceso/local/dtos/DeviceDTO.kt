package com.example.controlacceso.local.dtos

/**
 * The device configuration the server keeps for this device.
 */
data class DeviceDTO(
    val segundosSicronizacionLog: Int = 0,
    val segundosSicronizacionAccesos: Int = 0,
    val logging: Boolean = false,
    val tag: String = "",
    val allowEntry: Boolean = false,
    val useCamera: Boolean = false,
    val layout: String = "",
)
