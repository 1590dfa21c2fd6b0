package com.example.controlacceso.util

import android.content.Context
import com.example.controlacceso.R
import com.example.controlacceso.local.dtos.PassDTO
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Reads a pass: a JSON object with the access code and its beneficiary.
 */
object PassParser {

    private val gson = Gson()

    /**
     * @throws IllegalArgumentException with the invalid-pass message when the value is not a pass.
     */
    fun parse(value: String, context: Context): PassDTO {
        // Malformed JSON becomes null, so it fails the same require below as a pass without a
        // code.
        val pass = try {
            // fromJson also gives null for an empty value, which the require rejects in the same
            // way.
            gson.fromJson(value, PassDTO::class.java)
        } catch (e: JsonParseException) {
            null
        }
        // Gson does not apply Kotlin's non-null types, so a pass without a code is caught here.
        @Suppress("SENSELESS_COMPARISON")
        require(pass != null && pass.codigoIngreso != null) { context.getString(R.string.pass_invalid, value) }
        return pass
    }
}
