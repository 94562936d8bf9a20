// Stand-in for MPAndroidChart's ViewPortHandler: the chart's size, the content rect inside the offsets, and the
// touch matrix of zoom (x only) and pan.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final Matrix matrixTouch = new Matrix();
    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;

    public void setChartDimens(float width, float height) {
        float l = offsetLeft(), t = offsetTop(), r = offsetRight(), b = offsetBottom();
        chartWidth = width;
        chartHeight = height;
        restrainViewPort(l, t, r, b);
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
        limitTransAndScale();
    }

    public float offsetLeft() {
        return contentRect.left;
    }

    public float offsetRight() {
        return chartWidth - contentRect.right;
    }

    public float offsetTop() {
        return contentRect.top;
    }

    public float offsetBottom() {
        return chartHeight - contentRect.bottom;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    /** Takes over the zoom and pan of another chart. */
    public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
        // Returns nothing here; the library's refresh returns the matrix.
        matrixTouch.set(newMatrix);
        limitTransAndScale();
        if (invalidate) {
            chart.invalidate();
        }
    }

    public void fitScreen() {
        matrixTouch.reset();
    }

    public void zoomX(float scale, float focusX) {
        matrixTouch.postScale(scale, 1f, focusX, 0f);
        limitTransAndScale();
    }

    public void translateX(float dx) {
        matrixTouch.postTranslate(dx, 0f);
        limitTransAndScale();
    }

    public float getScaleX() {
        float[] v = new float[9];
        matrixTouch.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    public float getTransX() {
        float[] v = new float[9];
        matrixTouch.getValues(v);
        return v[Matrix.MTRANS_X];
    }

    /** Never zoomed out below the whole range, never panned past either end, y untouched. */
    private void limitTransAndScale() {
        float[] v = new float[9];
        matrixTouch.getValues(v);
        // No upper zoom limit and no y zoom here; the library clamps x and y scale to settable
        // minimums and maximums and allows drag offsets.
        float sx = Math.max(1f, v[Matrix.MSCALE_X]);
        float minTrans = contentRect.right * (1 - sx);
        float maxTrans = contentRect.left * (1 - sx);
        v[Matrix.MSCALE_X] = sx;
        v[Matrix.MTRANS_X] = Math.max(minTrans, Math.min(maxTrans, v[Matrix.MTRANS_X]));
        v[Matrix.MSKEW_X] = 0;
        v[Matrix.MSKEW_Y] = 0;
        v[Matrix.MSCALE_Y] = 1;
        v[Matrix.MTRANS_Y] = 0;
        matrixTouch.setValues(v);
    }
}
