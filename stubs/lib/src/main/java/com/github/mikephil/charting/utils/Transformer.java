// Stand-in for MPAndroidChart's Transformer: maps chart values (x, y) to pixels in the content rect, with the
// viewport's zoom and pan, and pixels back to x values.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX != 0 ? deltaX : 1f;
        yMin = yChartMin;
        yRange = deltaY != 0 ? deltaY : 1f;
    }

    /** Converts pairs of (x, y) values in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = viewPortHandler.getContentRect();
        float sx = viewPortHandler.getScaleX();
        float tx = viewPortHandler.getTransX();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = (r.left + (pts[i] - xMin) / xRange * r.width()) * sx + tx;
            pts[i + 1] = r.bottom - (pts[i + 1] - yMin) / yRange * r.height();
        }
    }

    public float pixelToValueX(float px) {
        RectF r = viewPortHandler.getContentRect();
        float unscaled = (px - viewPortHandler.getTransX()) / viewPortHandler.getScaleX();
        return xMin + (unscaled - r.left) / (r.width() != 0 ? r.width() : 1f) * xRange;
    }
}
