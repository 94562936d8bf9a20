package com.zentetec.on.adController

object AppConstant {
    object ConfigValue {
        // the config server; a setting (JVM property "on.server"), ends with a slash
        @JvmField
        val BASE_URL: String = System.getProperty("on.server", "http://127.0.0.1:8765/")
    }

    object AdValues {
        // the ad server, the same host as the config server
        @JvmField
        val DOMAIN: String = ConfigValue.BASE_URL

        // a transpage is due on the next page change
        @JvmField
        var tpShouldShow = false

        // a transpage is showing; only one at a time
        @JvmField
        var tpIsOpened = false
    }
}
