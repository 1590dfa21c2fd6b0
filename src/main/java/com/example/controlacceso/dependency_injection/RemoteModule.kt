/*
 * Registers the networking graph into a Koin module: the OkHttpClient and the Retrofit Api as
 * singletons, and ConnectivityObserver and ApiDataSource as factories that build a new instance
 * per request.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.remote.Api
import com.example.controlacceso.remote.ApiDataSource
import com.example.controlacceso.util.ConnectivityObserver
import okhttp3.OkHttpClient
import org.koin.core.module.Module

internal object RemoteModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.factory<ConnectivityObserver> {
            ConnectivityObserverDefinition(this, it)
        }

        module.factory<ApiDataSource> { ApiDataSourceDefinition(this, it) }

        module.single<OkHttpClient> { OkHttpClientDefinition(this, it) }

        module.single<Api> { ApiDefinition(this, it) }
    }
}
