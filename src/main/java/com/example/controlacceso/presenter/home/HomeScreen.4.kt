package com.example.controlacceso.presenter.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

@Composable
fun EmptyInfo(
    spectacleName: String
) {
    // Passing no access makes every field show its placeholder: "-" for the sector, "00" for row
    // and seat.
    AccessInfo(
        spectacleName ,
        null
    )
}
@Composable
fun AccessInfo(
    spectacleName: String,
    access: Access?,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        // Falls back to the spectacle name stored with the access when none is given
        val name = if(spectacleName.isNotEmpty()){
            spectacleName
        }else{
            // With an empty name and either no access or a missing link anywhere in this chain,
            // the heading shows "-".
            access?.enablementControl?.espectaculo?.nombre ?: "-"
        }
        SpectacleInfo(
            name,
            androidx.compose.ui.Modifier.padding(LocalLayoutComposition.current.verticalSpacing)
        )
        AccessInfoTitle(
            access?.nombreSector ?: "-"
        )
        Row(
            modifier = androidx.compose.ui.Modifier
                .background(Colors.ACCESS_INFO_BACKGROUND)
                .padding(horizontal = Dimens.PADDING_MEDIUM, vertical = Dimens.PADDING_SMALL),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        )
        {
            AccessCounterColumn(
                stringResource(id = R.string.StrFila),
                access?.fila ?: "00"
            )
            AccessCounterColumn(
                stringResource(id = R.string.StrAsiento),
                access?.asiento ?: "00"
            )
        }
    }
}
