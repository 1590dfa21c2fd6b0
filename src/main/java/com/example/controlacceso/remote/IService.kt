package com.example.controlacceso.remote

import com.example.controlacceso.util.ApiCallState
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

interface IService {

    /**
     * Ejecuta un bloque seguro, manejo de error y retorna resultado.
     * @param block la lambda del bloque de codigo a ejecutar.
     */
    suspend fun <T> process(block: suspend () -> T): T? {
        // Any Exception but a cancellation becomes null, so callers lose the cause.
        return try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Ejecuta el bloque y envuelve el resultado o el error en un ApiCallState.
     */
    suspend fun <T> processCall(block: suspend () -> T): ApiCallState<T> {
        // IOException is caught before the general Exception. Both branches produce the same error
        // state holding the exception.
        return try {
            ApiCallState.success(block())
        } catch (e: IOException) {
            ApiCallState.error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiCallState.error(e)
        }
    }
}
