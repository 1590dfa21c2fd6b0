package com.example.controlacceso.remote.response

/**
 * Operation recorded with each log row.
 */
enum class OperacionControlAcceso {
    /**
     * LogsCase stores the constant's name in each log row, so renaming it changes uploaded logs.
     */
    INGRESO,
    SALIDA_MOMENTANEA
}
