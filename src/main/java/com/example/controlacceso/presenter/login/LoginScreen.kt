/*
 * Builds a login form in Jetpack Compose: a title, an animated error banner, a user field, a
 * password field with a show-password checkbox, and a log-in button. LoginScreen keeps the typed
 * user and password in remembered state and passes them to the view model's authenticate when the
 * button is clicked. A LaunchedEffect collects the view model's state flow and turns each state
 * into calls to the caller's callbacks, and sets the local error value that ErrorInfo displays.
 * InputField owns its text and reports each edit upward, so the parent's copies stay in step only
 * through onValue. PasswordField and PasswordCheck pass the checkbox state upward to switch
 * password masking on and off.
 */
package com.example.controlacceso.presenter.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import com.example.controlacceso.R
import com.example.controlacceso.presenter.home.LocalLayoutComposition
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.util.ApiCallState
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.koinViewModel

/**
 * Callers supply the navigation and feedback callbacks; the view model defaults to the one Koin
 * resolves for this composition.
 */
@Composable
fun LoginScreen(
    onComplete: () -> Unit,
    onMessage: (Int) -> Unit,
    onLoading: (Boolean) -> Unit,
    onUpdateRequired: () -> Unit,
    viewModel: LoginViewModel = koinViewModel(),
) {
    // These mirror the contents of the text fields, updated through onValue, and are read only
    // when the button is clicked.
    var user by remember {
        mutableStateOf("")
    }

    var password by remember {
        mutableStateOf("")
    }

    // Null hides the error banner; only an Error state sets it, and any other state resets it to
    // null.
    var error by remember { mutableStateOf<ApiCallState.ErrorType?>(null) }

    val context = LocalContext.current

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves; collectLatest drops an unfinished handler if a newer state arrives.
    LaunchedEffect(Unit) {
        // Each emitted state first updates loading and error, so going from Error to Loading
        // clears the banner and shows loading in the same step; then at most one of the three
        // callbacks fires.
        viewModel.stateFlow().collectLatest {
                state ->
            onLoading(state is LoginViewModel.State.Loading)
            error = if (state is LoginViewModel.State.Error) state.error else null
            when {
                state is LoginViewModel.State.Authenticated -> onComplete()
                state is LoginViewModel.State.Message -> onMessage(state.msg)
                state is LoginViewModel.State.UpdateRequired -> onUpdateRequired()
            }
        }
    }

    Column(
        Modifier
            .padding(
                horizontal = Dimens.PADDING_LARGE,
                vertical = Dimens.PADDING_SMALL,
            )
            .fillMaxSize()
    ) {
        Text(
            stringResource(R.string.app_name).uppercase(),
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // The weight makes this middle block take all the height left between the title and the
        // button, so the fields sit centred vertically.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(Dimens.FULL_WEIGHT_RATIO)
                .background(Color.White),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // ErrorInfo receives the nullable error directly and draws nothing when it is null, so
            // the banner is empty while it animates out.
            AnimatedVisibility(visible = error != null) {
                ErrorInfo(
                    error,
                    modifier = Modifier.padding(
                        vertical = Dimens.PADDING_MEDIUM,
                    )
                )
            }
            InputField(
                placeholder = stringResource(R.string.input_user),
                onValue = { user = it },
                icon = { Icon(painterResource(R.drawable.ic_baseline_person_24), null) },
            )
            PasswordField(stringResource(R.string.input_password)) {
                password = it
            }
        }
        // Sends the latest user and password values together with the Compose context; the outcome
        // comes back only through the state flow collected above.
        Button(
            onClick = {
                viewModel.authenticate(user, password, context)
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RectangleShape,
        ) {
            Text(stringResource(R.string.log_in).uppercase())
        }
    }
}

@Composable
fun ErrorInfo(errorType: ApiCallState.ErrorType?, modifier: Modifier = Modifier) {
    if (errorType != null) {
        // Only ENABLEMENTS has its own texts; every other error type falls back to the generic
        // pair.
        val (title, description) = when (errorType) {
            ApiCallState.ErrorType.ENABLEMENTS ->
                Pair(stringResource(R.string.no_enablements_error_title), stringResource(R.string.no_habilitaciones))
            else -> Pair(stringResource(R.string.error_generic), stringResource(R.string.server_error))
        }

        val maxDescriptionLines = 2
        Column(
            modifier = modifier
                .background(Colors.Error),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The description is shown in light text on the error colour and is limited to
            // maxDescriptionLines lines.
            SizeableText(
                description,
                style = LocalLayoutComposition.current.errorDescriptionStyle(),
                modifier = Modifier.padding(Dimens.PADDING_MEDIUM),
                color = Colors.TEXT_COLOR_LIGHT,
                textAlign = TextAlign.Center,
                maxLines = maxDescriptionLines
            )
        }
    }
}

@Composable
fun PasswordField(placeholder: String, onValue: (String) -> Unit) {

    // False keeps the password masked until the checkbox is ticked.
    var visible by remember { mutableStateOf(false) }


    // The transformation is recomputed from visible on each recomposition, so ticking the box in
    // the supporting PasswordCheck switches between masked and plain text without changing the
    // stored value.
    InputField(
        placeholder = placeholder,
        onValue = onValue,
        icon = { Icon(painterResource(R.drawable.ic_outline_visibility_off_24), null) },
        visual = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        support = {
            PasswordCheck() {
                visible = it
            }
        }
    )
}

@Composable
fun InputField(
    modifier: Modifier = Modifier.fillMaxWidth(),
    placeholder: String, onValue: (String) -> Unit,
    icon: @Composable () -> Unit,
    visual: VisualTransformation = VisualTransformation.None,
    support: (@Composable () -> Unit)? = null,
) {
    // The field owns its text and callers never set it; they only receive each edit through
    // onValue, so the parent's copy starts empty just like this one.
    var value by remember { mutableStateOf("") }

    // onValueChange must store the new text locally, because TextField shows only value and would
    // otherwise stay blank.
    TextField(
        value = value,
        onValueChange = {
            value = it
            onValue(it)
        },
        modifier = modifier,
        textStyle = MaterialTheme.typography.displayLarge,
        placeholder = { Text(placeholder, style = MaterialTheme.typography.displayLarge) },
        leadingIcon = icon,
        supportingText = support,
        visualTransformation = visual,
        singleLine = true,
        colors = Colors.inputTextColors()
    )
}

@Composable
fun PasswordCheck(onChange: (Boolean) -> Unit) {
    // The checkbox state is local; onChange reports each toggle so the owner can react to it.
    var checked by remember { mutableStateOf(false) }

    // Arrangement.End places the checkbox and its hint label at the right edge of the supporting
    // text area.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked, onCheckedChange = {
            checked = it
            onChange(it)
        }, colors = CheckboxDefaults.colors(uncheckedColor = Colors.Placeholder))
        Text(
            stringResource(R.string.input_password_hint),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
