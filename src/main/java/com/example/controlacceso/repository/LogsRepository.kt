/*
 * Moves each log database call onto Dispatchers.IO. LogsCase saves rows through it, and
 * SyncManager reads the unsynchronized rows and marks them after upload.
 */
package com.example.controlacceso.repository

import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.local.dtos.LogDTO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogsRepository(private val db: TacaDatabase) {

    suspend fun save(log: LogDTO) = withContext(Dispatchers.IO) { db.insertLog(log) }

    suspend fun unsynced(): List<LogDTO> = withContext(Dispatchers.IO) { db.unsyncedLogs() }

    /**
     * Rows are matched by their stored id only, not by content.
     */
    suspend fun markSynced(logs: List<LogDTO>) = withContext(Dispatchers.IO) { db.markLogsSynced(logs.map { it.id }) }
}
