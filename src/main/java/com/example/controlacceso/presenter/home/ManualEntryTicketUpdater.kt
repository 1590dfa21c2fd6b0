package com.example.controlacceso.presenter.home

import androidx.compose.runtime.MutableState

/**
 * Stores the ticket typed in the manual entry dialog into its state.
 */
internal class ManualEntryTicketUpdater(
    private val ticket: MutableState<String>
) : (String) -> Unit {
    /**
     * Writes the raw text with no trimming or validation, so an empty string clears the ticket.
     */
    override fun invoke(value: String) {
        ticket.value = value
    }
}
