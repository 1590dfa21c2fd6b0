// Stand-in for org.koin.androidx.viewmodel.dsl (koin-android AAR): the viewModel { } definition,
// handed on to koin-core-viewmodel's org.koin.core.module.dsl.viewModel (a factory, so plain get()
// resolves it too).
@file:JvmName("ModuleExt_standinKt")

package org.koin.androidx.viewmodel.dsl

import androidx.lifecycle.ViewModel
import org.koin.core.definition.Definition
import org.koin.core.definition.KoinDefinition
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel as coreViewModel

inline fun <reified T : ViewModel> Module.viewModel(noinline definition: Definition<T>): KoinDefinition<T> =
    coreViewModel(definition = definition)
