package com.example.controlacceso.util

import com.example.controlacceso.presenter.style.CompactLayoutDesign
import com.example.controlacceso.presenter.style.FullLayoutDesign
import com.example.controlacceso.presenter.style.LayoutDesign

/**
 * Picks the home layout from the device configuration's layout name; anything but COMPACT is full.
 */
object LayoutDesigner {

    private object Full : FullLayoutDesign

    private object Compact : CompactLayoutDesign

    /**
     * The match is exact and case-sensitive, so "compact", an empty name or any unknown value
     * gives the full layout.
     */
    fun from(layout: String): LayoutDesign = if (layout == COMPACT) Compact else Full

    private const val COMPACT = "COMPACT"
}
