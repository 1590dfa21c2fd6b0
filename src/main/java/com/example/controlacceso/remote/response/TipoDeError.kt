/*
 * LogsCase writes these by name into each error row's tipoError.
 */
package com.example.controlacceso.remote.response

enum class TipoDeError {
    NO_EXISTE,
    ESTADO_ILEGAL
}
