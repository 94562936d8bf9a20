/*
 * Exposes one lazily created UserBehaviour per process through its companion; its four behaviour
 * hooks have empty bodies.
 */
package com.zentetec.on.analytics

class UserBehaviour {

    fun enterBackground() {
    }

    fun enterForeground() {
    }

    fun openNews() {

    }

    fun openStock() {
    }

    companion object {

        /** Lazily created singleton instance holder */
        @Volatile private var INSTANCE: UserBehaviour? = null

        val instance: UserBehaviour
            get() {
                return INSTANCE ?: synchronized(this) {
                    UserBehaviour().also { INSTANCE = it }
                }
            }
    }
}
