package com.example.controlacceso.local.db

import com.example.controlacceso.remote.request.AccessState
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.DD_MM_YYYY_HH_MM
import com.example.controlacceso.util.toDateFormat

/**
 * One ticket's access as the server sends it and the device stores it; fechaHora is epoch ms of
 * the last change, syncAcceso the server's "yyyy-MM-dd'T'HH:mm:ss" time of its last accepted burn.
 */
data class Access(
    var codigoIngreso: String,
    var habilitacionControlId: Int,
    var estado: String? = null,
    var fechaHora: Long = 0L,
    var usuario: String? = null,
    var ultimoDispositivo: String? = null,
    var syncAcceso: String? = null,
    var nombreSector: String? = null,
    var fila: String? = null,
    var asiento: String? = null,
    var nombreBeneficiario: String? = null,
    var documentoBeneficiario: String? = null,
    var sincronizado: Boolean = true,
) {
    /**
     * Attached for display only; transient, so neither Gson nor the database carries it.
     */
    @Transient
    var enablementControl: HabilitacionControlResponse? = null

    /**
     * Display form of fechaHora in DD_MM_YYYY_HH_MM, computed on every read.
     */
    val burnAccessTime: String
        get() = fechaHora.toDateFormat(DD_MM_YYYY_HH_MM)

    /**
     * Null and empty both count as no state. The other checks compare against AccessState names,
     * so any other text matches none of them.
     */
    fun noStatus(): Boolean = estado.isNullOrEmpty()

    /**
     * statusIn, statusOut and statusNotIn are exact, case-sensitive matches on the enum name.
     */
    fun statusIn(): Boolean = estado == AccessState.INGRESADO.name

    fun statusOut(): Boolean = estado == AccessState.SALIDA_MOMENTANEA.name

    fun statusNotIn(): Boolean = estado == AccessState.NO_INGRESADO.name
}
