package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.repository.EnablementsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Clase que contiene las operaciones para obtener habilitaciones desde la fuente de datos.
 * @param  repo: Repositorio de datos
 */
class GetEnablementsCase(private val repo: EnablementsRepository) {
/**
* Metodo que obtiene todas las habilitaciones desde la base de datos reactiva
 */
    operator fun invoke(): Flow<List<HabilitacionControlResponse>>{
        // This is not a suspend call; the work happens only when the caller collects the returned
        // Flow.
        return repo.getLocalEnablements()
    }
    /**
     * Metodo encargado de obtener una habilitacion mediante su id
     * @param id el identificador unico de la habilitacion
     * @return HabilitacionControlResponse - la habilitacion de control obtenida del repositorio
     */
    suspend fun single(id: Int) : HabilitacionControlResponse{
        // The lookup runs on IO, and the result type is non-null, so there is no empty case to
        // check here.
        return withContext(Dispatchers.IO){
             repo.getEnablement(id)
        }
    }
}
