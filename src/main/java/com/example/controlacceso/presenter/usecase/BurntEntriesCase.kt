/*
 * Exposes a Flow of the burnt-entry count that the repository reports for this device's stored id.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.CAPreferences
import kotlinx.coroutines.flow.Flow

class BurntEntriesCase(
    private val repo: AccessRepository,
    private val preferences: CAPreferences,
) {
    operator fun invoke(): Flow<Int> = repo.burntEntriesQuantity(deviceId = preferences.deviceId)
}
