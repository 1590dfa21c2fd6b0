/*
 * Supplies the ApiDataSource binding by backing the interface with an ApiService built on the
 * container's Api.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.remote.Api
import com.example.controlacceso.remote.ApiDataSource
import com.example.controlacceso.remote.ApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiDataSourceDefinition : (Scope, ParametersHolder) -> ApiDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ApiDataSource {
        // RemoteModule registers Api as a single, so every ApiService shares one Retrofit proxy.
        return ApiService(scope.get<Api>())
    }
}
