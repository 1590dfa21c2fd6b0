/*
 * Exposes the OkHttpClient binding by delegating to createOkHttpClient with the Application
 * context; RemoteModule keeps it single, so ApiDefinition and every other consumer share one
 * client.
 */
package com.example.controlacceso.dependency_injection

import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OkHttpClientDefinition : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient {
        return createOkHttpClient(scope.androidApplication())
    }
}
