// Stand-in for MPAndroidChart's DataSet: a list of entries (its label is not drawn: there is no legend) with its colours, axis side, visibility and
// highlight style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected final List<T> mEntries;
    private List<Integer> colors = new ArrayList<>();
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean visible = true;
    private boolean highlightEnabled = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    /** In dp. */
    private float highlightLineWidth = 0.5f;
    /** In dp; the stand-in draws no value texts. */
    private float valueTextSize = 17f;

    public DataSet(List<T> entries, String label) {
        this.mEntries = entries != null ? entries : new ArrayList<T>();
        colors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    /** The lowest value the entry reaches (its y; a candle's low). */
    public float getEntryLow(Entry e) {
        return e.getY();
    }

    public float getEntryHigh(Entry e) {
        return e.getY();
    }

    public int getColor() {
        return colors.get(0);
    }

    /** The colours repeat over the entries: entry i gets colour i modulo their count. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    /** Values are never drawn as text by the stand-in. */
    public void setDrawValues(boolean enabled) {
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
