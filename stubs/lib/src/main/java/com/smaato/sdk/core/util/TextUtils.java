// Stand-in for Smaato's core.util.TextUtils: parses "a=1&b=2" into a map with case-insensitive keys.
package com.smaato.sdk.core.util;

import java.util.Map;
import java.util.TreeMap;

public final class TextUtils {
    private TextUtils() {
    }

    public static Map<String, String> parseQueryToCaseInsensitiveMap(String query) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (!pair.isEmpty()) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
