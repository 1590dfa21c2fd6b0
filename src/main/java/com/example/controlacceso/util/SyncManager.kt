/*
 * Runs one log-upload loop at a time. initSync cancels any running loop before launching a new
 * one. Each round waits delayLogs seconds and then uploads. The loop stops when logging is found
 * disabled at the top of a round. Only the rows read before the upload are marked synchronized, so
 * rows written meanwhile wait for the next round.
 */
package com.example.controlacceso.util

import com.example.controlacceso.remote.ApiDataSource
import com.example.controlacceso.repository.LogsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Uploads the unsynchronized log rows every delayLogs seconds while the device configuration
 * enables logging. The loop runs on the main dispatcher and does its calls off it.
 */
class SyncManager : KoinComponent {

    private val sessionManager: SessionManager by inject()
    private val logsRepository: LogsRepository by inject()
    private val api: ApiDataSource by inject()

    private var job: Job? = null

    fun initSync() {
        cancelSync()
        job = CoroutineScope(Dispatchers.Main).launch {
            while (sessionManager.logEnabled()) {
                delay(sessionManager.delayLogs * 1000L)
                uploadLogs()
            }
        }
    }

    fun cancelSync() {
        job?.cancel()
        job = null
    }

    private suspend fun uploadLogs() {
        val logs = logsRepository.unsynced()
        // Without a session there is no user token for the header, so the rows stay pending.
        if (logs.isEmpty() || !sessionManager.isUserLogedIn()) return
        api.uploadLogs(sessionManager.makeUrlAccesos() + "logs", sessionManager.userToken, sessionManager.deviceId, logs)
            .onSuccess { logsRepository.markSynced(logs) }
    }
}
