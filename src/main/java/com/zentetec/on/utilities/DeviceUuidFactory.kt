package com.zentetec.on.utilities

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The device's id for the servers: made once from the Android id (a random one when there is
 * none) and kept in the app's preferences, so it stays the same across launches.
 */
class DeviceUuidFactory(context: Context) {

    val deviceUuid: UUID

    init {
        val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val saved = prefs.getString(PREFS_DEVICE_ID, null)
        if (saved != null) {
            deviceUuid = UUID.fromString(saved)
        } else {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceUuid = if (androidId.isNullOrEmpty()) UUID.randomUUID() else UUID.nameUUIDFromBytes(androidId.toByteArray())
            prefs.edit().putString(PREFS_DEVICE_ID, deviceUuid.toString()).apply()
        }
    }

    companion object {
        private const val PREFS_FILE = "device_id.xml"
        private const val PREFS_DEVICE_ID = "device_id"
    }
}
