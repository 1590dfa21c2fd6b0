/*
 * Registers factories for seven screen view models with Koin. Each get() is resolved by the
 * constructor parameter's type when the view model is first requested, so every such type must be
 * defined in a loaded module or creation fails at runtime.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.presenter.config.ConfigViewModel
import com.example.controlacceso.presenter.enablements.EnablementsViewModel
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.login.LoginViewModel
import com.example.controlacceso.presenter.spectacles.SpectaclesViewModel
import com.example.controlacceso.viewmodel.AccessViewModel
import com.example.controlacceso.viewmodel.DeviceViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Instances live in the requesting owner's ViewModelStore, so they survive configuration changes.
 */
val vmModule = module {
    viewModel { AccessViewModel(get(), get(), get(), get()) }

    // The count of get() calls must match LoginViewModel's constructor arity.
    viewModel { LoginViewModel(get(), get(), get(), get(), get(), get(), get()) }

    viewModel { DeviceViewModel(get(), get()) }

    viewModel {
        ScanViewModel(get(), get(), get(), get(), get(), get(), get())
    }

    viewModel { ConfigViewModel(get(), get()) }

    viewModel { SpectaclesViewModel(get()) }

    viewModel { EnablementsViewModel(get(), get()) }
}
