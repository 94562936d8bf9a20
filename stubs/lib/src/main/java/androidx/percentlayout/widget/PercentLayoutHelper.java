// Stand-in for androidx.percentlayout's PercentLayoutHelper: holds the percent sizes of a child.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    /** Sizes as fractions of the parent; a value below 0 is unset. aspectRatio is width / height. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float aspectRatio;
    }
}
