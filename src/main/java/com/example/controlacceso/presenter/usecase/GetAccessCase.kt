package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clase que contiene la lógica de obtención y registro de las conexiones
 * @param repo: Repositorio de datos
 */
class GetAccessCase(private val repo: AccessRepository,
                    private  val sessionManager: SessionManager) {

    /**
     * Metodo que obtiene las conexiones desde el repositorio y las registra en la base de datos
     * @param token: Identificador de seguridad
     * @param user: Cuenta de usuario Autenticado
     * @param deviceId: Identificación del dispositivo
     */
    suspend operator fun invoke(token: String,
                                user: String?,
                                deviceId: String?,
                                version: String): ApiCallState<List<Access>>{
        return withContext(Dispatchers.IO){
            // This overload always requests the full set (true) and saves with the same flag.
            val res =  repo.getAllAccess(token,user, deviceId,version,
                sessionManager.makeUrlAccesos(),true)
            // The list is the receiver (this) of the save block, and the ApiCallState is passed
            // back so callers can still see errors.
            return@withContext res.onSuccess {
                repo.saveToDb(true,this)
            }
        }
    }

    /**
     * Metodo que obtiene las conexiones desde el repositorio, las registra en la base de datos
     * interna y las devuelve; si no hay datos devuelve una lista vacia
     */
    suspend operator fun invoke(token: String,
                                user: String?,
                                deviceId: String?,
                                version: String,
                                    all: Boolean = false): List<Access>{
        // Calls with exactly four arguments resolve to the overload above, so this one is reached
        // only when all is given explicitly.
        return withContext(Dispatchers.IO){
           val data = repo.getAllAccess(
               token, user, deviceId, version,
               sessionManager.makeUrlAccesos(), all).data
            // A missing body yields an empty list and leaves the database untouched; the error
            // state is not passed on.
            if (data != null) {
                // all is forwarded so the save matches the scope of the request.
                repo.saveToDb(all,data)
                data
            } else emptyList()
        }
    }
}
