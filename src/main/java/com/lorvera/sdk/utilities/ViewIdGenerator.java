package com.lorvera.sdk.utilities;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The purpose of this class is to generate valid view ids, similar to {@link View#generateViewId}. This
 * was introduced in level 17 (JELLY_BEAN_MR1), so we must support older versions.
 */
public class ViewIdGenerator {
    private static final AtomicInteger nextViewId = new AtomicInteger(1);
    public ViewIdGenerator() {}

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            int result, newValue;
            // Retries if another thread changed the counter between get and compareAndSet. It
            // returns the pre-increment value, so ids start at 1 and run to 0x00FFFFFF before
            // wrapping.
            do {
                result = nextViewId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            } while (!nextViewId.compareAndSet(result, newValue));
            return result;
        }
    }
}
