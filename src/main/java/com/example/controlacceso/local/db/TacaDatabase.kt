/*
 * Keeps the device's accesses, enablements and log rows in SQLite, and offers both direct reads
 * and writes and queries observed as flows. Each table has a version counter held in a
 * MutableStateFlow. Every write method bumps its table's counter once the write has finished, and
 * observe maps each counter value to a fresh run of the query on the IO dispatcher. Bulk writes
 * run inside one transaction and bump the counter after it, so observers re-read the table only
 * once the whole batch is in. Rows are turned into ContentValues and read back from cursors by
 * column name, so those names must match onCreate.
 */
package com.example.controlacceso.local.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.controlacceso.local.dtos.LogDTO
import com.example.controlacceso.remote.request.AccessState
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * The device's copy of accesses and enablements, and its log rows. Each observed query re-runs
 * when its table changes.
 */
class TacaDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    /**
     * One counter per table, each starting at 0. A StateFlow hands a new collector its current
     * value, so the query runs once as soon as collection starts. Bumps that come faster than a
     * collector can query may be conflated into one re-run, and that re-run still reads the latest
     * rows.
     */
    private val versions = listOf(ACCESS, ENABLEMENT, LOG).associateWith { MutableStateFlow(0) }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // codigoIngreso is the primary key, so writing a code that is already stored with
        // CONFLICT_REPLACE overwrites the whole row instead of adding a second one.
        db.execSQL(
            "CREATE TABLE $ACCESS (codigoIngreso TEXT PRIMARY KEY, habilitacionControlId INTEGER NOT NULL, " +
                "estado TEXT, fechaHora INTEGER NOT NULL, usuario TEXT, ultimoDispositivo TEXT, syncAcceso TEXT, " +
                "nombreSector TEXT, fila TEXT, asiento TEXT, nombreBeneficiario TEXT, documentoBeneficiario TEXT, " +
                "sincronizado INTEGER NOT NULL)"
        )
        // Only the names of funcion and espectaculo are stored, as plain text columns.
        db.execSQL(
            "CREATE TABLE $ENABLEMENT (id INTEGER PRIMARY KEY, descripcion TEXT NOT NULL, funcion TEXT NOT NULL, " +
                "fechaHoraFuncion TEXT NOT NULL, espectaculo TEXT NOT NULL, permiteReingreso INTEGER NOT NULL)"
        )
        // sincronizado defaults to 0, which is why insertLog never sets it and every new log row
        // starts as not yet uploaded.
        db.execSQL(
            "CREATE TABLE $LOG (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha INTEGER NOT NULL, usuario TEXT, " +
                "dispositivo TEXT NOT NULL, codigoIngreso TEXT, operacion TEXT NOT NULL, tipoError TEXT, " +
                "mensaje TEXT NOT NULL, sincronizado INTEGER NOT NULL DEFAULT 0)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    // region Accesses

    /**
     * With all, the downloaded list replaces every stored access; otherwise it updates or adds.
     */
    fun saveAccesses(all: Boolean, items: List<Access>) {
        // The delete and the inserts share one transaction. A failure partway through rolls back
        // to the previous rows rather than leaving the table emptied or half filled.
        writableDatabase.transaction {
            if (all) delete(ACCESS, null, null)
            // A downloaded row replaces the stored row with the same code in full, including
            // estado and sincronizado.
            items.forEach { insertWithOnConflict(ACCESS, null, it.values(), SQLiteDatabase.CONFLICT_REPLACE) }
        }
        // Reached only when the transaction did not throw, so a failed save leaves observers
        // untouched.
        changed(ACCESS)
    }

    fun updateAccess(access: Access) {
        // Every column is taken from the given access, so a field left null on it also becomes
        // null in the stored row.
        writableDatabase.insertWithOnConflict(ACCESS, null, access.values(), SQLiteDatabase.CONFLICT_REPLACE)
        changed(ACCESS)
    }

    /**
     * Returns null when no row has that code.
     */
    fun getAccess(code: String): Access? =
        readableDatabase.rawQuery("SELECT * FROM $ACCESS WHERE codigoIngreso = ?", arrayOf(code))
            .use { if (it.moveToFirst()) it.toAccess() else null }

    /**
     * Returns the rows saved with sincronizado false, in no defined order, or an empty list when
     * there are none.
     */
    fun unsyncedAccesses(): List<Access> =
        readableDatabase.rawQuery("SELECT * FROM $ACCESS WHERE sincronizado = 0", null).use { it.list { toAccess() } }

    /**
     * Entries this device has burnt, counted again on every change of the accesses.
     */
    fun burntEntries(deviceId: String): Flow<Int> = observe(ACCESS) {
        // Counts only rows that are INGRESADO and whose last device is this one. An access burnt
        // here and later set to SALIDA_MOMENTANEA drops out: three burns with one of them out
        // gives 2.
        readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM $ACCESS WHERE estado = ? AND ultimoDispositivo = ?",
            arrayOf(AccessState.INGRESADO.name, deviceId)
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Entries burnt on each enablement by any device, keyed by enablement id.
     */
    fun burntEntriesByEnablement(): Flow<Map<Int, Int>> = observe(ACCESS) {
        // An enablement with no INGRESADO rows is missing from the map rather than mapped to 0.
        readableDatabase.rawQuery(
            "SELECT habilitacionControlId, COUNT(*) FROM $ACCESS WHERE estado = ? GROUP BY habilitacionControlId",
            arrayOf(AccessState.INGRESADO.name)
        ).use { it.list { getInt(0) to getInt(1) }.toMap() }
    }

    // endregion

    // region Enablements

    fun saveEnablements(items: List<HabilitacionControlResponse>) {
        // The list always replaces every stored enablement. A plain insert is enough because the
        // table is emptied first. If items repeats an id, insert reports the conflict with -1
        // instead of throwing, and that row is skipped.
        writableDatabase.transaction {
            delete(ENABLEMENT, null, null)
            items.forEach { insert(ENABLEMENT, null, it.values()) }
        }
        changed(ENABLEMENT)
    }

    /**
     * Rows come back ordered by id, with funcion and espectaculo rebuilt from their stored names
     * only.
     */
    fun enablements(): Flow<List<HabilitacionControlResponse>> = observe(ENABLEMENT) {
        readableDatabase.rawQuery("SELECT * FROM $ENABLEMENT ORDER BY id", null).use { it.list { toEnablement() } }
    }

    /**
     * Returns null when no enablement has that id.
     */
    fun enablement(id: Int): HabilitacionControlResponse? =
        readableDatabase.rawQuery("SELECT * FROM $ENABLEMENT WHERE id = ?", arrayOf(id.toString()))
            .use { if (it.moveToFirst()) it.toEnablement() else null }

    // endregion

    // region Logs

    fun insertLog(log: LogDTO) {
        // The id is assigned by AUTOINCREMENT and sincronizado takes its default of 0.
        writableDatabase.insert(LOG, null, ContentValues().apply {
            put("fecha", log.fecha)
            put("usuario", log.usuario)
            put("dispositivo", log.dispositivo)
            put("codigoIngreso", log.codigoIngreso)
            put("operacion", log.operacion)
            put("tipoError", log.tipoError)
            put("mensaje", log.mensaje)
        })
        changed(LOG)
    }

    /**
     * Ordered by id, which is insertion order. Text columns are passed through orEmpty to fit the
     * non-null fields of LogDTO.
     */
    fun unsyncedLogs(): List<LogDTO> =
        readableDatabase.rawQuery("SELECT * FROM $LOG WHERE sincronizado = 0 ORDER BY id", null).use {
            it.list {
                LogDTO(
                    id = long("id"), fecha = long("fecha"), usuario = string("usuario"),
                    dispositivo = string("dispositivo").orEmpty(), codigoIngreso = string("codigoIngreso"),
                    operacion = string("operacion").orEmpty(), tipoError = string("tipoError"),
                    mensaje = string("mensaje").orEmpty()
                )
            }
        }

    /**
     * Runs one update per id inside a single transaction. An id that matches no row is simply
     * ignored.
     */
    fun markLogsSynced(ids: List<Long>) {
        writableDatabase.transaction {
            ids.forEach { update(LOG, ContentValues().apply { put("sincronizado", 1) }, "id = ?", arrayOf(it.toString())) }
        }
        changed(LOG)
    }

    // endregion

    private fun changed(table: String) = versions.getValue(table).update { it + 1 }

    /**
     * A collector first gets the query result for the table's current counter, then a new result
     * for each later bump. Dispatchers.IO keeps the SQLite reads off the collector's thread.
     */
    private fun <T> observe(table: String, query: () -> T): Flow<T> =
        versions.getValue(table).map { query() }.flowOn(Dispatchers.IO)

    /**
     * The block's writes are committed only if it returns normally. An exception skips
     * setTransactionSuccessful, so endTransaction rolls the writes back and the exception
     * propagates to the caller.
     */
    private inline fun SQLiteDatabase.transaction(block: SQLiteDatabase.() -> Unit) {
        beginTransaction()
        try {
            block()
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Booleans are stored as 1 or 0. The column names must match onCreate and toAccess.
     */
    private fun Access.values() = ContentValues().apply {
        put("codigoIngreso", codigoIngreso)
        put("habilitacionControlId", habilitacionControlId)
        put("estado", estado)
        put("fechaHora", fechaHora)
        put("usuario", usuario)
        put("ultimoDispositivo", ultimoDispositivo)
        put("syncAcceso", syncAcceso)
        put("nombreSector", nombreSector)
        put("fila", fila)
        put("asiento", asiento)
        put("nombreBeneficiario", nombreBeneficiario)
        put("documentoBeneficiario", documentoBeneficiario)
        put("sincronizado", if (sincronizado) 1 else 0)
    }

    /**
     * Only the names of funcion and espectaculo are kept, so anything else on those objects is
     * lost on storing.
     */
    private fun HabilitacionControlResponse.values() = ContentValues().apply {
        put("id", id)
        put("descripcion", descripcion)
        put("funcion", funcion.nombre)
        put("fechaHoraFuncion", fechaHoraFuncion)
        put("espectaculo", espectaculo.nombre)
        put("permiteReingreso", if (permiteReingreso) 1 else 0)
    }

    /**
     * sincronizado comes back true only for a stored 1.
     */
    private fun Cursor.toAccess() = Access(
        codigoIngreso = string("codigoIngreso").orEmpty(),
        habilitacionControlId = getInt(getColumnIndexOrThrow("habilitacionControlId")),
        estado = string("estado"),
        fechaHora = long("fechaHora"),
        usuario = string("usuario"),
        ultimoDispositivo = string("ultimoDispositivo"),
        syncAcceso = string("syncAcceso"),
        nombreSector = string("nombreSector"),
        fila = string("fila"),
        asiento = string("asiento"),
        nombreBeneficiario = string("nombreBeneficiario"),
        documentoBeneficiario = string("documentoBeneficiario"),
        sincronizado = getInt(getColumnIndexOrThrow("sincronizado")) == 1,
    )

    /**
     * Any other field of funcion and espectaculo is left at what their single-name constructors
     * give.
     */
    private fun Cursor.toEnablement() = HabilitacionControlResponse(
        id = getInt(getColumnIndexOrThrow("id")),
        descripcion = string("descripcion").orEmpty(),
        funcion = HabilitacionControlResponse.Funcion(string("funcion").orEmpty()),
        fechaHoraFuncion = string("fechaHoraFuncion").orEmpty(),
        espectaculo = HabilitacionControlResponse.Espectaculo(string("espectaculo").orEmpty()),
        permiteReingreso = getInt(getColumnIndexOrThrow("permiteReingreso")) == 1,
    )

    /**
     * isNull is checked first so that a NULL column comes back as null rather than as a text
     * value.
     */
    private fun Cursor.string(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

    private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

    /**
     * Moves forward with moveToNext from wherever the cursor stands, so it expects a freshly
     * opened cursor. A result with no rows gives an empty list.
     */
    private inline fun <T> Cursor.list(row: Cursor.() -> T): List<T> = buildList { while (moveToNext()) add(row()) }

    companion object {
        private const val NAME = "taca.db"
        /**
         * Passed to SQLiteOpenHelper; onCreate builds the schema for a new database at this
         * version.
         */
        private const val VERSION = 1
        private const val ACCESS = "access"
        private const val ENABLEMENT = "enablement"
        private const val LOG = "log"
    }
}
