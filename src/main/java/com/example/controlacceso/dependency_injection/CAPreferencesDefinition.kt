/*
 * Provides CAPreferences built on the Application context; CoreModule registers it as a single, so
 * every consumer in the container shares one instance.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.util.CAPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CAPreferencesDefinition : (Scope, ParametersHolder) -> CAPreferences {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CAPreferences {
        return CAPreferences(scope.androidApplication())
    }
}
