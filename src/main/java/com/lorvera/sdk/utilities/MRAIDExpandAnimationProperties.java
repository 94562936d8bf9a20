/*
 * Holds how an MRAID expand should animate: a fade-in direction code and whether to hide the
 * status bar. The defaults are no fade with the bar hidden. getMRAIDFadeInDirectionFromString
 * turns a direction name into its code.
 */
package com.lorvera.sdk.utilities;

import java.util.Arrays;
import java.util.List;

public class MRAIDExpandAnimationProperties {
    public static final int MRAIDFadeInDirectionNone = 0;
    public static final int MRAIDFadeInDirectionBottomToTop = 1;
    public static final int MRAIDFadeInDirectionRightToLeft = 2;
 
    public int fadeInDirection;
    public boolean isNeedToHideStatusBar;

    public MRAIDExpandAnimationProperties() {
        this(MRAIDFadeInDirectionNone, true);
    }

    /**
     *
     * @param fadeInDirection 0 = none, 1 = bottomToTop, 2=RightToLeft
     * @param isNeedToHideStatusBar value = true, hide status bar in expand
     */
    public MRAIDExpandAnimationProperties(int fadeInDirection, boolean isNeedToHideStatusBar) {
        this.fadeInDirection = fadeInDirection;
        this.isNeedToHideStatusBar = isNeedToHideStatusBar;
    }

    /**
     * The constants equal the list indexes, so "bottom-top" gives 1 and "right-left" gives 2.
     * Matching is exact and case-sensitive, and null or an unknown name falls back to 0.
     */
    public static int getMRAIDFadeInDirectionFromString(String value) {
        List<String> fadeInDirectionNames = Arrays.asList("None", "bottom-top", "right-left");
        int index = fadeInDirectionNames.indexOf(value);

        if (index != -1) {
            return index;
        } else {
            return MRAIDFadeInDirectionNone;
        }
    }
}
