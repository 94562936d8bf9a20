// Stand-in for MPAndroidChart's Utils: dp/px conversion and the number helpers of the axis labels.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public final class Utils {
    private static DisplayMetrics metrics;

    private Utils() {
    }

    /** Called by every chart; until then the system display metrics are used. */
    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    private static float density() {
        return (metrics != null ? metrics : Resources.getSystem().getDisplayMetrics()).density;
    }

    public static float convertDpToPixel(float dp) {
        return dp * density();
    }

    public static float convertPixelsToDp(float px) {
        return px / density();
    }

    /** Rounds to one significant digit: 0.0347 gives 0.03, 347 gives 300. */
    public static double roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0) {
            return 0;
        }
        double magnitude = Math.pow(10, 1 - (int) Math.ceil(Math.log10(Math.abs(number))));
        return Math.round(number * magnitude) / magnitude;
    }

    /** The next double above d (so that d itself is inside a "<= last" loop). */
    public static double nextUp(double d) {
        return d == Double.POSITIVE_INFINITY ? d : Math.nextUp(d + 0.0);
    }

    public static float calcTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public static float calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }
}
