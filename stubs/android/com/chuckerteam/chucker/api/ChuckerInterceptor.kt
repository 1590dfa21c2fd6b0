// Stand-in for com.chuckerteam.chucker.api.ChuckerInterceptor (Chucker AAR, an on-device HTTP
// inspector): passes every call on unchanged.
package com.chuckerteam.chucker.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

class ChuckerInterceptor(@Suppress("UNUSED_PARAMETER") context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
