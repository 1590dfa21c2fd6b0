// Stand-in for org.koin.androidx.compose.koinViewModel (koin-androidx-compose AAR): handed on to
// koin-compose-viewmodel's org.koin.compose.viewmodel.koinViewModel.
@file:JvmName("ViewModel_standinKt")

package org.koin.androidx.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.compose.viewmodel.koinViewModel as composeKoinViewModel

@Composable
inline fun <reified T : ViewModel> koinViewModel(
    qualifier: Qualifier? = null,
    viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    },
    key: String? = null,
    noinline parameters: ParametersDefinition? = null,
): T = composeKoinViewModel(
    qualifier = qualifier,
    viewModelStoreOwner = viewModelStoreOwner,
    key = key,
    parameters = parameters,
)
