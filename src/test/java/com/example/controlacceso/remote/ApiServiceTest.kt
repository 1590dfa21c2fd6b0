package com.example.controlacceso.remote

import com.example.controlacceso.remote.request.AuthenticateRequest
import com.example.controlacceso.util.ApiCallState.ErrorType
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.BackEnd

/** ApiService over the app's own Retrofit Api, from the Koin the Application starts. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {

    private val server = BackEnd()
    private val api get() = GlobalContext.get().get<ApiDataSource>()
    private val session get() = GlobalContext.get().get<SessionManager>()

    @Before
    fun setUp() {
        server.start()
        GlobalContext.get().get<CAPreferences>().setTickantelIp(server.hostPort)
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private suspend fun appToken() =
        api.authenticateApplication(AuthenticateRequest("ca", "PASSWORD_PLACEHOLDER"), session.makeUrlSecurity() + "aplicacion").data!!

    private suspend fun login(password: String) =
        api.authenticateUser(appToken(), AuthenticateRequest("portero", password), session.makeUrlSecurity() + "usuario")

    private suspend fun enablements() = api.getEnablements(
        session.makeUrlAccesos() + "habilitaciones", appToken(), "portero", session.version, session.deviceId
    )

    @Test
    fun badPasswordIsRefusedAndGoodLoginGetsTheUsersEnablements() = runBlocking {
        assertEquals(ErrorType.AUTHORIZATION, login("mala").parseError().type)
        val login = login("clave123")
        assertTrue(login.isSuccess() && !login.data.isNullOrBlank())
        assertEquals(listOf(1, 2), enablements().data?.map { it.id })
    }

    @Test
    fun outdatedAppGetsVersionError() = runBlocking {
        server.setRequiredVersion("9.0")
        assertEquals(ErrorType.VERSION, enablements().parseError().type)
    }
}
