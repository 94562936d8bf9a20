/*
 * Sizes a view pager to the height of its tallest child instead of the height its parent offers.
 */
package com.zentetec.on.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zentetec.on.customComponent.BaseViewPager;

public class WrapContentHeightViewPager extends BaseViewPager {
    int height = 0;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset on every pass so that a shrinking child can make the pager shorter.
        height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with the pager's width spec and an unbounded height, so it
            // reports its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height)
                height = h;
        }

        // The tallest child becomes an exact height. For example, children of 120 and 300 px give
        // 300, and no children give 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
