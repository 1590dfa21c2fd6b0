/*
 * Describes an API call's outcome as a status with optional data and error, created through the
 * companion factories. parseError sorts the throwable into an error type by searching its message
 * for code substrings, and the onError and onSuccess extensions run a block only in the matching
 * state, then return the same state so they can be chained.
 */
package com.example.controlacceso.util

import android.util.EventLogTags

/**
 * Outside code in the same module must use the companion factories, and each of them sets apiError
 * to null.
 */
data class ApiCallState<out T> internal constructor(
    val status: Status,
    val data: T?,
    val apiError: EventLogTags.Description?,
    val error: Throwable?
) {

    fun isError() = status == Status.ERROR

    fun isSuccess() = status == Status.SUCCESS

    fun parseError(): ApiCallError {

        // A null error or message becomes an empty string, which ends in UNKNOWN.
        val errorType = error?.localizedMessage ?: ""
        // Branches are tested in order and the first match wins, so a message holding both "403"
        // and "301" gives AUTHORIZATION.
        return when {
            error?.localizedMessage?.contains("403") == true -> {
                ApiCallError(ErrorType.AUTHORIZATION, errorType)
            }
            error?.localizedMessage?.contains("403") == true -> {ApiCallError(
                ErrorType.ENABLEMENTS, errorType)
            }
            error?.localizedMessage?.contains("301") == true -> ApiCallError(ErrorType.VERSION, errorType)

            else -> ApiCallError(ErrorType.UNKNOWN, errorType)
        }
    }


    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    enum class ErrorType {
        UNKNOWN,
        AUTHORIZATION,
        ENABLEMENTS,
        VERSION
    }

    companion object {

        fun <T> success(data: T? = null): ApiCallState<T> {
            return ApiCallState(status = Status.SUCCESS, data = data, apiError = null, error = null)
        }

        fun <T> error(error: Throwable, data: T? = null): ApiCallState<T> {
            return ApiCallState(status = Status.ERROR, data = data, apiError = null, error = error)
        }

        fun <T> loading(data: T? = null): ApiCallState<T> {
            return ApiCallState(status = Status.LOADING, data = data, apiError = null, error = null)
        }
    }

}

suspend inline fun <T> ApiCallState<T>.onError(crossinline block: suspend ApiCallError.() -> Unit): ApiCallState<T> {
    if (isError()) block(parseError())
    return this
}

suspend inline fun <T> ApiCallState<T>.onSuccess(crossinline block: suspend T.() -> Unit): ApiCallState<T> {
    // A success whose data is null skips the block.
    if (isSuccess() && data != null) block(data)
    return this
}
