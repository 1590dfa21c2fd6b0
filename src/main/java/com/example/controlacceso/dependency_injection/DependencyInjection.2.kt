package com.example.controlacceso.dependency_injection

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.example.controlacceso.presenter.usecase.AuthenticateAppCase
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.presenter.usecase.ConfigurationsCase
import com.example.controlacceso.presenter.usecase.DownloadApkCase
import com.example.controlacceso.presenter.usecase.GetAccessCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.presenter.usecase.LoginCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.repository.LogsRepository
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.StringConverterFactory
import com.google.gson.Gson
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
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

const val CONNECTION_TIME_OUT = 180L
const val SSL_PROTOCOL = "SSL"

var coreModule: Module = module {
    single { SessionManager(androidContext()) }
    single { AccountManager() }
    single { CAPreferences(androidContext()) }
}

val vmModule = module {

    viewModel {
        LoginViewModel(
            loginCase = get(),
            getAccessCase = get(),
            burnEntriesCase = get(),
            configurationsCase = get(),
        )
    }

    viewModel {
        PrincipalViewModel(
            getLocalAccessCase = get(),
            downloadApkCase = get(),
            authenticateAppCase = get(),
        )
    }

    viewModel {
        LogsViewModel(
            getLogsCase = get()
        )
    }

}

val repoModule = module {
    factory<AccessRepository> { AccessRepositoryImpl(get(), get(), get()) }
    factory<LogsRepository> { LogsRepositoryImpl(get()) }
}

val casesModule = module {
    factory { LoginCase(get(), get()) }
    factory { ConfigurationsCase(get(), get()) }
    factory { BurntEntriesCase(get(), get()) }
    factory { GetLocalAccessCase(get()) }
    factory { DownloadApkCase(get(), get()) }
    factory { GetAccessCase(get(), get()) }
    factory { AuthenticateAppCase(get(), get()) }
    factory { LogsCase(get(), get()) }
    factory { BurnAccessCase(get(), get(), get()) }
}

fun remoteModule() = module {

    single { createWebService<RemoteMethodService>(get(), BASE_URL) }

    single {
        Gson()
    }

    single { createOkHttpClient(androidContext()) }
}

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
    sslContext.init(null, trustAllCerts, SecureRandom())

    val sslSocketFactory = sslContext.socketFactory

    val logging = HttpLoggingInterceptor()
    logging.level = HttpLoggingInterceptor.Level.BODY

    val client = OkHttpClient.Builder()
    client.connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
    client.readTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
    client.followRedirects(false)
    client.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
    client.hostnameVerifier { s, sslSession -> true }
    client.writeTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
    client.addInterceptor(logging)
    client.addInterceptor(ChuckerInterceptor(ctx))

    return client.build()

}

inline fun <reified T> createWebService(okHttpClient: OkHttpClient, url: String): T {

    return Retrofit.Builder()
        .baseUrl(url)
        .client(okHttpClient)
        .addConverterFactory(StringConverterFactory())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build().create(T::class.java)
}
