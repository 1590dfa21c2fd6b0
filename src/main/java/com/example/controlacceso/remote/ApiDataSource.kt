/*
 * Wraps the Api endpoints in the shape the repositories use. Most results come back as
 * ApiCallState. Two calls differ: getDownloadUrl returns a nullable Response and syncAccesses a
 * nullable list. Neither carries an error type, so their callers treat null as no usable answer.
 * Every url parameter is already a full URL, with its path appended by the repository.
 */
package com.example.controlacceso.remote

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.dtos.AccessDTO
import com.example.controlacceso.local.dtos.AccessErrorDTO
import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.local.dtos.LogDTO
import com.example.controlacceso.remote.request.AuthenticateRequest
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.ApiCallState
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The remote calls the repositories make; ApiService implements it over Api.
 */
interface ApiDataSource {

    suspend fun authenticateApplication(authRequest: AuthenticateRequest, url: String): ApiCallState<String>

    suspend fun authenticateUser(apkToken: String, authRequest: AuthenticateRequest, url: String): ApiCallState<String>

    /**
     * Token comes before deviceId here, the reverse of Api.downloadApk.
     * AccessRepository.downloadApk passes them in this order, so swapping them would send each
     * value in the wrong header.
     */
    suspend fun downloadApk(accessToken: String, deviceId: String, url: String): ApiCallState<ResponseBody>

    /**
     * A null result and a Response with no body both end as an empty URL in
     * AccessRepository.getDownloadurl.
     */
    suspend fun getDownloadUrl(accessToken: String, url: String): Response<String>?

    suspend fun getConfigurations(token: String, deviceId: String, url: String): ApiCallState<DeviceDTO>

    /**
     * On success EnablementsRepository hands the list to saveEnablements.
     */
    suspend fun getEnablements(url: String, appToken: String, user: String, version: String, deviceId: String): ApiCallState<List<HabilitacionControlResponse>>

    suspend fun getAllAccesses(url: String, token: String, version: String, username: String, deviceId: String, all: Boolean): ApiCallState<List<Access>>

    /**
     * AccessRepository.syncAccesses reads null as no answer and marks nothing synchronized. An
     * empty list means no burn was rejected.
     */
    suspend fun syncAccesses(url: String, token: String, username: String, version: String, deviceId: String, items: List<AccessDTO>): List<AccessErrorDTO>?

    suspend fun registerDevice(url: String, token: String, version: String, deviceId: String, pushToken: String): ApiCallState<String>

    /**
     * SyncManager marks the rows synchronized only inside onSuccess, so a failed upload leaves
     * them for the next round.
     */
    suspend fun uploadLogs(url: String, token: String, deviceId: String, logs: List<LogDTO>): ApiCallState<String>
}
