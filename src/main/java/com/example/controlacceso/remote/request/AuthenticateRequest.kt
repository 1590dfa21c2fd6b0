/*
 * Credentials body shared by the app and user authentication calls.
 */
package com.example.controlacceso.remote.request

data class AuthenticateRequest(
    val username: String,
    val password: String,
)
