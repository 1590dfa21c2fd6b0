/*
 * Runs the login sequence as a single coroutine and reports its progress as one-off events.
 * authenticate chains five steps in order: app authentication, user login, device configuration,
 * enablement sync and access download. Each step gets the token or data it needs from an earlier
 * one, and the sequence stops at the first error. A VERSION error from the enablement sync starts
 * an update download instead of reporting that error.
 */
package com.example.controlacceso.presenter.login

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.R
import com.example.controlacceso.presenter.usecase.AuthenticateAppCase
import com.example.controlacceso.presenter.usecase.ConfigurationsCase
import com.example.controlacceso.presenter.usecase.DownloadApkCase
import com.example.controlacceso.presenter.usecase.GetAccessCase
import com.example.controlacceso.presenter.usecase.LoginCase
import com.example.controlacceso.presenter.usecase.SyncEnablementsCase
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val authenticateAppCase: AuthenticateAppCase,
    private val loginCase: LoginCase,
    private val configurationsCase: ConfigurationsCase,
    private val syncEnablementsCase: SyncEnablementsCase,
    private val getAccessCase: GetAccessCase,
    private val downloadApkCase: DownloadApkCase,
    private val sessionManager: SessionManager,
) : ViewModel() {

    sealed class State {
        data object Loading : State()
        data object Authenticated : State()
        data class Error(val error: ApiCallState.ErrorType) : State()
        data class Message(val msg: Int) : State()
        data object UpdateRequired : State()
    }

    // Events, not a held state: a screen that comes back must not see the last result again.
    private val state = MutableSharedFlow<State>()

    /**
     * With no replay, an event emitted while no screen is collecting is dropped rather than kept
     * for a later collector.
     */
    fun stateFlow(): Flow<State> = state

    /**
     * Authenticates the app and the user, then downloads the device configuration, the user's
     * enablements and every access. The first failure ends it with its error.
     */
    fun authenticate(user: String, password: String, context: Context): Job = viewModelScope.launch {
        state.emit(State.Loading)
        val app = authenticateAppCase()
        if (app.isError()) return@launch fail(app)
        // The app authentication's data is passed on as the first argument of the user login; a
        // null is turned into an empty string.
        val login = loginCase(app.data.orEmpty(), user, password)
        if (login.isError()) return@launch fail(login)
        val token = login.data.orEmpty()
        // The configuration is fetched with the user's token for this device's id.
        val configuration = configurationsCase(token, sessionManager.deviceId)
        if (configuration.isError()) return@launch fail(configuration)
        val enablements = syncEnablementsCase()
        if (enablements.isError()) {
            // Only a VERSION error leads to the update; any other error type ends the sequence
            // with that error.
            return@launch if (enablements.parseError().type == ApiCallState.ErrorType.VERSION) update(context, token) else fail(enablements)
        }
        // A successful sync that returns no enablements still ends the sequence, with an
        // ENABLEMENTS error.
        if (enablements.data.isNullOrEmpty()) return@launch state.emit(State.Error(ApiCallState.ErrorType.ENABLEMENTS))
        val accesses = getAccessCase(token, user, sessionManager.deviceId, sessionManager.version)
        if (accesses.isError()) return@launch fail(accesses)
        // Emitted only after all five steps have succeeded.
        state.emit(State.Authenticated)
    }

    private suspend fun fail(result: ApiCallState<*>) = state.emit(State.Error(result.parseError().type))

    /**
     * An outdated app gets the update downloaded; only a saved file asks for the install.
     */
    private suspend fun update(context: Context, token: String) {
        // The download returns true when the file was saved. False yields a message id rather than
        // an error type.
        if (downloadApkCase(context, token, sessionManager.deviceId)) state.emit(State.UpdateRequired)
        else state.emit(State.Message(R.string.update_download_error))
    }
}
