/*
 * Publishes a database-then-network load as a stream of ApiCallState values through one LiveData.
 * build posts loading on the main thread, then launches a coroutine that reads the database and
 * either posts that data as success or hands over to fetchFromNetwork. That coroutine takes the
 * caller's context but the shared SupervisorJob as its parent, so build returns before the load
 * ends. Subclasses supply the reading, fetching, parsing and saving steps, and every state goes
 * out through setValue.
 */
package com.example.controlacceso.util

import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

@Suppress("RedundantSuspendModifier")
abstract class CallUtil<ResultType, RequestType> {

    /**
     * The single state stream that callers read through asLiveData.
     */
    private val result = MutableLiveData<ApiCallState<ResultType>>()

    /**
     * Parent of each coroutine build launches; because it replaces the caller's Job, cancelling
     * the caller does not cancel the load.
     */
    private val supervisorJob = SupervisorJob()

    // 1) Observamos a la base de datos
    // 2) Si es muy antiguo -> vamos a la api
    // 3) Cuando la obtenemos -> guardamos en cache y emitimos que hay datos disponibles
    suspend fun build(): CallUtil<ResultType, RequestType>{
        // Assigning value directly needs the main thread, hence the switch; later states use
        // postValue from any thread.
        withContext(Dispatchers.Main){
            result.value = ApiCallState.loading(null)
        }
        // cargamos desde la base de datos y, si hace falta, desde la api
        CoroutineScope(coroutineContext).launch(supervisorJob) {
            val dbResultType = loadFromDb()
            // Fresh database data is posted as it is; otherwise the api is called.
            if (shouldFetch(dbResultType)){
                fetchFromNetwork()
            } else {
                setValue(ApiCallState.success(dbResultType))
            }
        }
        // Returns at once so the caller can chain asLiveData and observe the states as they
        // arrive.
        return this
    }

    fun asLiveData(): LiveData<ApiCallState<ResultType>> = result

    /**
     * With notify true it posts loading first and, when useCache is true, re-reads the database
     * after saving; with notify false it posts the parsed response itself and an error without
     * database data.
     */
    internal suspend fun fetchFromNetwork(notify : Boolean = true){
        try {
            Log.d(CallUtil::class.java.name, "Fetch data from network")
            if (notify) setValue(ApiCallState.loading())
            // await suspends until the call completes; a failed call throws here and is handled by
            // the catch below.
            val apiResponse = createCallAsync().await()
            Log.i(CallUtil::class.java.name, "Data fetched from network")
            val data = processResponse(apiResponse)
            saveCallResults(data)
            if (notify && useCache()) {
                val dbResultType = loadFromDb()
                setValue(ApiCallState.success(dbResultType))
            } else {
                setValue(ApiCallState.success(data))
            }
        } catch (e: Exception) {
            if (!notify || !useCache()) {
                setValue(ApiCallState.error(e,null))
            } else {
                setValue(ApiCallState.error(e, loadFromDb()))
            }
            Log.e("CallUtil", "An error happened: $e")
        }
    }

    internal fun setValue(newValue: ApiCallState<ResultType>) {
        Log.d(CallUtil::class.java.name, "Resource: $newValue")
        // Skips states equal to the current value, so observers are not notified twice with the
        // same state.
        if (result.value != newValue)
            result.postValue(newValue)
    }

    @WorkerThread
    protected abstract suspend fun processResponse(response: RequestType) : ResultType


    @WorkerThread
    protected abstract suspend fun saveCallResults(items: ResultType)

    @MainThread
    protected abstract fun shouldFetch(data: ResultType?) : Boolean

    @MainThread
    protected abstract suspend fun loadFromDb() : ResultType?

    protected abstract suspend fun createCallAsync(): Deferred<RequestType>

    protected abstract fun useCache() : Boolean


}
