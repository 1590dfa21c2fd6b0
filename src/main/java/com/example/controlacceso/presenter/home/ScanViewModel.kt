/*
 * Takes a scanned access code, cleans it, looks it up locally and, depending on the reading mode,
 * records an entry or a temporary exit, publishing each outcome as a ScanResult. checkCode is the
 * entry point: its coroutine dispatches to burnAccessIn or burnAccessOut, and each of those
 * launches its own coroutine. Each one checks the access's enablement against the enablements held
 * in preferences and the access's status. It then either burns the access and emits Success, or
 * emits Error, and logs the result either way. state is the one shared result holder and is
 * exposed read-only through stateFlow.
 */
package com.example.controlacceso.presenter.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.dtos.PassDTO
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.remote.request.AccessState
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.PassParser
import com.example.controlacceso.util.DD_MM_YYYY_HH_MM
import com.example.controlacceso.util.ResUtil
import com.example.controlacceso.util.toDateFormat
import com.example.controlacceso.util.toNormalFormat
import java.text.Normalizer
import java.util.regex.Pattern
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ScanViewModel(
    private val preferences: CAPreferences,
    private val resUtil: ResUtil,
    private val localAccessCase: GetLocalAccessCase,
    private val burnAccessCase: BurnAccessCase,
    private val logsCase: LogsCase,
    private val enablementsCase: GetEnablementsCase,
    entriesCase: BurntEntriesCase
) : ViewModel() {

    /**
     * Starts as None, and each scan replaces the value, so collectors only ever see the latest
     * outcome.
     */
    private val state = MutableStateFlow<ScanResult>(ScanResult.None)

    val syncTime: Flow<Long> = preferences.current.map { it.lastSyncTime }

    val entriesQty: Flow<Int> = entriesCase()

    val selectedSpectacle: Flow<String> = preferences.current.map {
        // The spectacle name appears only when exactly one enablement is selected; zero or several
        // give an empty string.
        if (it.enablements.size == 1) enablementsCase.single(it.enablements.first()).espectaculo.nombre else ""
    }

    fun stateFlow(): StateFlow<ScanResult> = state.asStateFlow()

    /**
     * The lookup uses the cleaned code. Modes other than INGRESO and SALIDA_TEMPORAL fall through
     * to Unit, so they emit and log nothing. A null lookup result goes to the run block, which
     * emits a not-found error and logs it.
     */
    fun checkCode(code: String, mode: ReadingMode): Job = viewModelScope.launch {
        val parsedCode = cleanCharacters(code)

        localAccessCase(parsedCode)?.let {
            when (mode) {
                ReadingMode.INGRESO -> burnAccessIn(it)
                ReadingMode.SALIDA_TEMPORAL -> burnAccessOut(it)
                else -> Unit
            }
        } ?: run {
            state.emit(ScanResult.Error(resUtil.getString(R.string.ticket_not_found), resUtil.getString(R.string.ticket_not_found_error, parsedCode)))
            logsCase.logError(
                resUtil.getString(R.string.ticket_not_found_error, parsedCode), TipoDeError.NO_EXISTE,
                OperacionControlAcceso.INGRESO
            )
        }
    }

    // Decomposes accented characters and keeps only letters, digits and underscores
    private fun cleanCharacters(input: String): String {
        val string = Normalizer.normalize(input, Normalizer.Form.NFD)
        val pattern = Pattern.compile("[^A-Za-z_0-9]")
        // For example, "Ñandú-12" becomes N plus a combining tilde after decomposition, and the
        // pattern then removes the marks and the hyphen, leaving "Nandu12".
        return pattern.matcher(string).replaceAll("")
    }

    private fun burnAccessIn(access: Access): Job = viewModelScope.launch {
        val enablement = enablementsCase.single(access.habilitacionControlId)

        // Because && binds tighter than ||, entry is refused when the enablement is not selected,
        // or when the access has a status other than out or not-in.
        if (!preferences.enablements().contains(enablement.id) || !access.noStatus() && !access.statusOut() && !access.statusNotIn()) {
            // A code already marked INGRESADO gets a message with its burn time and device; any
            // other refused state gets a generic message with the raw estado.
            val body = if (access.estado == AccessState.INGRESADO.name)
                resUtil.getString(
                    R.string.access_code_already_in, access.codigoIngreso,
                    access.burnAccessTime, getBurnAccessDevice(access.ultimoDispositivo)
                )
            else
                resUtil.getString(R.string.access_code_invalid, access.estado)
            val title = resUtil.getString(R.string.error_ingreso)
            state.emit(ScanResult.Error(title, body))
            logsCase.logAccessError(access, body, OperacionControlAcceso.INGRESO, TipoDeError.ESTADO_ILEGAL)
        } else {
            burnAccessCase.burnIn(access)
            // The enablement is attached only after a successful burn, so the Success payload
            // carries it.
            access.enablementControl = enablement
            state.emit(ScanResult.Success(access))
            logsCase.logAccess(access, OperacionControlAcceso.INGRESO)
        }
    }

    private fun getBurnAccessDevice(deviceBurner: String?): String {
        // Only an exact match with preferences.deviceId yields the same-device text; any other
        // value yields the other-device text.
        return if (deviceBurner == preferences.deviceId)
            resUtil.getString(R.string.access_code_already_in_this_PDA)
        else
            resUtil.getString(R.string.access_code_already_in_other_PDA)
    }

    private fun burnAccessOut(access: Access): Job = viewModelScope.launch {
        val enablement = enablementsCase.single(access.habilitacionControlId)

        // An exit needs three things: the enablement is selected, it allows re-entry, and the
        // access is currently in.
        if (!preferences.enablements().contains(enablement.id) || !enablement.permiteReingreso || !access.statusIn()) {
            val body = if (access.statusOut()) {
                // The date comes from syncAcceso when present; otherwise it falls back to
                // fechaHora formatted as DD_MM_YYYY_HH_MM.
                val date = access.syncAcceso?.toNormalFormat() ?: access.fechaHora.toDateFormat(DD_MM_YYYY_HH_MM)
                resUtil.getString(R.string.access_code_already_out, access.codigoIngreso, date)
            } else
                resUtil.getString(R.string.access_code_invalid_out, access.estado)
            val title = resUtil.getString(R.string.error_salida_momentanea)
            state.emit(ScanResult.Error(title, body))
            logsCase.logAccessError(access, body, OperacionControlAcceso.SALIDA_MOMENTANEA, TipoDeError.ESTADO_ILEGAL)
        } else {
            burnAccessCase.burnOut(access)
            access.enablementControl = enablement
            state.emit(ScanResult.Success(access))
            logsCase.logAccess(access, OperacionControlAcceso.SALIDA_MOMENTANEA)
        }
    }

    /**
     * Parsing is delegated entirely to PassParser, with the given context passed through.
     */
    fun decodePassInfo(value: String, context: Context): PassDTO = PassParser.parse(value, context)

}
