// Stand-in for MPAndroidChart's CandleDataSet: entries drawn as candles; rising (close > open), falling and
// unchanged candles have their own colour (the data set's colour when unset) and paint style.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

/**
 * Holds the candle colours, paint styles and shadow width of a candle data set; unlike
 * MPAndroidChart, which converts a set shadow width from dp to pixels with no bounds, this stub
 * keeps dp and clamps it to 0.5–12.
 */
public class CandleDataSet extends DataSet<CandleEntry> {
    /** An unset candle colour. */
    public static final int COLOR_NONE = 0x00112233;

    /** In dp. */
    private float shadowWidth = 3f;
    private boolean shadowColorSameAsCandle;
    private int increasingColor = COLOR_NONE;
    private int decreasingColor = COLOR_NONE;
    private int neutralColor = COLOR_NONE;
    private Paint.Style increasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style decreasingPaintStyle = Paint.Style.FILL;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public float getEntryLow(Entry e) {
        return ((CandleEntry) e).getLow();
    }

    @Override
    public float getEntryHigh(Entry e) {
        return ((CandleEntry) e).getHigh();
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public void setShadowWidth(float width) {
        shadowWidth = Math.max(0.5f, Math.min(12f, width));
    }

    public boolean getShadowColorSameAsCandle() {
        return shadowColorSameAsCandle;
    }

    public void setShadowColorSameAsCandle(boolean same) {
        shadowColorSameAsCandle = same;
    }

    public int getIncreasingColor() {
        return increasingColor;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public int getDecreasingColor() {
        return decreasingColor;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public int getNeutralColor() {
        return neutralColor;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public Paint.Style getIncreasingPaintStyle() {
        return increasingPaintStyle;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingPaintStyle = style;
    }

    public Paint.Style getDecreasingPaintStyle() {
        return decreasingPaintStyle;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingPaintStyle = style;
    }
}
