/*
 * Keeps the device's enablements. syncEnablements downloads them, the getters read the stored
 * copy, and getSpectacles joins the stored enablements with per-enablement burnt-entry counts into
 * one flow. Only the download switches to Dispatchers.IO; the flows come straight from
 * TacaDatabase.
 */
package com.example.controlacceso.repository

import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.remote.ApiDataSource
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

class EnablementsRepository(
    private val api: ApiDataSource,
    private val db: TacaDatabase,
) {

    /**
     * Downloads the user's enablements and replaces the stored ones with them.
     */
    suspend fun syncEnablements(
        urlAccesos: String, appToken: String, user: String, version: String, deviceId: String
    ): ApiCallState<List<HabilitacionControlResponse>> = withContext(Dispatchers.IO) {
        // Inside onSuccess, this is the downloaded list that is handed to saveEnablements.
        api.getEnablements(urlAccesos + "habilitaciones", appToken, user, version, deviceId)
            .onSuccess { db.saveEnablements(this) }
    }

    fun getLocalEnablements(): Flow<List<HabilitacionControlResponse>> = db.enablements()

    /**
     * Neither suspend nor moved to Dispatchers.IO, so the lookup runs on the caller's thread. An
     * id with no stored enablement throws IllegalStateException with the message "enablement
     * <id>".
     */
    fun getEnablement(id: Int): HabilitacionControlResponse = checkNotNull(db.enablement(id)) { "enablement $id" }

    /**
     * The chosen enablements, each with the entries burnt on it.
     */
    fun getSpectacles(ids: List<Int>): Flow<List<Pair<HabilitacionControlResponse, Int>>> =
        combine(db.enablements(), db.burntEntriesByEnablement()) { enablements, burnt ->
            enablements.filter { it.id in ids }.map { it to (burnt[it.id] ?: 0) }
        }
}
