/*
 * Reads the chosen enablement ids from the preferences and asks EnablementsRepository for those
 * enablements, each paired with its burnt-entry count.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.repository.EnablementsRepository
import com.example.controlacceso.util.CAPreferences
import kotlinx.coroutines.flow.Flow

/**
 * The enablements this device controls, each with its burnt entries.
 */
class SpectaclesCase(
    private val repo: EnablementsRepository,
    private val preferences: CAPreferences,
) {
    /**
     * The ids are read once per invocation. The returned flow keeps following the database, but
     * not later changes to the chosen ids.
     */
    operator fun invoke(): Flow<List<Pair<HabilitacionControlResponse, Int>>> =
        repo.getSpectacles(preferences.enablements())
}
