/*
 * Checks how ApiCallState.parseError maps failures to ErrorType while keeping the throwable's
 * message, and that onSuccess and onError run only for their own status. HTTP errors are real
 * Retrofit HttpExceptions, whose message carries the status code.
 */
package com.example.controlacceso.util

import com.example.controlacceso.util.ApiCallState.ErrorType
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiCallStateTest {

    // Response.error(code, body) refuses codes under 400, so the 301 comes in a raw response.
    private fun http(code: Int) = HttpException(
        Response.error<Any>(
            "".toResponseBody(),
            okhttp3.Response.Builder().code(code).message("status").protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://localhost/").build()).build()
        )
    )

    @Test
    fun parseErrorMapsTheStatusInTheMessage() {
        // 403 maps to AUTHORIZATION, 301 to VERSION and an IOException to UNKNOWN; each keeps the
        // exception's own message.
        listOf(http(403) to ErrorType.AUTHORIZATION, http(301) to ErrorType.VERSION, IOException("timeout") to ErrorType.UNKNOWN)
            .forEach { (e, type) -> assertEquals(ApiCallError(type, e.message!!), ApiCallState.error<String>(e).parseError()) }
        // A success state has no error, so parseError gives UNKNOWN with an empty message.
        assertEquals(ApiCallError(ErrorType.UNKNOWN, ""), ApiCallState.success("x").parseError())
    }

    @Test
    fun onSuccessAndOnErrorRunOnlyForTheirStatus() = runBlocking {
        // Error and loading states may carry stale data; onSuccess must still skip them.
        val ran = mutableListOf<Any>()
        for (state in listOf(ApiCallState.success("token"), ApiCallState.error(http(403), "stale"), ApiCallState.loading("stale"))) {
            state.onSuccess { ran += this }.onError { ran += type }
        }
        // Only the success adds its data and only the 403 error adds its type; the loading state
        // adds nothing.
        assertEquals(listOf("token", ErrorType.AUTHORIZATION), ran)
    }
}
