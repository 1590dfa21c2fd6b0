package com.example.controlacceso.local.dtos

/**
 * One log row, stored locally and uploaded while logging is enabled.
 */
data class LogDTO(
    val id: Long = 0L,
    val fecha: Long,
    val usuario: String?,
    val dispositivo: String,
    val codigoIngreso: String?,
    val operacion: String,
    val tipoError: String?,
    val mensaje: String,
)
