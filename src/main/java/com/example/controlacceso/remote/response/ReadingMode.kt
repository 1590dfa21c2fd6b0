package com.example.controlacceso.remote.response

/**
 * What a scan does with an access: burn the entry or a temporary exit.
 */
enum class ReadingMode {
    /**
     * SALIDA_TEMPORAL here differs from the SALIDA_MOMENTANEA used by logs and access states.
     */
    INGRESO,
    SALIDA_TEMPORAL
}
