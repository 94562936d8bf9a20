/*
 * Wraps FirebaseCrashlytics custom keys in companion overloads for String, Boolean, Long, Double,
 * Int and Float values, each forwarding to setCustomKey inside a try block that discards any
 * Exception.
 */
package com.zentetec.on.log

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLog {
    /*companion object讓呼叫如CrashlyticsLog.customKey()，而不像CrashlyticsLog().companion.customKey()*/
    companion object {
        /**
         * Resolved on the first customKey call; if getInstance throws, lazy does not cache the
         * failure, so that call's catch absorbs it and the next call retries.
         */
        private val crashlytics: FirebaseCrashlytics by lazy {
            FirebaseCrashlytics.getInstance()
        }

        fun customKey(key: String, value: String) {
            try {
                // An empty value is stored as the literal text "empty string" instead.
                crashlytics.setCustomKey(key, if (value.isEmpty()) "empty string" else value)
            } catch (e: Exception) {
            }
        }

        fun customKey(key: String, value: Boolean) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (e: Exception) {
            }
        }

        fun customKey(key: String, value: Long) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (e: Exception) {
            }
        }

        fun customKey(key: String, value: Double) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (e: Exception) {
            }
        }

        fun customKey(key: String, value: Int) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (e: Exception) {
            }
        }

        fun customKey(key: String, value: Float) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (e: Exception) {
            }
        }

    }
}
