/*
 * Calls EnablementsRepository.syncEnablements with the accesos area URL, plus the app token, user
 * name, app version and device id taken from SessionManager.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.repository.EnablementsRepository
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager

/**
 * Downloads the enablements of the logged-in user with the app token and keeps them locally.
 */
class SyncEnablementsCase(
    private val repo: EnablementsRepository,
    private val sessionManager: SessionManager,
) {
    /**
     * Every argument is read from SessionManager when the case runs. An empty apkToken or user
     * name is sent as it is.
     */
    suspend operator fun invoke(): ApiCallState<List<HabilitacionControlResponse>> =
        repo.syncEnablements(
            sessionManager.makeUrlAccesos(),
            sessionManager.apkToken,
            sessionManager.userName,
            sessionManager.version,
            sessionManager.deviceId,
        )
}
