// Stand-in for MPAndroidChart's ILineDataSet: the type of the data sets in LineData (LineDataSet is the only one).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
