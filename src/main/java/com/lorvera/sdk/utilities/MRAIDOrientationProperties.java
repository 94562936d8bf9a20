package com.lorvera.sdk.utilities;

import java.util.Arrays;
import java.util.List;

/**
 * The ad's MRAID orientation properties: whether the orientation may change and which one is forced.
 */
public class MRAIDOrientationProperties {
    public static final int FORCE_ORIENTATION_PORTRAIT = 0;
    public static final int FORCE_ORIENTATION_LANDSCAPE = 1;
    public static final int FORCE_ORIENTATION_NONE = 2;

    private static final List<String> FORCE_ORIENTATION_NAMES = Arrays.asList("portrait", "landscape", "none");

    public boolean allowOrientationChange = true;
    public int forceOrientation = FORCE_ORIENTATION_NONE;

    public static int forceOrientationFromString(String value) {
        // Unknown or null values fall back to none.
        int index = FORCE_ORIENTATION_NAMES.indexOf(value);
        return index != -1 ? index : FORCE_ORIENTATION_NONE;
    }

    public String forceOrientationString() {
        return FORCE_ORIENTATION_NAMES.get(forceOrientation);
    }
}
