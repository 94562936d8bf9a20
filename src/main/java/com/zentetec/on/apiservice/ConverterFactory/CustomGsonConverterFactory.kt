package com.zentetec.on.apiservice.ConverterFactory

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentetec.on.data.config.InvalidJsonFormatIns
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Gson, after taking out of the body the texts that the invalid_json_map config lists as making
 * the server's JSON invalid.
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {
    companion object {
        fun create(): CustomGsonConverterFactory = CustomGsonConverterFactory(Gson())
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            var json = body.string()
            InvalidJsonFormatIns.getConfig()?.errorText?.forEach { json = json.replace(it, "") }
            adapter.fromJson(json)
        }
    }
}
