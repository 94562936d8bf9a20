// Stand-in for MPAndroidChart's YAxis: the left or right value axis; leaves 10% of the data range free above and
// below unless a minimum or maximum is set.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency axisDependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    /** In dp. */
    private float minWidth;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public YAxisLabelPosition getPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    protected float spaceBelow(float dataMin, float dataMax) {
        return Math.abs(dataMax - dataMin) * 0.1f;
    }

    @Override
    protected float spaceAbove(float dataMin, float dataMax) {
        return Math.abs(dataMax - dataMin) * 0.1f;
    }

    /** Pixels the labels need beside the content: the widest label plus the offset on both sides. */
    public float getRequiredWidthSpace(Paint paint) {
        paint.setTextSize(Utils.convertDpToPixel(mTextSize));
        float widest = 0f;
        for (int i = 0; i < mEntryCount; i++) {
            widest = Math.max(widest, Utils.calcTextWidth(paint, getFormattedLabel(i)));
        }
        return Math.max(Utils.convertDpToPixel(minWidth), widest + Utils.convertDpToPixel(mXOffset) * 2f);
    }
}
