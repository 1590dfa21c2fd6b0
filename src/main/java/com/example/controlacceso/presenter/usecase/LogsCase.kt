/*
 * Turns scan outcomes into LogDTO rows and stores them through LogsRepository. Each row is stamped
 * with the current time, the session's user name and the device id. The three public methods
 * differ only in what they hand to the private log. A general error carries no access code. An
 * access error carries the code and the given error type. A successful access uses the access
 * state as its message and no error type.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.dtos.LogDTO
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.repository.LogsRepository
import com.example.controlacceso.util.SessionManager

/**
 * Writes a log row for every scan; SyncManager uploads them later.
 */
class LogsCase(
    private val repo: LogsRepository,
    private val sessionManager: SessionManager,
) {
    suspend fun logError(message: String, error: TipoDeError, operation: OperacionControlAcceso) =
        log(null, message, operation, error)

    suspend fun logAccessError(access: Access, message: String, operation: OperacionControlAcceso, error: TipoDeError) =
        log(access.codigoIngreso, message, operation, error)

    /**
     * A null estado becomes an empty message, and tipoError stays null.
     */
    suspend fun logAccess(access: Access, operation: OperacionControlAcceso) =
        log(access.codigoIngreso, access.estado.orEmpty(), operation, null)

    /**
     * Enum values are stored by name, so renaming an OperacionControlAcceso or TipoDeError
     * constant changes what is written and later uploaded. usuario is read at call time, so a row
     * written after clearSession gets an empty user name.
     */
    private suspend fun log(code: String?, message: String, operation: OperacionControlAcceso, error: TipoDeError?) =
        repo.save(
            LogDTO(
                fecha = System.currentTimeMillis(),
                usuario = sessionManager.userName,
                dispositivo = sessionManager.deviceId,
                codigoIngreso = code,
                operacion = operation.name,
                tipoError = error?.name,
                mensaje = message,
            )
        )
}
