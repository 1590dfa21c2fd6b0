package com.example.controlacceso.presenter.home

import com.example.controlacceso.local.db.Access

/**
 * Result of the last scan shown on the home screen.
 */
sealed class ScanResult {
    /**
     * None is the state before any scan. Error carries text that has already been resolved, not
     * resource ids.
     */
    data object None : ScanResult()
    data class Success(val access: Access) : ScanResult()
    data class Error(val message: String, val description: String) : ScanResult()
}
