package com.example.controlacceso.remote.request

/**
 * States of an access; the names travel as they are to and from the server.
 */
enum class AccessState {
    /**
     * Renaming a constant changes both what is sent and what is recognised from the server.
     */
    NO_INGRESADO,
    INGRESADO,
    SALIDA_MOMENTANEA
}
