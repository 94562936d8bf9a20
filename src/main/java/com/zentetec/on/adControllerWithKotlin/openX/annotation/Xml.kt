/*
 * Runtime marker on a service method that makes XmlOrJsonConverterFactory parse its response with
 * JAXB.
 */
package com.zentetec.on.adControllerWithKotlin.openX.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Xml
