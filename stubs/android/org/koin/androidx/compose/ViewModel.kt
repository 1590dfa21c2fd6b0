// Stand-in for org.koin.androidx.compose.koinViewModel (koin-androidx-compose AAR): handed on to
// koin-compose-viewmodel's org.koin.compose.viewmodel.koinViewModel.
@file:JvmName("ViewModel_standinKt")

package org.koin.androidx.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import org.koin.compose.viewmodel.koinViewModel as composeKoinViewModel

@Composable
inline fun <reified T : ViewModel> koinViewModel(): T = composeKoinViewModel()
