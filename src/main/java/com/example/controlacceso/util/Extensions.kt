/*
 * Shared helpers that start an activity as the root of a fresh task, format epoch milliseconds and
 * reformat timestamp strings with fixed patterns, and read a raw resource as text.
 */
package com.example.controlacceso.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import androidx.annotation.RawRes
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

inline fun <reified T: AppCompatActivity> Context.goToNewActivity(){
    Intent(this, T::class.java).apply {
        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so Back does not return
        // to earlier screens.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

    }.also {
        startActivity(it)
    }
}

const val DD_MM_YYYY_HH_MM = "dd/MM/yyyy HH:mm"
const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss"
fun Long.toDateFormat(pattern: String): String {
    // Formats in the device's default time zone; Locale.US keeps digits and month names
    // independent of the device language.
    val sdf = SimpleDateFormat(pattern, Locale.US)
    return sdf.format(this)
}

// From YYYY_MM_DD_HH_MM_SS to DD_MM_YYYY_HH_MM
fun String.toNormalFormat(): String {
    // parse throws ParseException when the string does not start with the year-first pattern.
    val rawDate = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.US).parse(this)!!
    val formatted = SimpleDateFormat(DD_MM_YYYY_HH_MM, Locale.US)
    return formatted.format(rawDate)
}

@Throws(IOException::class)
fun Resources.getRawText(@RawRes file: Int): String {
    // use closes the stream after reading; the text is decoded as UTF-8, the default of
    // bufferedReader.
    return openRawResource(file).bufferedReader().use { it.readText() }
}
