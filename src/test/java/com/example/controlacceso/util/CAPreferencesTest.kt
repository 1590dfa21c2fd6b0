package com.example.controlacceso.util

import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.local.dtos.DeviceDTO
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CAPreferencesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = CAPreferences(context)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun currentReEmitsAfterEachWrite() = runBlocking {
        val seen = Channel<ConfigDTO>(Channel.UNLIMITED)
        val job = launch { prefs.current.collect { seen.send(it) } }
        withTimeout(5_000) {
            assertEquals("", seen.receive().ipPort)
            prefs.setTickantelIp("servidor:8080")
            assertEquals("servidor:8080", seen.receive().ipPort)
            prefs.setEnablements(listOf(1, 2))
            assertEquals(listOf(1, 2), seen.receive().enablements)
        }
        assertEquals(listOf(1, 2), prefs.enablements())
        job.cancel()
    }

    @Test
    fun deviceIdIsKept() {
        assertTrue(prefs.deviceId.isNotBlank())
        assertEquals(prefs.deviceId, CAPreferences(context).deviceId)
    }

    @Test
    fun updateCopiesTheDeviceConfigurationAndSyncTimeIsInMilliseconds() {
        val session = SessionManager(context, prefs)
        val before = prefs.current.value
        assertEquals(60_000L, prefs.getSyncAccessTime())
        session.update(DeviceDTO(30, 20, true, "Puerta 1", allowEntry = true, useCamera = true, layout = "FULL"))
        val expected = before.copy(logSyncTime = 30, accessSyncTime = 20, tag = "Puerta 1", allowEntry = true, useCamera = true, layout = "FULL")
        assertEquals(expected, prefs.current.value)
        assertTrue(session.logEnabled())
        assertEquals(20_000L, prefs.getSyncAccessTime())
    }

    @Test
    fun clearSessionClearsUserAndLoginOnly() {
        val session = SessionManager(context, prefs)
        session.apkToken = "app"
        session.setUserToken("user-token")
        session.setUserName("portero")
        assertTrue(session.isUserLogedIn())
        session.clearSession()
        assertFalse(session.isUserLogedIn())
        assertEquals("", prefs.current.value.user)
        assertEquals("app", session.apkToken)
    }
}
