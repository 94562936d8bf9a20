// Stand-in for MPAndroidChart's XAxisRenderer: draws the x labels (below, above or inside the content, as the
// axis position says) and a vertical grid line at each label value.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    protected final XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        computeSize();
    }

    /** Measures the widest label and the label height. */
    protected void computeSize() {
        // Label rotation is ignored here; the library also measures the rotated label size.
        Paint paint = getPaintAxisLabels();
        float width = 0f;
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            width = Math.max(width, Utils.calcTextWidth(paint, mXAxis.getFormattedLabel(i)));
        }
        mXAxis.mLabelWidth = Math.round(width);
        mXAxis.mLabelHeight = Math.round(Utils.calcTextHeight(paint, "Q"));
    }

    public void renderAxisLabels(Canvas c) {
        // Checks only isEnabled, where the library also needs label drawing enabled on the axis.
        if (!mXAxis.isEnabled()) {
            return;
        }
        Paint paint = getPaintAxisLabels();
        paint.setTextAlign(Paint.Align.CENTER);
        RectF content = mViewPortHandler.getContentRect();
        float yOffset = Utils.convertDpToPixel(mXAxis.getYOffset());
        float textHeight = Utils.calcTextHeight(paint, "Q");
        switch (mXAxis.getPosition()) {
            case TOP:
                drawLabels(c, paint, content.top - yOffset);
                break;
            case TOP_INSIDE:
                drawLabels(c, paint, content.top + yOffset + textHeight);
                break;
            case BOTTOM:
                drawLabels(c, paint, content.bottom + yOffset + textHeight);
                break;
            case BOTTOM_INSIDE:
                drawLabels(c, paint, content.bottom - yOffset);
                break;
            case BOTH_SIDED:
                drawLabels(c, paint, content.top - yOffset);
                drawLabels(c, paint, content.bottom + yOffset + textHeight);
                break;
        }
    }

    private void drawLabels(Canvas c, Paint paint, float baseline) {
        RectF content = mViewPortHandler.getContentRect();
        float[] pts = new float[2];
        for (int i = 0; i < mXAxis.mEntryCount && i < mXAxis.mEntries.length; i++) {
            pts[0] = mXAxis.mEntries[i];
            pts[1] = 0f;
            mTrans.pointValuesToPixel(pts);
            float x = pts[0];
            if (x < content.left - 1f || x > content.right + 1f) {
                continue;
            }
            String label = mXAxis.getFormattedLabel(i);
            // Any label crossing an edge is moved in here; the library shifts only the first and
            // last labels.
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = Utils.calcTextWidth(paint, label) / 2f;
                if (x - half < content.left) {
                    x = content.left + half;
                } else if (x + half > content.right) {
                    x = content.right - half;
                }
            }
            c.drawText(label, x, baseline, paint);
        }
    }

    public void renderGridLines(Canvas c) {
        // The library also skips grid lines when drawing them is disabled on the axis.
        if (!mXAxis.isEnabled()) {
            return;
        }
        applyGridStyle();
        RectF content = mViewPortHandler.getContentRect();
        float[] pts = new float[2];
        for (int i = 0; i < mXAxis.mEntryCount && i < mXAxis.mEntries.length; i++) {
            pts[0] = mXAxis.mEntries[i];
            pts[1] = 0f;
            mTrans.pointValuesToPixel(pts);
            if (pts[0] >= content.left && pts[0] <= content.right) {
                c.drawLine(pts[0], content.top, pts[0], content.bottom, mGridPaint);
            }
        }
    }
}
