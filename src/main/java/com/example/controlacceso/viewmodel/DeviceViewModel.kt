/*
 * Fetches the device configuration through a one-off CallUtil and hands the call's LiveData to
 * deviceObserver. The overrides ask for a network fetch on every call, with no local data and no
 * cache. saveCallResults passes the answer to SessionManager.update, which rewrites the sync
 * intervals, logging flag, tag and layout settings.
 */
package com.example.controlacceso.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.ApiCallObserver
import com.example.controlacceso.util.CallUtil
import com.example.controlacceso.util.SessionManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeviceViewModel(
    private val repo: AccessRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    val deviceObserver = ApiCallObserver<DeviceDTO>()

    /**
     * Fetches the device configuration from the server, keeps it in the settings and feeds the
     * observer with the call's states.
     */
    fun getDevice(deviceId: String, token: String, version: String, url: String): Job = viewModelScope.launch {
        val call = object : CallUtil<DeviceDTO, DeviceDTO>() {
            // The answer needs no conversion; the DeviceDTO is both the response and the saved
            // item.
            override suspend fun processResponse(response: DeviceDTO): DeviceDTO = response

            override suspend fun saveCallResults(items: DeviceDTO) = sessionManager.update(items)

            // Together with loadFromDb returning null and useCache returning false, this sends
            // every call to the server.
            override fun shouldFetch(data: DeviceDTO?): Boolean = true

            override suspend fun loadFromDb(): DeviceDTO? = null

            // The url is the security area URL, to which AccessRepository appends dispositivo.
            override suspend fun createCallAsync(): Deferred<DeviceDTO> = repo.getDevice(deviceId, token, version, url)

            override fun useCache(): Boolean = false
        }
        // call.build() runs the CallUtil, and its result goes to deviceObserver as LiveData.
        deviceObserver.build(viewModelScope, call.build().asLiveData())
    }
}
