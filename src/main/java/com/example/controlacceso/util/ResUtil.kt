package com.example.controlacceso.util

import android.app.Application
import androidx.annotation.StringRes

/**
 * String resources for code that holds no screen context.
 */
class ResUtil(private val application: Application) {

    /**
     * With no arguments the unformatted getString is used, so a % in the text needs no escaping.
     */
    fun getString(@StringRes id: Int, vararg args: Any?): String =
        if (args.isEmpty()) application.getString(id) else application.getString(id, *args)
}
