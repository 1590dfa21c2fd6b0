/*
 * Turns the lists delivered by GetEnablementsCase into a Loading-then-Result stream for the
 * enablement choice screen, and stores the ids of the enablements the user confirms.
 */
package com.example.controlacceso.presenter.enablements

import androidx.lifecycle.ViewModel
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.CAPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

sealed class State {
    data object Loading : State()
    data class Result(val enablements: List<HabilitacionControlResponse>) : State()
}

class EnablementsViewModel(
    getEnablementsCase: GetEnablementsCase,
    private val preferences: CAPreferences,
) : ViewModel() {

    /**
     * Loading is emitted each time collection starts, before the case's first list arrives. Every
     * later list becomes a new Result.
     */
    val enablements: Flow<State> = getEnablementsCase().map<List<HabilitacionControlResponse>, State> { State.Result(it) }
        .onStart { emit(State.Loading) }

    /**
     * Stores the chosen enablements as the ones this device controls; an empty choice does not go on.
     */
    fun confirmEnablements(selection: List<HabilitacionControlResponse>, onComplete: () -> Unit) {
        // With nothing chosen, neither the preferences nor onComplete are touched, so the screen
        // stays where it is.
        if (selection.isEmpty()) return
        preferences.setEnablements(selection.map { it.id })
        onComplete()
    }
}
