/*
 * Wraps a screen in a Material scaffold that can show snackbar messages and a blocking loading
 * dialog, both driven by one loading flag and one snackbar host. The content lambda doesn't get
 * that state directly. It receives two callbacks: one to post a message, one to turn loading on or
 * off. Posting a message also ends loading, so a screen can report a result with a single call.
 * LoadingDialog is a separate composable that only draws the spinner card; it is shown and hidden
 * entirely through the loading flag.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

@Composable
fun TacaLayout(
    topBar: @Composable () -> Unit = {},
    content: @Composable (onMessage: (String) -> Unit, onLoading: (Boolean) -> Unit) -> Unit
) {
    // showSnackbar is a suspend function, so the plain message callback needs this
    // composition-bound scope to launch it.
    val scope = rememberCoroutineScope()
    val state = remember { SnackbarHostState() }
    // remember keeps the flag across recompositions but not across configuration changes, so
    // loading resets to false then.
    val loading = remember { mutableStateOf(false) }

    // Toggling the flag adds or removes the dialog from composition; nothing else opens or closes
    // it.
    if (loading.value) {
        LoadingDialog(dismiss = { loading.value = false })
    }
    Scaffold(
        topBar = topBar,
        snackbarHost = { SnackbarHost(hostState = state) }
    ) { padding ->
        Column(Modifier
            .fillMaxSize()
            .padding(padding)) {
            content(
                { msg ->
                    loading.value = false
                    // Launching keeps the callback non-suspending; it returns before the snackbar
                    // is shown.
                    scope.launch { state.showSnackbar(msg) }
                },
                { loading.value = it }
            )
        }
    }
}

@Composable
fun LoadingDialog(
    dismiss: () -> Unit
) {
    // Back press and outside taps are disabled, so the dialog stays up until content sets loading
    // to false.
    Dialog(
        onDismissRequest = dismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        Card(
            shape = RoundedCornerShape(2.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
            colors = CardColors(
                contentColor = Color.White,
                containerColor = Color.White,
                disabledContainerColor = Color.White,
                disabledContentColor = Color.White
            )
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 40.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(16.dp))

                CircularProgressIndicator(
                    color = Color(0xFF013E31),
                    strokeCap = StrokeCap.Round,
                    modifier = Modifier.fillMaxSize()
                )

                Spacer(Modifier.height(16.dp))
                Text(
                    text = "Cargando...",
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
