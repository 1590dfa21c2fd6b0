/*
 * Builds a ResUtil around the Application context; CoreModule registers it as a factory, so every
 * lookup yields a new instance.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.util.ResUtil
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ResUtilDefinition : (Scope, ParametersHolder) -> ResUtil {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ResUtil {
        return ResUtil(scope.androidApplication())
    }
}
