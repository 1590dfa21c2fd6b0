/*
 * Checks TacaDatabase's access table on a Robolectric application context. It covers how
 * saveAccesses either merges rows or replaces the whole table depending on its flag, which rows
 * unsyncedAccesses reports after updateAccess, and that the burntEntries flow sends a new count
 * when a row changes. Koin is stopped after each test because the application each test gets
 * starts it.
 */
package com.example.controlacceso.local.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TacaDatabaseTest {

    private val db = TacaDatabase(RuntimeEnvironment.getApplication())

    /**
     * All fields except code, state and last device are fixed, so the same arguments always build
     * equal rows and whole rows can be compared.
     */
    private fun access(code: String, estado: String = "NO_INGRESADO", device: String? = null) =
        Access(code, 1, estado, fechaHora = 1_000L, ultimoDispositivo = device)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun saveAllReplacesWhileSaveChangedUpdatesAndAdds() {
        db.saveAccesses(false, listOf(access("A"), access("B")))
        // With false the table is merged: B is updated to INGRESADO, C is added and A is left
        // alone, so A, B and C read back as NO_INGRESADO, INGRESADO and NO_INGRESADO.
        db.saveAccesses(false, listOf(access("B", "INGRESADO"), access("C")))
        assertEquals(listOf("NO_INGRESADO", "INGRESADO", "NO_INGRESADO"), listOf("A", "B", "C").map { db.getAccess(it)?.estado })

        // With true the table is replaced: A, B and C disappear and only D remains, and it reads
        // back equal to what was saved.
        db.saveAccesses(true, listOf(access("D")))
        listOf("A", "B", "C").forEach { assertNull(db.getAccess(it)) }
        assertEquals(access("D"), db.getAccess("D"))
    }

    @Test
    fun unsyncedBurnIsPending() {
        db.saveAccesses(true, listOf(access("A"), access("B")))
        assertEquals(emptyList<Access>(), db.unsyncedAccesses())
        // A full save leaves nothing pending; only setting sincronizado to false before
        // updateAccess makes the row show up as unsynced.
        val burn = access("A", "INGRESADO", "me").apply { sincronizado = false }
        db.updateAccess(burn)
        assertEquals(listOf(burn), db.unsyncedAccesses())
    }

    @Test
    fun burntEntriesCountsThisDevicesEntriesOnEveryChange() = runBlocking {
        // The first count is 0: B is INGRESADO but belongs to another device, and C belongs to
        // this device but is SALIDA_MOMENTANEA.
        db.saveAccesses(true, listOf(access("A"), access("B", "INGRESADO", "other"), access("C", "SALIDA_MOMENTANEA", "me")))
        val counts = Channel<Int>(Channel.UNLIMITED)
        // Collected on IO into an unlimited channel, so each emitted count waits in order to be
        // received; the timeout keeps a missing emission from hanging the test.
        val job = launch(Dispatchers.IO) { db.burntEntries("me").collect { counts.send(it) } }
        withTimeout(5_000) {
            assertEquals(0, counts.receive())
            db.updateAccess(access("A", "INGRESADO", "me"))
            assertEquals(1, counts.receive())
        }
        // runBlocking waits for its children, so the collecting job must be cancelled for the test
        // to return.
        job.cancel()
    }
}
