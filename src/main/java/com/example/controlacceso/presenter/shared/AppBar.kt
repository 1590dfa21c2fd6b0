/*
 * Top app bar composables that share one AppBar shell with a fixed title and differ only in their
 * actions. SimpleAppBar offers just the Configuration menu entry. FullAppBar adds a connection
 * status dot, read from LocalConfigComposition, plus a three-entry menu. OptionsMenu keeps its own
 * open/closed state and passes the chosen option's tag to its caller.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.example.controlacceso.presenter.home.LocalConfigComposition
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.remote.response.ConnectionMode

@Composable
fun AppBar(
    actions: @Composable RowScope.() -> Unit,
    navigationIcon: @Composable () -> Unit = { } // Proveemos una implementación por defecto
) {
    TopAppBar(
        title = { Text("Control Acceso") },
        navigationIcon = navigationIcon,
        actions = actions
    )
}

@Composable
fun SimpleAppBar(onNavigate: (String) -> Unit) {

    AppBar(
        actions = {
            OptionsMenu(
                items = listOf(MenuOption.Configuration),
                onClick = onNavigate
            )
        }
    )
}


@Composable
fun FullAppBar(
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit
) {
    AppBar(
        actions = {
            ConnectionIndicator(
                connection = LocalConfigComposition.current.connection,
                status = LocalConfigComposition.current.connectionStatus
            )
            OptionsMenu(
                items = listOf(
                    MenuOption.Spectacles,
                    MenuOption.Configuration,
                    MenuOption.Logout
                ),
                onClick = { tag: String ->
                    when (tag) {
                        // Logout is intercepted here and never reaches onNavigate, so navigation
                        // only receives the Spectacles and Configuration tags.
                        MenuOption.Logout.tag -> onLogout()
                        else -> onNavigate(tag)
                    }
                }
            )
        }
    )
}

@Composable
fun ConnectionIndicator(
    connection: String,
    status: Boolean
) {
    // animateColorAsState fades to each newly chosen color instead of switching at once.
    val statusColor by animateColorAsState(
        targetValue = when {
            // OFFLINE wins regardless of status, e.g. connection "OFFLINE" with status false still
            // shows the offline color.
            connection == ConnectionMode.OFFLINE.name -> Colors.CONNECTION_OFFLINE
            // Example: "ONLINE" with status false gives the error color, while "ONLINE" with true,
            // or any other connection string, falls through to the online color.
            connection == ConnectionMode.ONLINE.name && !status -> Colors.CONNECTION_ERROR
            else -> Colors.CONNECTION_ONLINE
        }
    )

    Box(
        modifier = Modifier
            .size(Dimens.APPBAR_STATUS_HEIGHT)
            .clip(CircleShape)
            .background(color = statusColor)
    )
}

@Composable
fun OptionsMenu(
    items: List<MenuOption>,
    onClick: (String) -> Unit
) {
    // remember keeps the flag across recompositions, and each OptionsMenu instance holds its own
    // flag.
    val expanded = remember { mutableStateOf(false) }

    Box {
        IconButton(onClick = { expanded.toggleExpanded() }) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "Más opciones",
            )
        }

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.toggleExpanded() },
            modifier = Modifier.background(Color.White)
        ) {
            // Options are shown in list order, and any option that is neither Spectacles nor
            // Configuration gets the logout text. Selecting an item first calls onClick with its
            // tag, then toggles the flag to close the menu.
            items.forEach { option ->
                DropdownMenuItem(
                    text = {
                        when(option) {
                            is MenuOption.Spectacles -> SpectaclesMenuOptionText()
                            is MenuOption.Configuration -> ConfigurationMenuOptionText()
                            else -> LogoutMenuOptionText()
                        }
                    },

                    onClick = {
                        onClick(option.tag)
                        expanded.toggleExpanded()
                    },
                    colors = MenuDefaults.itemColors(
                        textColor =  Color.Black
                    )
                )
            }
        }
    }
}

/**
 * One toggle serves the icon button, dismissal and item selection; dismiss and select only fire
 * while the menu is open, so toggling there always closes it.
 */
private fun MutableState<Boolean>.toggleExpanded() { value = !value }
