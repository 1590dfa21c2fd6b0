@file:JvmName("ApiCallStateKt")

package com.example.controlacceso.util

suspend inline fun <T> ApiCallState<out T>.onError(crossinline block: suspend ApiCallError.() -> Unit): ApiCallState<out T> {
    // The block gets the parsed error as receiver; the state itself is returned so calls can
    // chain.
    if (isError()) block(parseError())
    return this
}

suspend inline fun <T> ApiCallState<out T>.onSuccess(crossinline block: suspend T.() -> Unit): ApiCallState<out T> {
    // A success carrying null data skips the block.
    if (isSuccess() && data != null) block(data)
    return this
}
