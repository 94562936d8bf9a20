/*
 * Parses strings into Gson-mapped objects, JSON objects, JSON arrays, numbers and booleans. When
 * parsing throws, each method returns a default chosen by the caller.
 */
package com.zentetec.on.utilities;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringManager {

	public static <T> T optGson(String val, Class<T> clazz, T def) {
		try { 
			// Gson returns null for null or empty input instead of throwing, so def is not used
			// for those inputs.
			return new Gson().fromJson(val, clazz); 
		} catch (Exception e) { 
			return def; 
		}
	}
	
	public static JSONObject optJSONObject(String val, JSONObject def) {
		try { 
			return new JSONObject(val); 
		} catch (Exception e) { 
			return def; 
		}
	}
	
	public static JSONArray optJSONArray(String val, JSONArray def) {
		try { 
			return new JSONArray(val); 
		} catch (Exception e) { 
			return def; 
		}
	}

	public static int optInt(String val) {
		return optInt(val, 0);
	}
	
	public static int optInt(String val, int def) {
		try { 
			// Null, blank, non-numeric or out-of-range text such as "3000000000" throws here and
			// gives def.
			return Integer.parseInt(val); 
		} catch (Exception e) { 
			return def; 
		}
	}
	
	public static double optDouble(String val) {
		// Delegates with 0 as the default, so unparseable text and a real "0" both give 0.0.
		return optDouble(val, 0);
	}
	
	public static double optDouble(String val, double def) {
		try { 
			return Double.parseDouble(val); 
		} catch (Exception e) { 
			return def; 
		}
	}
	
	public static String optString(String val) {
		return optString(val, "");
	}
	
	public static boolean optBoolean(String val, boolean def) {
		try { 
			// Any text other than "true" in any letter case, null included, parses as false.
			return Boolean.parseBoolean(val); 
		} catch (Exception e) { 
			return def; 
		}
	}
	
	public static String optString(String val, String def) {
		if(val != null) {
			return val;
		} else {
			return def;
		}
	}
}
