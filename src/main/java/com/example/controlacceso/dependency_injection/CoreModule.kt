/*
 * Registers general helpers into a Koin module: three singletons, each created once on first
 * request, and ResUtil, which is rebuilt on every lookup.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ResUtil
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.SyncManager
import org.koin.core.module.Module

internal object CoreModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Registration order does not matter here, because Koin resolves dependencies only when an
        // instance is first requested.
        module.single<SessionManager> { sessionManagerDefinition(this, it) }

        module.single<SyncManager> { syncManagerDefinition(this, it) }

        module.single<CAPreferences> { CAPreferencesDefinition(this, it) }

        module.factory<ResUtil> { ResUtilDefinition(this, it) }
    }
}
