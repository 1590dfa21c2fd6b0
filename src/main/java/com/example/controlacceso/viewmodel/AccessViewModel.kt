/*
 * Runs access synchronization and device registration in viewModelScope, so the work ends with the
 * ViewModel. synchronize reads the session values once, uploads pending burns before downloading
 * changes, and then records in the preferences whether the server answered.
 */
package com.example.controlacceso.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.presenter.usecase.GetAccessCase
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AccessViewModel(
    private val repo: AccessRepository,
    private val getAccessCase: GetAccessCase,
    private val sessionManager: SessionManager,
    private val preferences: CAPreferences,
) : ViewModel() {

    /**
     * Uploads this device's pending burns, then downloads what changed since the last download.
     * Without a session there is no token to call with, so nothing is done.
     */
    fun synchronize(context: Context): Job = viewModelScope.launch {
        if (!sessionManager.isUserLogedIn()) return@launch
        val token = sessionManager.userToken
        val user = sessionManager.userName
        // The upload runs first, so the burns made here reach the server before the download asks
        // for changes.
        val answered = repo.syncAccesses(token, user, sessionManager.version, sessionManager.deviceId, sessionManager.makeUrlAccesos())
        getAccessCase(token, user, sessionManager.deviceId, sessionManager.version, all = false)
        // The connection status follows only the upload's answer; the download's result is not
        // checked here.
        preferences.setConnectionStatus(answered)
        // The last-sync time moves only when the server answered, so a failed round keeps the
        // previous time.
        if (answered) preferences.setLastSyncTime(System.currentTimeMillis())
    }

    fun registerDevice(deviceId: String, pushToken: String, userToken: String, version: String, url: String): Job =
        viewModelScope.launch {
            // The returned ApiCallState is not read here.
            repo.registerDevice(deviceId, pushToken, userToken, version, url)
        }
}
