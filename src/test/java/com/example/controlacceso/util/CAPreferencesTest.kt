/*
 * Checks that CAPreferences keeps one device id across instances, and that
 * SessionManager.clearSession ends the login but keeps the APK token. Both tests build these
 * classes directly on the Robolectric application.
 */
package com.example.controlacceso.util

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
    fun deviceIdIsKept() {
        assertTrue(prefs.deviceId.isNotBlank())
        // A second instance on the same context reads the same id, so the id is stored and not
        // made per instance.
        assertEquals(prefs.deviceId, CAPreferences(context).deviceId)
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
        // clearSession empties the user in the current preferences but leaves apkToken as it was.
        assertEquals("app", session.apkToken)
    }
}
