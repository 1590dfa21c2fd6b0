package com.example.controlacceso.local.dtos

/**
 * A burn as it is uploaded to the server.
 */
data class AccessDTO(
    val codigoIngreso: String,
    val habilitacionControlId: Int,
    val estado: String?,
    val fechaHora: Long,
    val usuario: String?,
    val dispositivo: String?,
)
