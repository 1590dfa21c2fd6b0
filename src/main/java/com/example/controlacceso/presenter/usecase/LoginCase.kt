/*
 * Authenticates a user through the repository on the IO dispatcher and keeps the session in step
 * with the outcome: an error clears the session, while a success stores the returned token and the
 * user name.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clase que contiene la lógica de autenticación de usuario
 */
class LoginCase(private val repo: AccessRepository,
                private val sessionManager: SessionManager) {

    suspend operator fun invoke(token: String, user: String, pass:String): ApiCallState<String>{
        return withContext(Dispatchers.IO){
            val login =  repo.authenticateUser(token, user, pass,sessionManager.makeUrlSecurity())
            if (login.isError())
                sessionManager.clearSession()
            else if(login.isSuccess()){
                // A success whose data is null leaves the session unchanged.
                login.data?.let {
                    sessionManager.setUserToken(it)
                    sessionManager.setUserName(user)
                }
            }
            // The call state is returned to the caller unchanged, whatever it is.
            return@withContext login
        }
    }
}
