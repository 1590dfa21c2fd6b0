package com.example.controlacceso.dependency_injection

import com.example.controlacceso.presenter.usecase.SyncEnablementsCase
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.presenter.usecase.SpectaclesCase
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.SyncManager

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * SessionManager receives the Android Application plus one dependency that Koin resolves by type
 * through get(). Startup fails if no definition for that type is registered in a loaded module.
 */
private val sessionManagerDefinition: Scope.(ParametersHolder) -> SessionManager = {
    SessionManager(
        androidApplication(),
        get()
    )
}

private val syncManagerDefinition: Scope.(ParametersHolder) -> SyncManager = {
    SyncManager()
}

/**
 * Both managers are singles, so one shared instance lives for the whole Koin context.
 */
val coreModule = module {
    single(definition = sessionManagerDefinition)
    single(definition = syncManagerDefinition)
}

/**
 * Use cases are factories, so every injection builds a new instance, and no state carries over
 * between callers.
 */
val casesModule = module {
    factory(definition = authenticateAppCaseDefinition)
    factory(definition = loginCaseDefinition)
    factory(definition = logsCaseDefinition)
    factory(definition = downloadApkCaseDefinition)
    factory(definition = getAccessCaseDefinition)
    factory(definition = configurationsCaseDefinition)
    factory { SyncEnablementsCase(get(), get()) }
    factory { GetEnablementsCase(get()) }
    factory { SpectaclesCase(get(), get()) }
    factory(definition = getLocalAccessCaseDefinition)
    factory(definition = burntEntriesCaseDefinition)
    factory(definition = burnAccessCaseDefinition)
}
