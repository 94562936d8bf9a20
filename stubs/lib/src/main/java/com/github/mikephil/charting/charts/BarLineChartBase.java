// Stand-in for MPAndroidChart's BarLineChartBase: a chart with an x axis and left and right y axes. On each draw
// it works out the axis ranges from the data (or the set minimum/maximum), the label values, and the offsets the
// labels need (unless viewport offsets were set), then draws the grid background, grid lines, the data (see
// CombinedChart), the selected values, the limit lines, the border and the axis labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Prepares the chart again on every draw and every data change, working out the axes, the
 * value-to-pixel matrices, the label values and the offsets in that order. When auto-scaling is
 * on, the y axes are then worked out again for the x range the content rect shows. Unlike
 * MPAndroidChart, the legend takes no room, and highlighting looks only at x.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;

    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean autoScaleMinMax;
    private boolean drawBorders;
    private boolean drawGridBackground;
    private boolean customViewPort;
    /** In dp. */
    private float minOffset = 15f;
    private Bitmap gridBitmap;
    private final Paint borderPaint = new Paint();
    private final Paint gridBackgroundPaint = new Paint();
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartTouchListener touchListener;

    {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        highlightPaint.setStyle(Paint.Style.STROKE);
    }

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        touchListener = new ChartTouchListener(this);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public YAxisRenderer getRendererRightYAxis() {
        return mAxisRendererRight;
    }

    public void setRendererRightYAxis(YAxisRenderer renderer) {
        mAxisRendererRight = renderer;
    }

    /** The stand-in only zooms the x axis, so pinch zoom and x zoom are the same. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The stand-in has no double-tap zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /** When on, the y axes fit the values in the visible x range. */
    public boolean isAutoScaleMinMaxEnabled() {
        return autoScaleMinMax;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    /** Zooms all the way out. */
    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundPaint.setColor(color);
    }

    /** A bitmap tiled over the grid background. */
    public void setGridBitmap(Bitmap bitmap) {
        gridBitmap = bitmap;
    }

    public float getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(float minOffset) {
        this.minOffset = minOffset;
    }

    /** Fixes the offsets (in pixels) around the content; they are no longer worked out from the labels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customViewPort = true;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            prepare();
        }
    }

    /** Axis ranges from the data, unless set. */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    private void prepareValuePx() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange,
                mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange,
                mAxisRight.mAxisMinimum);
    }

    private void prepare() {
        mData.calcMinMax(-Float.MAX_VALUE, Float.MAX_VALUE);
        calcMinMax();
        prepareValuePx();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        calculateOffsets();
        float fromX = mXAxis.mAxisMinimum;
        float toX = mXAxis.mAxisMaximum;
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() > 0) {
            fromX = mLeftAxisTransformer.pixelToValueX(content.left);
            toX = mLeftAxisTransformer.pixelToValueX(content.right);
        }
        if (autoScaleMinMax) {
            mData.calcMinMax(fromX, toX);
            calcMinMax();
            prepareValuePx();
            mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
            mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        }
        mXAxisRenderer.computeAxis(fromX, toX);
    }

    /**
     * Unlike MPAndroidChart, no room is kept for the legend. The x labels take the height of one
     * unrotated line of text plus the axis y offset, not the rotated label height.
     */
    private void calculateOffsets() {
        if (customViewPort) {
            return;
        }
        float left = 0f, top = 0f, right = 0f, bottom = 0f;
        if (mAxisLeft.isEnabled() && mAxisLeft.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft.getPaintAxisLabels());
        }
        if (mAxisRight.isEnabled() && mAxisRight.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right += mAxisRight.getRequiredWidthSpace(mAxisRendererRight.getPaintAxisLabels());
        }
        if (mXAxis.isEnabled()) {
            float labelSpace = Utils.calcTextHeight(mXAxisRenderer.getPaintAxisLabels(), "Q")
                    + Utils.convertDpToPixel(mXAxis.getYOffset());
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += labelSpace;
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelSpace;
            }
        }
        float min = Utils.convertDpToPixel(minOffset);
        mViewPortHandler.restrainViewPort(
                Math.max(min, left + Utils.convertDpToPixel(mExtraLeftOffset)),
                Math.max(min, top + Utils.convertDpToPixel(mExtraTopOffset)),
                Math.max(min, right + Utils.convertDpToPixel(mExtraRightOffset)),
                Math.max(min, bottom + Utils.convertDpToPixel(mExtraBottomOffset)));
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (mData == null) {
            return;
        }
        prepare();
        RectF content = mViewPortHandler.getContentRect();
        if (drawGridBackground) {
            c.drawRect(content, gridBackgroundPaint);
            if (gridBitmap != null) {
                Paint tiles = new Paint();
                tiles.setShader(new BitmapShader(gridBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                c.drawRect(content, tiles);
            }
        }
        mXAxisRenderer.renderGridLines(c);
        mAxisRendererLeft.renderGridLines(c);
        mAxisRendererRight.renderGridLines(c);

        int save = c.save();
        c.clipRect(content);
        drawData(c);
        drawHighlights(c);
        c.restoreToCount(save);

        mAxisRendererLeft.renderLimitLines(c);
        mAxisRendererRight.renderLimitLines(c);
        if (drawBorders) {
            c.drawRect(content, borderPaint);
        }
        mXAxisRenderer.renderAxisLabels(c);
        mAxisRendererLeft.renderAxisLabels(c);
        mAxisRendererRight.renderAxisLabels(c);
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            descriptionPaint.setTextSize(Utils.convertDpToPixel(mDescription.getTextSize()));
            descriptionPaint.setColor(mDescription.getTextColor());
            descriptionPaint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(mDescription.getText(), getWidth() - mViewPortHandler.offsetRight() - 10f,
                    getHeight() - mViewPortHandler.offsetBottom() - 10f, descriptionPaint);
        }
    }

    /** Draws the data sets inside the content rect. */
    protected abstract void drawData(Canvas c);

    /** A vertical line at each selected x, for every visible data set that allows highlighting. */
    private void drawHighlights(Canvas c) {
        if (mIndicesToHighlight == null) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        // MPAndroidChart draws a highlight only for the data set named by its index, and line
        // charts get a horizontal line there too. This loop draws one vertical line for each
        // visible data set that allows highlighting, all at the same x.
        for (Highlight h : mIndicesToHighlight) {
            if (h == null) {
                continue;
            }
            float[] pts = {h.getX(), 0f};
            mLeftAxisTransformer.pointValuesToPixel(pts);
            for (Object o : mData.getDataSets()) {
                DataSet<?> set = (DataSet<?>) o;
                if (set.isVisible() && set.isHighlightEnabled()) {
                    highlightPaint.setColor(set.getHighLightColor());
                    highlightPaint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
                    c.drawLine(pts[0], content.top, pts[0], content.bottom, highlightPaint);
                }
            }
        }
    }

    /** The entry nearest to the pixel x among the visible data sets that allow highlighting, or null. */
    protected Highlight getHighlightByTouchPoint(float px) {
        if (mData == null) {
            return null;
        }
        // Only the x distance counts, and on a tie the earlier data set is kept. MPAndroidChart
        // also uses the touch's y to choose between data sets.
        float x = mLeftAxisTransformer.pixelToValueX(px);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<?> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            DataSet<?> set = (DataSet<?>) sets.get(i);
            if (!set.isVisible() || !set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float distance = Math.abs(e.getX() - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        if (mData == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        DataSet<?> set = (DataSet<?>) mData.getDataSets().get(h.getDataSetIndex());
        Entry best = null;
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (best == null || Math.abs(e.getX() - h.getX()) < Math.abs(best.getX() - h.getX())) {
                best = e;
            }
        }
        return best;
    }

    /** Selects the value at the touched pixel x and tells the listener. A tap on the selected value clears it. */
    public void highlightAt(float px, boolean tap) {
        Highlight h = getHighlightByTouchPoint(px);
        Highlight current = mIndicesToHighlight != null ? mIndicesToHighlight[0] : null;
        boolean same = h != null && current != null && h.getX() == current.getX()
                && h.getDataSetIndex() == current.getDataSetIndex();
        if (tap) {
            highlightValue(same ? null : h, true);
        } else if (h != null && !same) {
            highlightValue(h, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MPAndroidChart returns false here. View's own handling can still take the event, for
        // example when the chart is clickable.
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        return touchListener.onTouch(this, event);
    }
}
