/*
 * Records an access crossing: burnIn marks an Access as entered and burnOut marks it as a
 * temporary exit. Both stamp the record with the current user, device and time, flag it as
 * unsynchronized, then save it through the repository.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.remote.request.AccessState
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager

class BurnAccessCase(
    private val sessionManager: SessionManager,
    private val preferences: CAPreferences,
    private val repo: AccessRepository,
) {
    suspend fun burnIn(access: Access) {
        access.updateState(AccessState.INGRESADO)
        repo.updateAccess(access = access)
    }

    suspend fun burnOut(access: Access) {
        access.updateState(AccessState.SALIDA_MOMENTANEA)
        repo.updateAccess(access = access)
    }

    /**
     * Changes the given object in place before it is saved, so the caller's instance also shows
     * the new state. The state is stored by its enum name, and the time is epoch milliseconds.
     */
    private fun Access.updateState(state: AccessState) {
        this.estado = state.name
        this.usuario = sessionManager.userName
        this.ultimoDispositivo = preferences.deviceId
        this.fechaHora = System.currentTimeMillis()
        this.sincronizado = false
    }
}
