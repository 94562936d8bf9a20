/*
 * Turns a SharedPreferences instance into Kotlin property delegates, so a property declared with
 * `by prefs.int()` reads and writes a stored value. Each typed factory passes the matching getter
 * and Editor putter to one shared generator, which builds the ReadWriteProperty.
 */
package com.weldavik.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Generic delegation generator
 */
private inline fun <T> SharedPreferences.delegate
        (defaultValue: T,
         key: String? = null,
         crossinline getter: SharedPreferences.(String, T) -> T?,
         crossinline setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor): ReadWriteProperty<Any, T> {
    return object : ReadWriteProperty<Any, T> {
        /**
         * The stored key is the explicit key when given, otherwise the delegated property's name;
         * e.g. `var count by prefs.int()` uses the key "count".
         */
        override fun getValue(thisRef: Any, property: KProperty<*>): T = getter(key ?: property.name, defaultValue)!!
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            // Each assignment opens its own editor and commits it with apply(), which writes
            // asynchronously.
            edit().setter(key ?: property.name, value).apply()
        }
    }
}

fun SharedPreferences.int(def: Int = 0, key: String? = null) = delegate(def, key, SharedPreferences::getInt, SharedPreferences.Editor::putInt)
fun SharedPreferences.long(def: Long = 0L, key: String? = null) = delegate(def, key, SharedPreferences::getLong, SharedPreferences.Editor::putLong)
fun SharedPreferences.float(def: Float = 0F, key: String? = null) = delegate(def, key, SharedPreferences::getFloat, SharedPreferences.Editor::putFloat)
fun SharedPreferences.boolean(def: Boolean = false, key: String? = null) = delegate(def, key, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)
fun SharedPreferences.stringSet(def: Set<String> = setOf(), key: String? = null) = delegate(def, key, SharedPreferences::getStringSet, SharedPreferences.Editor::putStringSet)
fun SharedPreferences.string(def: String = "", key: String? = null) = delegate(def, key, SharedPreferences::getString, SharedPreferences.Editor::putString)
