// Stand-in for MPAndroidChart's ChartData: the data sets of a chart and the x and y ranges of their entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T> {
    protected List<T> mDataSets;
    private float xMin;
    private float xMax;
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** x over all entries; y (per axis side) over the entries whose x is within fromX..toX. */
    public void calcMinMax(float fromX, float toX) {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin[0] = yMin[1] = Float.MAX_VALUE;
        yMax[0] = yMax[1] = -Float.MAX_VALUE;
        for (T t : mDataSets) {
            DataSet<?> set = (DataSet<?>) t;
            int side = set.getAxisDependency().ordinal();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                if (e.getX() >= fromX && e.getX() <= toX) {
                    yMin[side] = Math.min(yMin[side], set.getEntryLow(e));
                    yMax[side] = Math.max(yMax[side], set.getEntryHigh(e));
                }
            }
        }
        // With no entries, x and both y ranges become 0 to 0 here; MPAndroidChart leaves them at
        // their Float.MAX_VALUE starting extremes.
        if (xMin > xMax) {
            xMin = xMax = 0f;
        }
        // A side without data takes the other side's range.
        for (int side = 0; side < 2; side++) {
            if (yMin[side] > yMax[side]) {
                yMin[side] = yMin[1 - side] <= yMax[1 - side] ? yMin[1 - side] : 0f;
                yMax[side] = yMin[1 - side] <= yMax[1 - side] ? yMax[1 - side] : 0f;
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return yMin[axis.ordinal()];
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return yMax[axis.ordinal()];
    }
}
