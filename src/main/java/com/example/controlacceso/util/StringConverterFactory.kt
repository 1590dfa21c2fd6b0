package com.example.controlacceso.util

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads String response bodies as plain text; any other type is left to the next factory.
 */
class StringConverterFactory : Converter.Factory() {

    /**
     * Returning null lets Retrofit try the factories added after this one; string() reads the
     * whole body into memory.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null

}
