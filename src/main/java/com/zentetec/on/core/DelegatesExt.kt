package com.zentetec.on.core

/**
 * Property delegates: notNullSingleValue is set once and read after that (NotNullSingleValueVar).
 */
object DelegatesExt {
    fun <T> notNullSingleValue() = NotNullSingleValueVar<T>()
}
