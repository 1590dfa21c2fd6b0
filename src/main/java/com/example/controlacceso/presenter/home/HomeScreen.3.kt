package com.example.controlacceso.presenter.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

@Composable
fun ReadStatus(status: ScanResult, modifier: Modifier = Modifier) {

    // Animates toward the new color each time the status changes instead of switching at once.
    // Everything that is neither Error nor Success, None included, gets the neutral color.
    val statusColor by animateColorAsState(
        when (status) {
            is ScanResult.Error -> Colors.READ_STATUS_ERROR
            is ScanResult.Success -> Colors.READ_STATUS_SUCCESS
            else -> Colors.READ_STATUS_NONE
        }
    )

    // Icon shown for the last read: ok on success, error otherwise
    fun getStatusIcon() =
        if (status is ScanResult.Success) R.drawable.read_ok else R.drawable.read_error

    // Icon padding comes from the layout composition provided above this composable, not from
    // Dimens.
    val layoutDesign = LocalLayoutComposition.current

    Box(
        modifier = modifier
            .background(statusColor)
            .padding(layoutDesign.statusIconPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // Hidden only while status is None. Any other state that isn't Success shows the error
        // icon, because getStatusIcon falls back to it.
        AnimatedVisibility(visible = status !is ScanResult.None) {
            Icon(
                painter = painterResource(getStatusIcon()),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                tint = Colors.ICON_TINT
            )
        }
    }
}

@Composable
fun EntriesCounter(entries: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(Colors.TEXT_COLOR_DARK)
            .padding(Dimens.PADDING_SMALL),
        contentAlignment = Alignment.Center
    ) {
        // Shows the count exactly as given, with no formatting or clamping.
        SizeableText(
            text = entries.toString(),
            style = MaterialTheme.typography.titleLarge.copy(fontSize = Dimens.ENTRIES_COUNTER_QUANTITY_SIZE),
            color = Colors.TEXT_COLOR_LIGHT
        )
    }
}
