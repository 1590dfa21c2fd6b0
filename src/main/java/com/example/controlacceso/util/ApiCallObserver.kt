package com.example.controlacceso.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApiCallObserver<T> {
    /**
     * Observers read this through observable; only the source added in build feeds it.
     */
    internal val _mediatorPolicy = MediatorLiveData<ApiCallState<T>>()
    val observable: LiveData<ApiCallState<T>>
        get() = _mediatorPolicy
    private var policySource: LiveData<ApiCallState<T>> = MutableLiveData<ApiCallState<T>>()



    fun build(scope: CoroutineScope, action: LiveData<ApiCallState<T>>){

        // Each call runs on the main thread, since MediatorLiveData sources must be added and
        // removed there; a later call replaces the source loaded by an earlier one.
        scope.launch(Dispatchers.Main) {
            val loaded = withContext(Dispatchers.IO) {
                action
            }
            // Detach the previous source and load the new one on the main thread next to the
            // attach, so builds that overlap in the IO switch still leave one source attached.
            _mediatorPolicy.removeSource(policySource)
            loadSource(loaded)

            // The mediator only forwards the latest source, so values from a detached source never
            // reach observers.
            _mediatorPolicy.addSource(policySource) { newData ->
                _mediatorPolicy.value = newData
            }
        }
    }


    private infix fun loadSource(newSource: LiveData<ApiCallState<T>>) {
        policySource = newSource
    }
}
