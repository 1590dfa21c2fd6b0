package com.example.controlacceso.presenter.home

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

/**
 * Base class for Compose Preview Parameter Providers backed by a fixed set of values
 */
abstract class PreviewProvider<T>(
    vararg values: T
) : PreviewParameterProvider<T> {
    /**
     * The values are spread into a sequence once, in constructor order, and previews receive them
     * in that order.
     */
    override val values = sequenceOf(*values)
}
