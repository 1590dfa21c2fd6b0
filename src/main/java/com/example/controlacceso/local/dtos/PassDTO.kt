package com.example.controlacceso.local.dtos

/**
 * What a pass's code carries: the access code and who it belongs to.
 */
data class PassDTO(
    val codigoIngreso: String,
    val nombreBeneficiario: String? = null,
    val documentoBeneficiario: String? = null,
)
