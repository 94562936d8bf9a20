/*
 * Lets Retrofit send and receive plain String bodies as UTF-8 text/plain. Each method returns a
 * converter only when the declared type is exactly String, and otherwise null, so Retrofit moves
 * on to the next registered factory.
 */
package com.zentetec.on.apiservice.ConverterFactory

import java.lang.reflect.Type

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class ToStringConverterFactory : Converter.Factory() {
    companion object {
        private val MEDIA_TYPE = "text/plain; charset=utf-8".toMediaTypeOrNull()
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (String::class.java == type) Converter<ResponseBody, String> {
            // The bytes are re-wrapped with the UTF-8 media type, so string() decodes them as
            // UTF-8 whatever charset the server declared.
            it.bytes().toResponseBody(MEDIA_TYPE).string()
        } else null
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return if (String::class.java == type)
            Converter<String, RequestBody> {
                it.toRequestBody(MEDIA_TYPE)
            }
        else null
    }
}
