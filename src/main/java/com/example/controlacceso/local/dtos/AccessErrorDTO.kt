package com.example.controlacceso.local.dtos

/**
 * A burn the server refused; estado is the server's own state of that access.
 */
data class AccessErrorDTO(
    val codigoIngreso: String,
    val estado: String?,
    val mensaje: String?,
)
