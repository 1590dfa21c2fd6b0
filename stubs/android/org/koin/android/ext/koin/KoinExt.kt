// Stand-in for org.koin.android.ext.koin (koin-android AAR): register the Android Context (and the
// Application) in Koin and read them back from a Scope. Hands on to koin-core.
@file:JvmName("KoinExt_standinKt")

package org.koin.android.ext.koin

import android.app.Application
import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.scope.Scope
import org.koin.dsl.module

fun KoinApplication.androidContext(androidContext: Context): KoinApplication {
    koin.loadModules(listOf(module {
        single<Context> { androidContext }
        if (androidContext is Application) single<Application> { androidContext }
    }))
    return this
}

fun Scope.androidContext(): Context = get()

fun Scope.androidApplication(): Application = get()
