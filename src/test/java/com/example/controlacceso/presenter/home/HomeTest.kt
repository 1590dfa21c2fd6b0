/*
 * Exercises the home screen's entry and exit checks through AppRun's device. Scans, manual entry,
 * the camera, a DataWedge broadcast and a new MainActivity intent must all be checked the same
 * way. Results are read from the screen text, from the first value of BurntEntriesCase's flow, and
 * from access states and unsynced logs in TacaDatabase. One test runs against a copy of the seed
 * that forbids entry, and the last test calls ScanViewModel.decodePassInfo directly, outside a
 * device run.
 */
package com.example.controlacceso.presenter.home

import android.content.Intent
import com.example.controlacceso.AppRun
import com.example.controlacceso.atHome
import com.example.controlacceso.koin
import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.logIn
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.screen
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.device.Device

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppRun() {

    /**
     * Asserts that each text is on screen, with the whole screen as the failure message.
     */
    private fun Device.shows(vararg texts: String) = texts.forEach { assertTrue(screen(), screen().contains(it)) }

    /**
     * Takes only the first value of the flow, that is the current count of entries burnt on this
     * device.
     */
    private fun burnt() = runBlocking { koin<BurntEntriesCase>()().first() }

    @Test
    fun scanForEntry() = runApp {
        atHome()
        perform("scan Ñandú-01")
        shows("Platea Alta", "Lucía Ñáñez", "5.246.810-2")
        assertEquals(1, burnt())
        // Nandu01 is reported as already entered by this device, so it reaches the same access as
        // Ñandú-01, and the count stays 1.
        perform("scan Nandu01")
        shows("ya ingresó", "(este dispositivo)")
        perform("scan ZZZ999")
        shows("Entrada no encontrada", "No existe el acceso ZZZ999")
        assertEquals(1, burnt())
        // The unknown code changes no access, yet each of the three scans leaves an unsynced log
        // row.
        assertEquals(3, koin<TacaDatabase>().unsyncedLogs().size)
    }

    @Test
    fun manualEntryCameraDataWedgeAndNewIntentCheckLikeAScan() = runApp {
        atHome()
        perform("tap Ingreso manual")
        perform("type Ingreso=A004")
        perform("tap Aceptar")
        shows("Tribuna Alta")
        perform("tap Ingreso manual")
        // Cancelling manual entry checks nothing and leaves the last result on screen.
        perform("tap Cancelar")
        shows("Tribuna Alta")
        perform("tap Escanear")
        perform("camera A001")
        shows("María Pereyra")
        // A DataWedge-style broadcast limited to this package; the code travels in the data_string
        // extra, and settle lets the receiver run.
        app.sendBroadcast(
            Intent("com.scanner.broadcast").setPackage(app.packageName)
                .putExtra("com.symbol.datawedge.source", "scanner")
                .putExtra("com.symbol.datawedge.data_string", "A003")
        )
        settle()
        shows("Palco")
        // Starting MainActivity with a data extra must check Nandu01 like a scan.
        activity.startActivity(Intent(app, MainActivity::class.java).putExtra("data", "Nandu01"))
        settle()
        shows("Lucía Ñáñez")
        // Four different accesses entered (A004, A001, A003 and Nandu01), with one unsynced log
        // row each.
        assertEquals(4, burnt())
        assertEquals(4, koin<TacaDatabase>().unsyncedLogs().size)
    }

    @Test
    fun entryNeedsAChosenEnablementAndAnAccessNotInside() = runApp {
        atHome()
        perform("scan B001")
        shows("Error de ingreso", "no válido: NO_INGRESADO")
        perform("scan A002")
        shows("ya ingresó", "(otro dispositivo)")
        perform("scan A003")
        shows("Palco")
        // The accepted entry must be stored as INGRESADO on the access row.
        assertEquals("INGRESADO", koin<TacaDatabase>().getAccess("A003")?.estado)
    }

    @Test
    fun temporaryExitOnlyForAnAccessInsideWithReentry() = runApp {
        logIn()
        perform("tap Función noche")
        // Picks both enablements before confirming.
        perform("tap Función matiné")
        perform("tap Confirmar")
        perform("tap Salida Temp")
        perform("scan B002")
        // B002 is refused even though it is INGRESADO, and A004 is refused for being NO_INGRESADO;
        // only A002 is let out.
        shows("Error de salida temporal", "en estado INGRESADO")
        perform("scan A004")
        shows("en estado NO_INGRESADO")
        perform("scan A002")
        shows("Julián Acosta")
        assertEquals("SALIDA_MOMENTANEA", koin<TacaDatabase>().getAccess("A002")?.estado)
        perform("scan A002")
        // A second temporary exit of the same access is refused, because it is already
        // SALIDA_MOMENTANEA.
        shows("El acceso A002 ya salió el")
    }

    @Test
    fun exitOnlyDeviceTakesTemporaryExits() = runApp(exitOnlySeed()) {
        atHome()
        perform("tap Salida Temporal")
        perform("scan A002")
        shows("Julián Acosta")
        assertEquals("SALIDA_MOMENTANEA", koin<TacaDatabase>().getAccess("A002")?.estado)
    }

    /**
     * Copies the seed into a temp file that is deleted when the JVM exits, turning allowEntry to
     * false. The replace matches only that exact spacing, so a seed written another way would be
     * copied unchanged.
     */
    private fun exitOnlySeed() = File.createTempFile("seed", ".json").apply {
        deleteOnExit()
        writeText(File("stubs/server/seed.json").readText().replace("\"allowEntry\": true", "\"allowEntry\": false"))
    }.path

    @Test
    fun decodesAPass() {
        // The JSON carries only the code and the name; both must come back in the decoded pass.
        val pass = koin<ScanViewModel>().decodePassInfo("""{"codigoIngreso":"A001","nombreBeneficiario":"María"}""", RuntimeEnvironment.getApplication())
        assertEquals("A001", pass.codigoIngreso)
        assertEquals("María", pass.nombreBeneficiario)
    }
}
