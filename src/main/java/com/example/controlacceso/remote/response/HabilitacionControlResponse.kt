package com.example.controlacceso.remote.response

/**
 * An enablement: one function of a spectacle that a device may control. A data class, so the
 * enablements screen compares selected rows by value.
 */
data class HabilitacionControlResponse(
    val id: Int,
    val descripcion: String,
    val funcion: Funcion,
    val fechaHoraFuncion: String,
    val espectaculo: Espectaculo,
    val permiteReingreso: Boolean,
) {
    /**
     * The nested types are data classes too, so equality covers the function and spectacle names.
     */
    data class Funcion(val nombre: String)

    data class Espectaculo(val nombre: String)
}
