// Stand-in for MPAndroidChart's CombinedChart: draws the bar, line and candle data of its CombinedData (in that
// order). With bars or candles the x axis gets half a unit of room at each end (unless its range was set).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Every line data set is drawn as straight segments between its points; MPAndroidChart also draws
 * cubic or stepped lines, depending on the data set's mode.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        if (mData.getBarData() != null || mData.getCandleData() != null) {
            mXAxis.calculate(mData.getXMin() - 0.5f, mData.getXMax() + 0.5f);
        }
    }

    @Override
    protected void drawData(Canvas c) {
        if (mData.getBarData() != null) {
            drawBars(c, mData.getBarData());
        }
        if (mData.getLineData() != null) {
            for (ILineDataSet set : mData.getLineData().getDataSets()) {
                drawLine(c, (LineDataSet) set);
            }
        }
        if (mData.getCandleData() != null) {
            for (CandleDataSet set : mData.getCandleData().getDataSets()) {
                drawCandles(c, set);
            }
        }
    }

    private void drawBars(Canvas c, BarData data) {
        float half = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] pts = {e.getX() - half, e.getY(), e.getX() + half, 0f};
                trans.pointValuesToPixel(pts);
                paint.setColor(set.getColor(i));
                c.drawRect(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]),
                        Math.max(pts[1], pts[3]), paint);
            }
        }
    }

    private void drawLine(Canvas c, LineDataSet set) {
        int n = set.getEntryCount();
        if (!set.isVisible() || n == 0) {
            return;
        }
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        Path line = new Path();
        line.moveTo(pts[0], pts[1]);
        for (int i = 1; i < n; i++) {
            line.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
        if (set.isDrawFilledEnabled()) {
            RectF content = mViewPortHandler.getContentRect();
            Path fill = new Path(line);
            fill.lineTo(pts[n * 2 - 2], content.bottom);
            fill.lineTo(pts[0], content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = c.save();
                c.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(c);
                c.restoreToCount(save);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                c.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        c.drawPath(line, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                // The circles have a fixed radius of 3 dp in the line's colour, with no hole;
                // MPAndroidChart uses the data set's circle radius, circle colours and hole
                // settings.
                c.drawCircle(pts[i * 2], pts[i * 2 + 1], Utils.convertDpToPixel(3f), paint);
            }
        }
    }

    private static int candleColor(int color, CandleDataSet set) {
        return color == CandleDataSet.COLOR_NONE ? set.getColor() : color;
    }

    private void drawCandles(Canvas c, CandleDataSet set) {
        if (!set.isVisible()) {
            return;
        }
        Transformer trans = getTransformer(set.getAxisDependency());
        float stroke = Utils.convertDpToPixel(set.getShadowWidth());
        for (int i = 0; i < set.getEntryCount(); i++) {
            CandleEntry e = set.getEntryForIndex(i);
            int color;
            Paint.Style style;
            if (e.getClose() > e.getOpen()) {
                color = candleColor(set.getIncreasingColor(), set);
                style = set.getIncreasingPaintStyle();
            } else if (e.getClose() < e.getOpen()) {
                color = candleColor(set.getDecreasingColor(), set);
                style = set.getDecreasingPaintStyle();
            } else {
                color = candleColor(set.getNeutralColor(), set);
                style = Paint.Style.STROKE;
            }
            float[] shadow = {e.getX(), e.getHigh(), e.getX(), e.getLow()};
            trans.pointValuesToPixel(shadow);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            // When the shadow does not follow the candle, it takes the data set's colour;
            // MPAndroidChart uses a separately set shadow colour here when there is one.
            paint.setColor(set.getShadowColorSameAsCandle() ? color : set.getColor());
            c.drawLine(shadow[0], shadow[1], shadow[2], shadow[3], paint);

            float[] body = {e.getX() - 0.4f, e.getOpen(), e.getX() + 0.4f, e.getClose()};
            trans.pointValuesToPixel(body);
            paint.setColor(color);
            if (e.getClose() == e.getOpen()) {
                c.drawLine(body[0], body[1], body[2], body[1], paint);
            } else {
                paint.setStyle(style);
                c.drawRect(body[0], Math.min(body[1], body[3]), body[2], Math.max(body[1], body[3]), paint);
            }
        }
    }
}
