/*
 * Picks a Retrofit response body converter for each service method from its annotations. An Xml
 * annotation hands off to a JAXB converter and a Json annotation to a Moshi converter, each from a
 * factory created on every call. With neither annotation it returns null, so Retrofit tries the
 * next registered factory.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import com.zentetec.on.adControllerWithKotlin.openX.annotation.Json
import com.zentetec.on.adControllerWithKotlin.openX.annotation.Xml
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.jaxb.JaxbConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class XmlOrJsonConverterFactory : Converter.Factory() {

    companion object {
        fun create() = XmlOrJsonConverterFactory()
    }

    override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>?,
            retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // The first Xml or Json annotation in array order wins, so a method carrying both uses
        // whichever comes first.
        annotations?.forEach {
            when (it.annotationClass) {
                Xml::class -> {
                    return JaxbConverterFactory.create()
                            .responseBodyConverter(type, annotations, retrofit)
                }
                Json::class -> {
                    return MoshiConverterFactory.create()
                            .responseBodyConverter(type, annotations, retrofit)
                }
            }
        }
        return null
    }
}
