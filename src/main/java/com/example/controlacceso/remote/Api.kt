/*
 * Declares the server's HTTP endpoints for Retrofit. Each method takes its full target through
 * @Url, so the base URL never decides the address. Identity travels in headers (token, deviceId,
 * usuario, version) rather than in the body. Methods declared to return String rely on a converter
 * that reads plain text, such as StringConverterFactory. All methods are suspend except getDevice,
 * which returns a Deferred. getDownloadUrl is the only one that returns the raw Response.
 */
package com.example.controlacceso.remote

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.dtos.AccessDTO
import com.example.controlacceso.local.dtos.AccessErrorDTO
import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.local.dtos.LogDTO
import com.example.controlacceso.remote.request.AuthenticateRequest
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Every call takes its full URL, built by the repositories from the configured server address.
 */
interface Api {

    /**
     * Takes no token header, unlike every other call here. The credentials go in the JSON body.
     */
    @POST
    suspend fun authenticateApplication(@Body request: AuthenticateRequest, @Url url: String): String

    /**
     * Needs the given token in the token header, besides the user's credentials in the body.
     */
    @POST
    suspend fun authenticateUser(@Header("token") apkToken: String, @Body request: AuthenticateRequest, @Url url: String): String

    @GET
    @Streaming
    suspend fun downloadApk(@Header("deviceId") deviceId: String, @Header("token") token: String, @Url url: String): ResponseBody

    /**
     * Returns the raw Response, so a non-2xx status does not throw. AccessRepository reads body()
     * and falls back to an empty string.
     */
    @GET
    suspend fun getDownloadUrl(@Header("token") token: String, @Url url: String): Response<String>

    /**
     * The url comes first here, unlike in ApiDataSource.getConfigurations. Retrofit binds
     * arguments by annotation, not by position.
     */
    @GET
    suspend fun getConfiguration(@Url url: String, @Header("token") token: String, @Header("deviceId") deviceId: String): DeviceDTO

    @GET
    suspend fun getEnablements(
        @Url url: String,
        @Header("token") token: String,
        @Header("usuario") user: String,
        @Header("version") version: String,
        @Header("deviceId") deviceId: String
    ): List<HabilitacionControlResponse>

    @GET
    suspend fun getAllAccess(
        @Url url: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("usuario") user: String,
        @Header("deviceId") deviceId: String,
        @Query("todos") all: Boolean
    ): List<Access>

    /**
     * The body is the list of pending burns. The reply lists the burns the server did not accept,
     * each with the server's state, and AccessRepository.syncAccesses applies that state.
     */
    @POST
    suspend fun postUnsyncedAccess(
        @Url url: String,
        @Header("token") token: String,
        @Header("usuario") user: String,
        @Header("version") version: String,
        @Header("deviceId") deviceId: String,
        @Body items: List<AccessDTO>
    ): List<AccessErrorDTO>

    /**
     * Deferred, as CallUtil awaits it.
     */
    @GET
    fun getDevice(
        @Url url: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("deviceId") deviceId: String
    ): Deferred<DeviceDTO>

    /**
     * The Map<String, String> body is serialized as a JSON object.
     */
    @POST
    suspend fun registerDevice(
        @Url url: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("deviceId") deviceId: String,
        @Body body: Map<String, String>
    ): String

    /**
     * Sends no usuario or version header, unlike the access calls.
     */
    @POST
    suspend fun postLogs(
        @Url url: String,
        @Header("token") token: String,
        @Header("deviceId") deviceId: String,
        @Body logs: List<LogDTO>
    ): String
}
