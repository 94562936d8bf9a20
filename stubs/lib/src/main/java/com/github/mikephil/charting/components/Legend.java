// Stand-in for MPAndroidChart's Legend: only the enabled flag is used (the stand-in draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
