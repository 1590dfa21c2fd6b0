package com.example.controlacceso.local.db

import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Test

class AccessTest {

    @Test
    fun statusRules() {
        // noStatus, statusIn, statusOut, statusNotIn
        mapOf(
            null to listOf(true, false, false, false),
            "" to listOf(true, false, false, false),
            "INGRESADO" to listOf(false, true, false, false),
            "SALIDA_MOMENTANEA" to listOf(false, false, true, false),
            "NO_INGRESADO" to listOf(false, false, false, true),
        ).forEach { (estado, expected) ->
            val access = Access("A1", 1, estado)
            assertEquals("estado $estado", expected, listOf(access.noStatus(), access.statusIn(), access.statusOut(), access.statusNotIn()))
        }
    }

    @Test
    fun burnAccessTimeIsDayMonthYearAnd24Hours() {
        val time = GregorianCalendar(2025, Calendar.MARCH, 7, 21, 5, 30).timeInMillis
        assertEquals("07/03/2025 21:05", Access("A1", 1, fechaHora = time).burnAccessTime)
    }
}
