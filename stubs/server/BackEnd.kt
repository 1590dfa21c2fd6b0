// Stand-in for the ticketing back end the app calls (security, accesos, download areas): a small
// HTTP server on localhost that keeps its state from a seed JSON file and does the real work.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackEnd(seed: File = File("stubs/server/seed.json"), private val port: Int = 0) {

    private class Account(val username: String, val password: String, val enablements: List<Int>)

    private class Acc(
        val codigoIngreso: String, val habilitacionControlId: Int, var estado: String,
        var fechaHora: Long, var usuario: String?, var ultimoDispositivo: String?, var syncAcceso: String?,
        val nombreSector: String, val fila: String, val asiento: String,
        val nombreBeneficiario: String?, val documentoBeneficiario: String?,
        var changed: Long = 0L,
    )

    /** Answers a handler ends with; thrown so checks read top to bottom. */
    private class Reply(val code: Int, val body: ByteArray?, val type: String = TEXT) : Exception(null, null, false, false)

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val lock = Any()
    private val app: Account
    private val users: Map<String, Account>
    private val device: JsonObject
    private val enablements: JsonArray
    private val accesses = LinkedHashMap<String, Acc>()
    private val update: ByteArray
    @Volatile private var requiredVersion: String

    private val appTokens = HashSet<String>()
    private val userTokens = HashMap<String, String>() // token -> username
    private var counter = 0L // bumped on every change of an access
    private val lastDownload = HashMap<String, Long>() // deviceId -> counter at its last download
    private val logRows = ArrayList<Map<String, Any?>>()
    private val tokens = LinkedHashMap<String, String>()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        val root = JsonParser.parseString(seed.readText(Charsets.UTF_8)).asJsonObject
        fun account(o: JsonObject) = Account(
            o["username"].asString, o["password"].asString,
            o.getAsJsonArray("enablements")?.map { it.asInt } ?: emptyList(),
        )
        app = account(root.getAsJsonObject("app"))
        users = root.getAsJsonArray("users").map { account(it.asJsonObject) }.associateBy { it.username }
        device = root.getAsJsonObject("device")
        enablements = root.getAsJsonArray("enablements")
        for (e in root.getAsJsonArray("accesses")) {
            val o = e.asJsonObject
            fun str(k: String) = o[k]?.takeUnless { it.isJsonNull }?.asString
            val a = Acc(
                str("codigoIngreso")!!, o["habilitacionControlId"].asInt, str("estado") ?: "NO_INGRESADO",
                o["fechaHora"]?.takeUnless { it.isJsonNull }?.asLong ?: 0L, str("usuario"), str("ultimoDispositivo"),
                str("syncAcceso"), str("nombreSector") ?: "", str("fila") ?: "", str("asiento") ?: "",
                str("nombreBeneficiario"), str("documentoBeneficiario"),
            )
            accesses[a.codigoIngreso] = a
        }
        requiredVersion = root["requiredVersion"]?.asString ?: "0"
        update = (root["update"]?.asString ?: "").toByteArray(Charsets.UTF_8)
    }

    fun start(): BackEnd {
        check(server == null) { "already started" }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        log("listening on $hostPort")
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        log("stopped")
    }

    val hostPort: String
        get() = "localhost:" + (server ?: error("not started")).address.port

    fun accessState(code: String): String? = synchronized(lock) { accesses[code]?.estado }

    /** Another device changed the access on the server. */
    fun setAccessState(code: String, estado: String, device: String) = synchronized(lock) {
        val a = accesses[code] ?: throw IllegalArgumentException("unknown access $code")
        change(a, estado, System.currentTimeMillis(), a.usuario, device)
        log("access $code set to $estado by device $device")
    }

    val logs: List<Map<String, Any?>> get() = synchronized(lock) { logRows.toList() }

    val pushTokens: Map<String, String> get() = synchronized(lock) { LinkedHashMap(tokens) }

    fun setRequiredVersion(version: String) {
        requiredVersion = version
        log("required version is now $version")
    }

    private fun log(line: String) = println("[server] $line")

    @Volatile private var lastActive = 0L

    /** Milliseconds since the last request began or ended, so a caller can wait for quiet. */
    fun quietMillis(): Long = System.currentTimeMillis() - lastActive

    private fun handle(ex: HttpExchange) {
        lastActive = System.currentTimeMillis()
        val what = "${ex.requestMethod} ${ex.requestURI}"
        val reply = try {
            synchronized(lock) { route(ex, ex.requestURI.path.trimEnd('/'), ex.requestMethod) }
        } catch (r: Reply) {
            r
        } catch (e: Exception) {
            Reply(400, "bad request: ${e.message}".toByteArray())
        }
        log("$what -> ${reply.code}" + if (reply.code >= 300 && reply.body != null) " ${String(reply.body)}" else "")
        try {
            ex.responseHeaders.set("Content-Type", reply.type)
            val body = reply.body
            if (body == null || body.isEmpty()) {
                ex.sendResponseHeaders(reply.code, -1)
            } else {
                ex.sendResponseHeaders(reply.code, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
        } finally {
            ex.close()
            lastActive = System.currentTimeMillis()
        }
    }

    private fun route(ex: HttpExchange, path: String, method: String): Reply = when ("$method $path") {
        "POST /security/aplicacion" -> {
            val (user, pass) = credentials(ex)
            if (user != app.username || pass != app.password) deny("bad app credentials for $user")
            val t = newToken()
            appTokens += t
            log("app authenticated, token issued")
            text(t)
        }
        "POST /security/usuario" -> {
            val t = header(ex, "token")
            if (t == null || t !in appTokens) deny("user login without an app token")
            val (user, pass) = credentials(ex)
            val account = user?.let { users[it] } ?: deny("unknown user $user")
            if (account.password != pass) deny("bad password for $user")
            val ut = newToken()
            userTokens[ut] = user!!
            log("user $user logged in")
            text(ut)
        }
        "GET /security/dispositivo" -> {
            authorized(ex); current(ex)
            json(deviceConfig())
        }
        "POST /security/dispositivo" -> {
            authorized(ex)
            val id = header(ex, "deviceId") ?: throw Reply(400, "missing deviceId".toByteArray())
            val push = JsonParser.parseString(body(ex)).asJsonObject["pushToken"].asString
            tokens[id] = push
            log("push token registered for device $id")
            text("OK")
        }
        "GET /accesos/configuracion" -> {
            authorized(ex)
            json(deviceConfig())
        }
        "GET /accesos/habilitaciones" -> {
            authorized(ex); current(ex)
            val user = header(ex, "usuario")
            val account = user?.let { users[it] } ?: deny("enablements for unknown user $user")
            json(enablements.filter { it.asJsonObject["id"].asInt in account.enablements })
        }
        "GET /accesos/accesos" -> {
            authorized(ex); current(ex)
            val all = when (query(ex)["todos"]) {
                "true" -> true
                "false" -> false
                else -> throw Reply(400, "todos must be true or false".toByteArray())
            }
            val dev = header(ex, "deviceId") ?: ""
            val since = lastDownload[dev] ?: -1L
            val list = accesses.values.filter { all || it.changed > since }
            lastDownload[dev] = counter
            log("device $dev downloaded ${list.size} accesses (" + (if (all) "all" else "changed since #$since") + ")")
            json(list.map(::accessJson))
        }
        "POST /accesos/accesos" -> {
            authorized(ex)
            val items = JsonParser.parseString(body(ex)).asJsonArray
            json(items.mapNotNull { burn(it.asJsonObject) })
        }
        "POST /accesos/logs" -> {
            authorized(ex)
            val rows: List<Map<String, Any?>> = gson.fromJson(body(ex), object : TypeToken<List<Map<String, Any?>>>() {}.type)
            logRows += rows
            log("stored ${rows.size} log rows from device ${header(ex, "deviceId")}")
            text("OK")
        }
        "GET /download/url" -> {
            authorized(ex)
            text("http://$hostPort/download/apk")
        }
        "GET /download/apk" -> {
            authorized(ex)
            log("update sent to device ${header(ex, "deviceId")} (${update.size} bytes)")
            Reply(200, update, "application/octet-stream")
        }
        else -> if (path in PATHS) throw Reply(405, "method $method not allowed".toByteArray())
        else throw Reply(404, "no such path $path".toByteArray())
    }

    /** One uploaded burn: null when accepted, else the rejection the app is told about. */
    private fun burn(o: JsonObject): Map<String, Any?>? {
        fun str(k: String) = o[k]?.takeUnless { it.isJsonNull }?.asString
        val code = str("codigoIngreso") ?: ""
        val estado = str("estado")
        val dev = str("dispositivo")
        val a = accesses[code]
        val reason = when {
            a == null -> "El acceso no existe"
            estado !in STATES -> "Estado inválido: $estado"
            estado == "INGRESADO" && a.estado == "INGRESADO" -> "El acceso ya está INGRESADO"
            else -> null
        }
        if (reason != null) {
            log("rejected burn $code: " + if (a == null) "unknown code" else if (estado !in STATES) "bad estado $estado" else "already INGRESADO")
            return linkedMapOf("codigoIngreso" to code, "estado" to a?.estado, "mensaje" to reason)
        }
        change(a!!, estado!!, o["fechaHora"]?.takeUnless { it.isJsonNull }?.asLong ?: System.currentTimeMillis(), str("usuario"), dev)
        log("accepted burn $code $estado from device $dev")
        return null
    }

    private fun change(a: Acc, estado: String, fechaHora: Long, usuario: String?, dev: String?) {
        a.estado = estado
        a.fechaHora = fechaHora
        a.usuario = usuario
        a.ultimoDispositivo = dev
        a.syncAcceso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
        a.changed = ++counter
    }

    private fun accessJson(a: Acc) = linkedMapOf(
        "codigoIngreso" to a.codigoIngreso, "habilitacionControlId" to a.habilitacionControlId,
        "estado" to a.estado, "fechaHora" to a.fechaHora, "usuario" to a.usuario,
        "ultimoDispositivo" to a.ultimoDispositivo, "syncAcceso" to a.syncAcceso,
        "nombreSector" to a.nombreSector, "fila" to a.fila, "asiento" to a.asiento,
        "nombreBeneficiario" to a.nombreBeneficiario, "documentoBeneficiario" to a.documentoBeneficiario,
    )

    private fun deviceConfig() = linkedMapOf(
        "segundosSicronizacionLog" to device["segundosSicronizacionLog"].asInt,
        "segundosSicronizacionAccesos" to device["segundosSicronizacionAccesos"].asInt,
        "logging" to device["logging"].asBoolean,
        "tag" to device["tag"].asString,
        "allowEntry" to device["allowEntry"].asBoolean,
        "useCamera" to device["useCamera"].asBoolean,
        "layout" to device["layout"].asString,
    )

    private fun header(ex: HttpExchange, name: String) = ex.requestHeaders.getFirst(name)?.takeIf { it.isNotBlank() }

    private fun body(ex: HttpExchange) = ex.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun query(ex: HttpExchange) = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun credentials(ex: HttpExchange): Pair<String?, String?> {
        val o = JsonParser.parseString(body(ex)).asJsonObject
        return o["username"]?.takeUnless { it.isJsonNull }?.asString to o["password"]?.takeUnless { it.isJsonNull }?.asString
    }

    private fun deny(why: String): Nothing = throw Reply(403, why.toByteArray())

    /** Any token this server issued, app or user. */
    private fun authorized(ex: HttpExchange) {
        val t = header(ex, "token") ?: deny("missing token")
        if (t !in appTokens && t !in userTokens) deny("unknown token")
    }

    /** 301 when the app's version is older than required; a missing version counts as old. */
    private fun current(ex: HttpExchange) {
        val v = header(ex, "version")
        if (v == null || older(v, requiredVersion)) throw Reply(301, "version $v older than $requiredVersion".toByteArray())
    }

    private fun older(a: String, b: String): Boolean {
        fun parts(v: String) = v.split('.').map { p -> p.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val x = parts(a)
        val y = parts(b)
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c < 0
        }
        return false
    }

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    private fun text(s: String) = Reply(200, s.toByteArray(Charsets.UTF_8))

    private fun json(value: Any) = Reply(200, gson.toJson(value).toByteArray(Charsets.UTF_8), JSON)

    private companion object {
        const val TEXT = "text/plain; charset=utf-8"
        const val JSON = "application/json; charset=utf-8"
        val STATES = setOf("NO_INGRESADO", "INGRESADO", "SALIDA_MOMENTANEA")
        val PATHS = setOf(
            "/security/aplicacion", "/security/usuario", "/security/dispositivo", "/accesos/configuracion",
            "/accesos/habilitaciones", "/accesos/accesos", "/accesos/logs", "/download/url", "/download/apk",
        )
    }
}
