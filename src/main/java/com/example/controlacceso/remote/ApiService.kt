/*
 * Adapts each remote operation to the Api client by passing its parameters through and converting
 * the outcome with the default helpers inherited from IService. Most methods go through
 * processCall, so a failure arrives as an ApiCallState error while coroutine cancellation still
 * propagates. getDownloadUrl and syncAccesses use process instead and yield null when the call
 * throws. No state is held beyond the injected api.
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

class ApiService(private val api: Api) : IService, ApiDataSource {

    override suspend fun authenticateApplication(authRequest: AuthenticateRequest, url: String): ApiCallState<String> {
        return processCall { api.authenticateApplication(authRequest, url) }
    }

    override suspend fun authenticateUser(apkToken: String, authRequest: AuthenticateRequest, url: String): ApiCallState<String> {
        return processCall { api.authenticateUser(apkToken, authRequest, url) }
    }

    /**
     * Api.downloadApk takes deviceId before accessToken, the reverse of this method's parameters,
     * so keep that order when editing.
     */
    override suspend fun downloadApk(accessToken: String, deviceId: String, url: String): ApiCallState<ResponseBody> {
        return processCall { api.downloadApk(deviceId, accessToken, url) }
    }

    /**
     * Null only means the call threw; a returned Response can still carry an HTTP error status,
     * because process catches exceptions and nothing else.
     */
    override suspend fun getDownloadUrl(accessToken: String, url: String): Response<String>? {
        return process { api.getDownloadUrl(accessToken, url) }
    }

    /**
     * The url goes first to Api.getConfiguration, unlike this method's own parameter order.
     */
    override suspend fun getConfigurations(token: String, deviceId: String, url: String): ApiCallState<DeviceDTO> {
        return processCall { api.getConfiguration(url, token, deviceId) }
    }

    override suspend fun getEnablements(url: String, appToken: String, user: String, version: String, deviceId: String): ApiCallState<List<HabilitacionControlResponse>> {
        return processCall { api.getEnablements(url, appToken, user, version, deviceId) }
    }

    override suspend fun getAllAccesses(url: String, token: String, version: String, username: String, deviceId: String, all: Boolean): ApiCallState<List<Access>> {
        return processCall { api.getAllAccess(url, token, version, username, deviceId, all) }
    }

    /**
     * Callers must treat null as a failed sync, since process discards the exception.
     */
    override suspend fun syncAccesses(url: String, token: String, username: String, version: String, deviceId: String, items: List<AccessDTO>): List<AccessErrorDTO>? {
        return process { api.postUnsyncedAccess(url, token, username, version, deviceId, items) }
    }

    /**
     * The push token is sent as a single-entry map under the key pushToken rather than as a bare
     * string.
     */
    override suspend fun registerDevice(url: String, token: String, version: String, deviceId: String, pushToken: String): ApiCallState<String> {
        return processCall { api.registerDevice(url, token, version, deviceId, mapOf("pushToken" to pushToken)) }
    }

    override suspend fun uploadLogs(url: String, token: String, deviceId: String, logs: List<LogDTO>): ApiCallState<String> {
        return processCall { api.postLogs(url, token, deviceId, logs) }
    }
}
