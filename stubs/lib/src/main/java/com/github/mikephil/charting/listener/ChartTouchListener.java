// Stand-in for MPAndroidChart's ChartTouchListener: a chart's touch handling. A tap selects the value nearest to
// it (a tap on the selected value clears it); a drag selects along the way, or pans when the chart is zoomed in;
// two fingers zoom the x axis. The chart's OnChartGestureListener is told about each gesture.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarLineChartBase;

public class ChartTouchListener implements View.OnTouchListener {
    /**
     * The library's ChartGesture also has Y_ZOOM, PINCH_ZOOM, ROTATE, DOUBLE_TAP, LONG_PRESS and
     * FLING; only these four are produced here.
     */
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, SINGLE_TAP
    }

    private final BarLineChartBase<?> chart;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;
    private float downX;
    private float lastX;
    private boolean moved;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        this.chart = chart;
        this.touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
        this.scaleDetector = new ScaleGestureDetector(chart.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (!chart.isScaleXEnabled()) {
                            return false;
                        }
                        // Zooms x only and passes 1 as the y scale, where the library's pinch can
                        // zoom both axes.
                        chart.getViewPortHandler().zoomX(detector.getScaleFactor(), detector.getFocusX());
                        lastGesture = ChartGesture.X_ZOOM;
                        moved = true;
                        OnChartGestureListener l = chart.getOnChartGestureListener();
                        if (l != null) {
                            l.onChartScale(currentEvent, detector.getScaleFactor(), 1f);
                        }
                        chart.invalidate();
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No double tap, long press or fling is detected, so those listener methods are never
        // called here, unlike the library, which reports them.
        OnChartGestureListener l = chart.getOnChartGestureListener();
        currentEvent = event;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                lastGesture = ChartGesture.NONE;
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (l != null) {
                    l.onChartGestureStart(event, lastGesture);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()
                        || (!moved && Math.abs(event.getX() - downX) < touchSlop)) {
                    break;
                }
                moved = true;
                if (chart.getViewPortHandler().getScaleX() > 1f) {
                    float dx = event.getX() - lastX;
                    chart.getViewPortHandler().translateX(dx);
                    lastGesture = ChartGesture.DRAG;
                    if (l != null) {
                        l.onChartTranslate(event, dx, 0f);
                    }
                    chart.invalidate();
                } else {
                    chart.highlightAt(event.getX(), false);
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    lastGesture = ChartGesture.SINGLE_TAP;
                    chart.highlightAt(event.getX(), true);
                    if (l != null) {
                        l.onChartSingleTapped(event);
                    }
                }
                if (l != null) {
                    l.onChartGestureEnd(event, lastGesture);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (l != null) {
                    l.onChartGestureEnd(event, lastGesture);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
