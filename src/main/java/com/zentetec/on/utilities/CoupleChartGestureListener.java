/*
 * Keeps charts zoomed and scrolled together with one source chart. Every gesture callback calls
 * syncCharts. syncCharts reads the source viewport's touch matrix, copies it onto each visible
 * destination chart and has each destination's viewport handler refresh with it. The matrix is
 * always read from srcChart, whichever chart fires the callback, so only changes made on srcChart
 * spread to the others.
 */
package com.zentetec.on.utilities;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public class CoupleChartGestureListener implements OnChartGestureListener {
    private static final String TAG = "CoupleChartGestureListener";
    private Chart srcChart;
    private Chart[] dstCharts;

    public CoupleChartGestureListener(Chart srcChart, Chart[] dstCharts) {
        this.srcChart = srcChart;
        this.dstCharts = dstCharts;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        syncCharts();
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncCharts();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncCharts();
    }

    public void syncCharts(){
        // GET THE MATRIX FROM THE SOURCE CHART
        Matrix srcMatrix;
        // An Android Matrix is a 3x3 matrix held as nine floats, addressed by the MSCALE_X to
        // MPERSP_2 index constants.
        float[] srcVals = new float[9];

        srcMatrix = srcChart.getViewPortHandler().getMatrixTouch();
        srcMatrix.getValues(srcVals);

        // SYNC ALL VISIBLE CHARTS
        for (Chart dstChart : dstCharts) {
            // Hidden or gone charts are skipped. They keep their old zoom until a sync runs while
            // they are visible.
            if (dstChart.getVisibility() != View.VISIBLE)
                continue;
            Matrix dstMatrix;
            float[] dstVals = new float[9];
            // GET THE DESTINATION MATRIX
            dstMatrix = dstChart.getViewPortHandler().getMatrixTouch();
            dstMatrix.getValues(dstVals);

            // APPLY THE SCALE AND TRANSLATION FROM SOURCE TO DESTINATION
            dstVals[Matrix.MSCALE_X] = srcVals[Matrix.MSCALE_X];
            dstVals[Matrix.MSKEW_X] = srcVals[Matrix.MSKEW_X];
            dstVals[Matrix.MTRANS_X] = srcVals[Matrix.MTRANS_X];
            dstVals[Matrix.MSKEW_Y] = srcVals[Matrix.MSKEW_Y];
            dstVals[Matrix.MSCALE_Y] = srcVals[Matrix.MSCALE_Y];
            dstVals[Matrix.MTRANS_Y] = srcVals[Matrix.MTRANS_Y];
            dstVals[Matrix.MPERSP_0] = srcVals[Matrix.MPERSP_0];
            dstVals[Matrix.MPERSP_1] = srcVals[Matrix.MPERSP_1];
            dstVals[Matrix.MPERSP_2] = srcVals[Matrix.MPERSP_2];

            // APPLY THE MATRIX TO THE DESTINATION CHHART
            dstMatrix.setValues(dstVals);
            // Hands the matrix to the destination's viewport handler, which may limit it to that
            // chart's bounds. The true flag requests a redraw.
            dstChart.getViewPortHandler().refresh(dstMatrix, dstChart, true);
        }
    }

}
