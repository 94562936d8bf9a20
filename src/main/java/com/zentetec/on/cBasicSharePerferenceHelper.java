package com.zentetec.on;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the older screens, kept in the "myPrefs" preferences. The app sets m_Context
 * as it starts; callers may set it again before a read or write.
 */
public class cBasicSharePerferenceHelper {

	public static Context m_Context;

	private static SharedPreferences prefs() {
		return m_Context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}

	public static String GetSavedStringByKey(String key) {
		return prefs().getString(key, null);
	}

	/** As GetSavedStringByKey, with "0" where nothing is saved. */
	public static String GetSavedStringByKeyDefault0(String key) {
		return prefs().getString(key, "0");
	}

	public static void SaveStringWithKeyAndValue(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static boolean getSavedBooleanByKey(String key) {
		return prefs().getBoolean(key, false);
	}
}
