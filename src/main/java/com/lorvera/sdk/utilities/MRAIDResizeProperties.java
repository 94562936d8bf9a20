package com.lorvera.sdk.utilities;

import java.util.Arrays;
import java.util.List;

/**
 * The ad's MRAID resize properties. customClosePosition runs 0 to 6: top-left, top-center,
 * top-right, center, bottom-left, bottom-center, bottom-right.
 */
public class MRAIDResizeProperties {
    public static final int CUSTOM_CLOSE_POSITION_TOP_RIGHT = 2;

    private static final List<String> CUSTOM_CLOSE_POSITION_NAMES = Arrays.asList("top-left", "top-center", "top-right",
            "center", "bottom-left", "bottom-center", "bottom-right");

    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int customClosePosition = CUSTOM_CLOSE_POSITION_TOP_RIGHT;
    public boolean allowOffscreen = true;

    public static int customClosePositionFromString(String value) {
        // Unknown or null values fall back to top-right.
        int index = CUSTOM_CLOSE_POSITION_NAMES.indexOf(value);
        return index != -1 ? index : CUSTOM_CLOSE_POSITION_TOP_RIGHT;
    }
}
