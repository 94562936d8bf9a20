// Stand-in for MPAndroidChart's YAxisRenderer: draws the y labels beside the content (outside or inside, on the
// axis's side), a horizontal grid line at each label value and the axis's limit lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {
    protected final YAxis mYAxis;
    private final Paint limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
        limitLinePaint.setStyle(Paint.Style.STROKE);
    }

    private float pixelY(float value) {
        float[] pts = {0f, value};
        mTrans.pointValuesToPixel(pts);
        return pts[1];
    }

    public void renderAxisLabels(Canvas c) {
        // The library also checks that labels are enabled and can hide the top label.
        if (!mYAxis.isEnabled()) {
            return;
        }
        Paint paint = getPaintAxisLabels();
        RectF content = mViewPortHandler.getContentRect();
        float xOffset = Utils.convertDpToPixel(mYAxis.getXOffset());
        boolean outside = mYAxis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float x;
        if (mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            paint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = outside ? content.left - xOffset : content.left + xOffset;
        } else {
            paint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = outside ? content.right + xOffset : content.right - xOffset;
        }
        float halfHeight = Utils.calcTextHeight(paint, "A") / 2f;
        for (int i = 0; i < mYAxis.mEntryCount && i < mYAxis.mEntries.length; i++) {
            float y = pixelY(mYAxis.mEntries[i]);
            if (y < content.top - 1f || y > content.bottom + 1f) {
                continue;
            }
            c.drawText(mYAxis.getFormattedLabel(i), x, y + halfHeight, paint);
        }
    }

    public void renderGridLines(Canvas c) {
        // The library also checks that grid lines are enabled and can draw a zero line.
        if (!mYAxis.isEnabled()) {
            return;
        }
        applyGridStyle();
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i < mYAxis.mEntryCount && i < mYAxis.mEntries.length; i++) {
            float y = pixelY(mYAxis.mEntries[i]);
            if (y >= content.top && y <= content.bottom) {
                c.drawLine(content.left, y, content.right, y, mGridPaint);
            }
        }
    }

    public void renderLimitLines(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        for (LimitLine line : mYAxis.getLimitLines()) {
            float y = pixelY(line.getLimit());
            if (y < content.top || y > content.bottom) {
                continue;
            }
            limitLinePaint.setColor(line.getLineColor());
            limitLinePaint.setStrokeWidth(Utils.convertDpToPixel(line.getLineWidth()));
            // Draws only the line, where the library also draws the limit line's label and its
            // dash effect.
            c.drawLine(content.left, y, content.right, y, limitLinePaint);
        }
    }
}
