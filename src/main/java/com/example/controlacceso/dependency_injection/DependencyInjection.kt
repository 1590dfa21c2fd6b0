/*
 * Wires the app's objects together with Koin and builds the HTTP stack used by web services.
 * Session and sync managers live in coreModule as singletons; use cases in casesModule and
 * repositories in repoModule are rebuilt on each injection, except the database, which is shared.
 * Every get() resolves a constructor argument by type when the object is first requested, so all
 * modules supplying those types must be loaded together. createOkHttpClient produces the client
 * that createWebService hands to Retrofit together with a base URL.
 */
package com.example.controlacceso.dependency_injection

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.presenter.usecase.AuthenticateAppCase
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.presenter.usecase.ConfigurationsCase
import com.example.controlacceso.presenter.usecase.DownloadApkCase
import com.example.controlacceso.presenter.usecase.GetAccessCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.presenter.usecase.LoginCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.presenter.usecase.SyncEnablementsCase
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.presenter.usecase.SpectaclesCase
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.repository.EnablementsRepository
import com.example.controlacceso.repository.LogsRepository
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.StringConverterFactory
import com.example.controlacceso.util.SyncManager
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Seconds, applied alike to the connect, read and write timeouts of the client.
 */
const val CONNECTION_TIME_OUT = 180L
/**
 * Protocol name passed to SSLContext.getInstance.
 */
const val SSL_PROTOCOL = "SSL"

/**
 * Needs Koin started with the Android application registered, since androidApplication() reads it
 * from the container; the second argument is resolved by type.
 */
val sessionManagerDefinition: Scope.(ParametersHolder) -> SessionManager = {
    SessionManager(
        androidApplication(),
        get()
    )
}

val syncManagerDefinition: Scope.(ParametersHolder) -> SyncManager = {
    SyncManager()
}

/**
 * Typed as Scope.(ParametersHolder) -> T so the lambdas can be handed to single or factory as
 * their definition parameter; each get() takes the type of the matching constructor parameter.
 */
val authenticateAppCaseDefinition: Scope.(ParametersHolder) -> AuthenticateAppCase = { AuthenticateAppCase(get(), get()) }

val loginCaseDefinition: Scope.(ParametersHolder) -> LoginCase = { LoginCase(get(), get()) }

val logsCaseDefinition: Scope.(ParametersHolder) -> LogsCase = { LogsCase(get(), get()) }

val downloadApkCaseDefinition: Scope.(ParametersHolder) -> DownloadApkCase = { DownloadApkCase(get(), get()) }

val getAccessCaseDefinition: Scope.(ParametersHolder) -> GetAccessCase = { GetAccessCase(get(), get()) }

val configurationsCaseDefinition: Scope.(ParametersHolder) -> ConfigurationsCase = { ConfigurationsCase(get(), get()) }

val getLocalAccessCaseDefinition: Scope.(ParametersHolder) -> GetLocalAccessCase = { GetLocalAccessCase(get()) }

val burntEntriesCaseDefinition: Scope.(ParametersHolder) -> BurntEntriesCase = { BurntEntriesCase(get(), get()) }

val burnAccessCaseDefinition: Scope.(ParametersHolder) -> BurnAccessCase = { BurnAccessCase(get(), get(), get()) }

/**
 * single keeps one instance per Koin container, created on first request and shared by every
 * consumer.
 */
val coreModule = module {
    single(definition = sessionManagerDefinition)
    single(definition = syncManagerDefinition)
}

/**
 * factory builds a new use case on every injection, so no state is shared between consumers
 * through Koin.
 */
val casesModule = module {
    factory(definition = authenticateAppCaseDefinition)
    factory(definition = loginCaseDefinition)
    factory(definition = logsCaseDefinition)
    factory(definition = downloadApkCaseDefinition)
    factory(definition = getAccessCaseDefinition)
    factory(definition = configurationsCaseDefinition)
    // Inline lambdas register the same way as the named definitions above.
    factory { SyncEnablementsCase(get(), get()) }
    factory { GetEnablementsCase(get()) }
    factory { SpectaclesCase(get(), get()) }
    factory(definition = getLocalAccessCaseDefinition)
    factory(definition = burntEntriesCaseDefinition)
    factory(definition = burnAccessCaseDefinition)
}

val repoModule = module {
    // Only one database object exists, built from the Android context Koin was started with.
    single { TacaDatabase(androidContext()) }
    // Construction is delegated to AccessRepositoryDefinition with the current scope and the
    // injection parameters; the result is bound under the AccessRepository type.
    factory<AccessRepository> { AccessRepositoryDefinition(this, it) }
    factory<LogsRepository> { LogsRepository(get()) }
    factory { EnablementsRepository(get(), get()) }
}

/**
 * Builds a client with 180-second timeouts, the custom socket factory below, and logging plus
 * Chucker interceptors bound to ctx.
 */
fun createOkHttpClient(ctx: Context): OkHttpClient {

    // Trust manager that accepts every client and server certificate
    val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {

        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {

        }

    })

    val sslContext = SSLContext.getInstance(SSL_PROTOCOL)
    // Null key managers mean no client certificate is presented.
    sslContext.init(null, trustAllCerts, SecureRandom())

    val sslSocketFactory = sslContext.socketFactory

    val logging = HttpLoggingInterceptor()
    // BODY logs the headers and full bodies of every request and response.
    logging.level = HttpLoggingInterceptor.Level.BODY

    val client = OkHttpClient.Builder()
    client.connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
    client.readTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
    // 3xx responses are returned to the caller as they are instead of being followed.
    client.followRedirects(false)
    client.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
    client.hostnameVerifier { s, sslSession -> true }
    client.writeTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
    client.addInterceptor(logging)
    // Application interceptors run in the order added, so logging sees each call before Chucker
    // does.
    client.addInterceptor(ChuckerInterceptor(ctx))

    return client.build()

}

/**
 * reified plus inline lets T::class.java name the service interface; Retrofit rejects a base URL
 * whose path does not end in a slash.
 */
inline fun <reified T> createWebService(okHttpClient: OkHttpClient, url: String): T {

    // Converter factories are tried in order, so StringConverterFactory gets the first chance at
    // each type and lenient Gson, which accepts loosely formed JSON, handles the rest.
    return Retrofit.Builder()
        .baseUrl(url)
        .client(okHttpClient)
        .addConverterFactory(StringConverterFactory())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build().create(T::class.java)
}
