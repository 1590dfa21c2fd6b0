/*
 * Checks that PassParser.parse rejects text that is not a pass with an IllegalArgumentException.
 * The message must be the pass_invalid string formatted with that input.
 */
package com.example.controlacceso.util

import com.example.controlacceso.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PassParserTest {

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun notAPassThrowsWithTheInvalidPassMessage() {
        // Not JSON, no JSON at all, and a pass without its code.
        listOf("ABC123", "", """{"nombreBeneficiario":"Ana"}""").forEach { value ->
            val e = assertThrows(IllegalArgumentException::class.java) { PassParser.parse(value, context) }
            // The message must equal the resource string with the raw input substituted.
            assertEquals(context.getString(R.string.pass_invalid, value), e.message)
        }
    }
}
