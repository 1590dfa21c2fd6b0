/*
 * Exposes the stored configuration as a StateFlow taken straight from preferences, and writes new
 * values back through preferences on the view model's scope.
 */
package com.example.controlacceso.presenter.config

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ConfigViewModel(
    private val preferences: CAPreferences,
    private val sessionManager: SessionManager
): ViewModel() {
    val configuration: StateFlow<ConfigDTO> = preferences.current
    
    /**
     * The returned Job lets callers wait for or cancel the write, which is also cancelled when the
     * view model is cleared.
     */
    fun updateIpPort(value: String): Job =
        viewModelScope.launch {
            preferences.setTickantelIp(value)
        }

}
