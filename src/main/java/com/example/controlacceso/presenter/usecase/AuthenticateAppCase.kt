/*
 * Authenticates the app itself against the backend on the IO dispatcher, using the security URL
 * built by SessionManager. A success stores the returned token as apkToken, and an authorization
 * error clears the app session. Other errors leave the session untouched, and the result is
 * returned to the caller unchanged.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.onError
import com.example.controlacceso.util.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthenticateAppCase(
    private val repo: AccessRepository,
    private val sessionManager: SessionManager,
) {
    suspend operator fun invoke(): ApiCallState<String> = withContext(Dispatchers.IO) {
        return@withContext repo.authenticateApp(
            username = "ca",
            password = "PASSWORD_PLACEHOLDER",
            urlSecurity = sessionManager.makeUrlSecurity(),
        ).apply {
            onSuccess { sessionManager.apkToken = this }
            onError { if (type == ApiCallState.ErrorType.AUTHORIZATION) sessionManager.clearApkSession() }
        }
    }
}
