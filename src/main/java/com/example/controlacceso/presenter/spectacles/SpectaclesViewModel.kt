/*
 * Gives the spectacles screen a flow of the enablements this device controls, each paired with its
 * burnt-entry count.
 */
package com.example.controlacceso.presenter.spectacles

import androidx.lifecycle.ViewModel
import com.example.controlacceso.presenter.usecase.SpectaclesCase
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import kotlinx.coroutines.flow.Flow

class SpectaclesViewModel(spectaclesCase: SpectaclesCase) : ViewModel() {

    /**
     * Built once, when the ViewModel is created. The chosen ids are read then, so a later change
     * to them does not reach this flow.
     */
    val spectacles: Flow<List<Pair<HabilitacionControlResponse, Int>>> = spectaclesCase()
}
