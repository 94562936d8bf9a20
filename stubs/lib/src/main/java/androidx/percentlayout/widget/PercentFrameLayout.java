// Stand-in for androidx.percentlayout's PercentFrameLayout: a FrameLayout whose children can take a width that is
// a fraction of its own width, and a height from that width and an aspect ratio.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Sets each child's width, and its height from an aspect ratio, before FrameLayout measures.
 * Unlike the library, it reads no percent attributes from XML, handles no height or margin
 * percents, and never restores the child's original sizes.
 */
public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
                if (info.widthPercent >= 0) {
                    lp.width = Math.round(width * info.widthPercent);
                    if (info.aspectRatio > 0) {
                        lp.height = Math.round(lp.width / info.aspectRatio);
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private final PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentLayoutInfo;
        }
    }
}
