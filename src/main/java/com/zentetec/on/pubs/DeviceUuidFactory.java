package com.zentetec.on.pubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** An id of this installation: made once at random and kept in the "myPrefs" preferences. */
public class DeviceUuidFactory {

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		String id = prefs.getString("device_uuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", id).apply();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
