package com.example.controlacceso.viewmodel

import com.example.controlacceso.AppRun
import com.example.controlacceso.atHome
import com.example.controlacceso.koin
import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.screen
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.SyncManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest : AppRun() {

    @Test
    fun accessSyncUploadsBurnsAndDownloadsChanges() = runApp {
        atHome()
        perform("scan A001")
        // The server marks B003 as let in by another device; the access sync must bring that
        // change down.
        server.setAccessState("B003", "INGRESADO", "otro-dispositivo-77")
        perform("wait 21")
        val db = koin<TacaDatabase>()
        assertEquals("INGRESADO", server.accessState("A001"))
        assertEquals("INGRESADO", db.getAccess("B003")?.estado)
        // After the sync, A001's entry has been uploaded, no access is left unsynced, and the
        // connection is flagged as up.
        assertTrue(db.unsyncedAccesses().isEmpty())
        assertTrue(koin<CAPreferences>().current.value.connectionStatus)
        assertTrue(screen(), screen().contains("Última sincronización"))
        perform("network off")
        assertEquals("OFFLINE", koin<CAPreferences>().current.value.connection)
        perform("network on")
        assertEquals("ONLINE", koin<CAPreferences>().current.value.connection)
        perform("network on 2")
        perform("network off 1")
        assertEquals("ONLINE", koin<CAPreferences>().current.value.connection)
    }

    @Test
    fun logRowsReachTheServerUntilSyncIsCancelled() = runApp {
        atHome()
        perform("scan A001")
        perform("wait 31")
        assertEquals(listOf("A001"), server.logs.map { it["codigoIngreso"] })
        assertTrue(koin<TacaDatabase>().unsyncedLogs().isEmpty())
        koin<SyncManager>().cancelSync()
        perform("scan ZZZ")
        perform("wait 31")
        // After cancelSync the log of ZZZ is never sent; the server still holds only A001's.
        assertEquals(1, server.logs.size)
    }

    @Test
    fun pushTokenIsRegisteredAndAMessageRefreshesTheDevice() = runApp {
        atHome()
        perform("token push-123")
        assertEquals("push-123", server.pushTokens[koin<CAPreferences>().deviceId])
        val session = koin<SessionManager>()
        // Both delays are lowered to 5 so the refresh can be seen restoring 30 and 20.
        session.delayLogs = 5
        session.delayAccess = 5
        perform("push message=actualizar")
        assertEquals(30, session.delayLogs)
        assertEquals(20, session.delayAccess)
        session.delayLogs = 5
        // A push with tipo=actualizar triggers the same refresh as one with message=actualizar.
        perform("push tipo=actualizar")
        assertEquals(30, session.delayLogs)
    }
}
