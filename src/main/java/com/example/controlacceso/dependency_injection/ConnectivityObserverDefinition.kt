/*
 * Creates a ConnectivityObserver from the Android context and the container's CAPreferences.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ConnectivityObserver
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConnectivityObserverDefinition : (Scope, ParametersHolder) -> ConnectivityObserver {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConnectivityObserver {
        // RemoteModule registers this as a factory, so each injection gets its own observer, while
        // all of them share one CAPreferences.
        return ConnectivityObserver(scope.androidContext(), scope.get<CAPreferences>())
    }
}
