/*
 * Joins ApiDataSource, the raw Api and TacaDatabase for accesses, authentication, device
 * configuration and updates. Most remote calls take an area URL and append their path, such as
 * aplicacion, usuario, configuracion, accesos or dispositivo. downloadApk is the exception and
 * uses its url as given. Every suspend database call runs on Dispatchers.IO. Downloaded accesses
 * are stored as synchronized. Local burns stay pending until syncAccesses uploads them and writes
 * back either the kept state or the server's. getDevice alone bypasses ApiDataSource and returns
 * the Api Deferred without awaiting it.
 */
package com.example.controlacceso.repository

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.local.dtos.AccessDTO
import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.remote.Api
import com.example.controlacceso.remote.ApiDataSource
import com.example.controlacceso.remote.request.AuthenticateRequest
import com.example.controlacceso.util.ApiCallState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

/**
 * Accesses, authentication and the device's calls; the url arguments are the area URLs that
 * SessionManager builds, and each call appends its own path.
 */
class AccessRepository(
    private val api: ApiDataSource,
    private val remote: Api,
    private val db: TacaDatabase,
) {

    suspend fun authenticateApp(username: String, password: String, urlSecurity: String): ApiCallState<String> =
        api.authenticateApplication(AuthenticateRequest(username, password), urlSecurity + "aplicacion")

    /**
     * The given token goes in the token header. The user's credentials go in the body to
     * security/usuario.
     */
    suspend fun authenticateUser(token: String, user: String, pass: String, urlSecurity: String): ApiCallState<String> =
        api.authenticateUser(token, AuthenticateRequest(user, pass), urlSecurity + "usuario")

    /**
     * Reads the device configuration from accesos/configuracion, sending the device id in a
     * header.
     */
    suspend fun getConfigurations(token: String, deviceId: String, urlAccesos: String): ApiCallState<DeviceDTO> =
        api.getConfigurations(token, deviceId, urlAccesos + "configuracion")

    /**
     * The update's full URL as the server gives it, or empty when the call failed.
     */
    suspend fun getDownloadurl(token: String, urlDownload: String): String =
        api.getDownloadUrl(token, urlDownload + "url")?.body().orEmpty()

    /**
     * The url is used as given, with no path appended. Token and deviceId are passed on in the
     * order ApiDataSource.downloadApk expects.
     */
    suspend fun downloadApk(deviceId: String, token: String, url: String): ApiCallState<ResponseBody> =
        api.downloadApk(token, deviceId, url)

    suspend fun getAllAccess(
        token: String, user: String?, deviceId: String?, version: String, urlAccesos: String, all: Boolean
    ): ApiCallState<List<Access>> =
        api.getAllAccesses(urlAccesos + "accesos", token, version, user.orEmpty(), deviceId.orEmpty(), all)

    /**
     * Downloaded accesses are the server's state, so they are stored as synchronized.
     */
    suspend fun saveToDb(all: Boolean, items: List<Access>) = withContext(Dispatchers.IO) {
        // Set before saving so syncAccesses does not upload the server's own data back. The
        // caller's Access objects are changed in place.
        items.forEach { it.sincronizado = true }
        // The same all flag used for the download is passed to saveAccesses.
        db.saveAccesses(all, items)
    }

    /**
     * Null when the code is not stored locally.
     */
    suspend fun checkCode(code: String): Access? = withContext(Dispatchers.IO) { db.getAccess(code) }

    suspend fun updateAccess(access: Access) = withContext(Dispatchers.IO) { db.updateAccess(access) }

    /**
     * Not suspend: returns the database's flow as it is, with no switch to Dispatchers.IO here.
     */
    fun burntEntriesQuantity(deviceId: String): Flow<Int> = db.burntEntries(deviceId)

    /**
     * Uploads the unsynchronized burns; a burn the server refuses takes the server's state. Returns
     * whether the server answered.
     */
    suspend fun syncAccesses(token: String, user: String, version: String, deviceId: String, urlAccesos: String): Boolean =
        withContext(Dispatchers.IO) {
            // Read before the upload. Burns stored while the call is in flight are not in this
            // batch and are left untouched, so they go out next round.
            val pending = db.unsyncedAccesses()
            // Each AccessDTO carries the code, enablement id, state, time, user and last device of
            // one burn.
            val items = pending.map { AccessDTO(it.codigoIngreso, it.habilitacionControlId, it.estado, it.fechaHora, it.usuario, it.ultimoDispositivo) }
            // A null answer returns false before any row is touched, so every burn stays pending
            // and is sent again on the next call.
            val rejected = api.syncAccesses(urlAccesos + "accesos", token, user, version, deviceId, items)
                ?: return@withContext false
            pending.forEach { access ->
                rejected.find { it.codigoIngreso == access.codigoIngreso }?.estado?.let { access.estado = it }
                // Accepted and rejected burns are both marked synchronized, so a rejected burn is
                // not sent again.
                access.sincronizado = true
                db.updateAccess(access)
            }
            // True means the server answered, even if it rejected every burn.
            true
        }

    /**
     * The push token is passed through unchanged, and the path is security/dispositivo.
     */
    suspend fun registerDevice(deviceId: String, pushToken: String, token: String, version: String, urlSecurity: String): ApiCallState<String> =
        api.registerDevice(urlSecurity + "dispositivo", token, version, deviceId, pushToken)

    /**
     * Not suspend: the caller awaits the Deferred, as DeviceViewModel does through CallUtil.
     */
    fun getDevice(deviceId: String, token: String, version: String, urlSecurity: String): Deferred<DeviceDTO> =
        remote.getDevice(urlSecurity + "dispositivo", token, version, deviceId)
}
