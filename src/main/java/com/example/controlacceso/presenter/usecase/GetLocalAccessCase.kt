package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.repository.AccessRepository

/**
 * Clase que contiene la lógica de consulta de acceso local
 */
class GetLocalAccessCase(private val repo: AccessRepository) {

    /**
     * This runs in the caller's context, and callers must handle a null Access.
     */
    suspend operator fun invoke(code : String): Access?{
        return repo.checkCode(code)
    }
}
