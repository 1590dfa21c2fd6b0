/*
 * Only these two modes exist, so a when over them needs no else branch.
 */
package com.example.controlacceso.remote.response

enum class ConnectionMode {
    ONLINE,
    OFFLINE
}
