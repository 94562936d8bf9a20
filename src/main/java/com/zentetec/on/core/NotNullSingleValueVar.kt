package com.zentetec.on.core

import kotlin.reflect.KProperty

/**
 * Property delegate that can be assigned exactly once. Reading before the assignment, or assigning
 * a second time, throws IllegalStateException.
 */
class NotNullSingleValueVar<T>() {

    /* 声明一个变量，用来存放数据 */
    private var value: T? = null

    /* 实现 getValue 函数 */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        /* 如果 value 不等于空，则返回 value，否则抛异常 */
        return value ?: throw IllegalStateException("${property.name} not initialized")
    }

    /* 实现 setValue 函数 */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        /* 如果 this.value 不等于空，则抛异常，否则赋值 */
        this.value = if (this.value == null) value else
            throw IllegalStateException("${property.name} already initialized")
    }
}
