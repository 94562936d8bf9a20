// Stand-in for MPAndroidChart's CandleData: the candle data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class CandleData extends ChartData<CandleDataSet> {
    public CandleData(CandleDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
