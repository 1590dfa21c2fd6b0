// The device stand-in's entry point: runs the actions of a file (-Dactions, one a line, # comments)
// on the app under Robolectric. Named so that the test suite does not pick it up.
package stubs.device

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runDesktopComposeUiTest
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRun {

    @After
    fun tearDown() {
        stopKoin()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun run() = runDesktopComposeUiTest(width = 480, height = 800) {
        val device = Device(this)
        try {
            device.launch()
            File(System.getProperty("actions") ?: "stubs/device/example.actions").readLines()
                .map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") }
                .forEach(device::perform)
        } finally {
            device.server.stop()
        }
    }
}
