/*
 * Creates the Api by combining the container's OkHttpClient with a fixed base URL, two response
 * converters and a coroutine call adapter, then generating the interface implementation.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.remote.Api
import com.example.controlacceso.util.StringConverterFactory
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiDefinition : (Scope, ParametersHolder) -> Api {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Api {
        val okHttpClient = scope.get<OkHttpClient>()

        // Endpoint paths in Api resolve against this; Retrofit rejects a base URL without the
        // trailing slash.
        val BASE_URL = "https://ticketing.example/apims/"

        // Plain-string converter goes first so String responses bypass Gson
        val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()

        return retrofit.create(Api::class.java)
    }
}
