package com.example.controlacceso.util

/**
 * A failed call as ApiCallState.parseError reads it.
 */
data class ApiCallError(val type: ApiCallState.ErrorType, val message: String)
