/*
 * Fetches the configuration for a token and device id on the IO dispatcher, against the access URL
 * built by SessionManager. On success it pushes the returned DeviceDTO into SessionManager, then
 * hands back the same result.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfigurationsCase(
    private val repo: AccessRepository,
    private val sessionManager: SessionManager,
) {
    suspend operator fun invoke(token: String, deviceId: String): ApiCallState<DeviceDTO> =
        withContext(Dispatchers.IO) {
            return@withContext repo.getConfigurations(
                token,
                deviceId,
                sessionManager.makeUrlAccesos(),
            ).apply { if (isSuccess()) sessionManager.update(data) }
        }
}
