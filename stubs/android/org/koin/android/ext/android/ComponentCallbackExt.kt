// Stand-in for org.koin.android.ext.android (koin-android AAR): inject/getKoinScope for Android
// components (Activity, Service, Application), resolved from the global Koin context's root scope.
@file:JvmName("ComponentCallbackExt_standinKt")

package org.koin.android.ext.android

import android.content.ComponentCallbacks
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
@Suppress("UnusedReceiverParameter")
fun ComponentCallbacks.getKoinScope(): Scope = GlobalContext.get().scopeRegistry.rootScope

inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = lazy { getKoinScope().get<T>() }
