/*
 * Provides an ImageView that scales its drawable to cover the whole view, keeping the image's top
 * edge and cropping the overflow. The scaling is recomputed in setFrame on each layout pass, and
 * each constructor forces MATRIX scale type so the custom matrix is honored.
 */
package com.zentetec.on.cCustomView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView2 extends ImageView {

	public TopCropImageView2(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public TopCropImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public TopCropImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	protected boolean setFrame(int l, int t, int r, int b)
	{
	    // Without a drawable there are no intrinsic sizes, so the default layout is used.
	    if (getDrawable() == null) {
	        return super.setFrame(l, t, r, b);
	    }
	    Matrix matrix = getImageMatrix();

	    // Scale to fill the view, keeping the top edge and centering horizontally
	    // when the image is cropped on its sides.
	    float scaleFactorWidth = (float) (r - l) / (float) getDrawable().getIntrinsicWidth();
	    float scaleFactorHeight = (float) (b - t) / (float) getDrawable().getIntrinsicHeight();
	       
	    // The larger factor wins so both sides are covered. For example, with a 200x100 view and a
	    // 100x100 image the width factor of 2 is chosen, the image becomes 200x200, and its bottom
	    // 100 pixels are cut off.
	    boolean wideRect = scaleFactorWidth > scaleFactorHeight;
	    float scale = wideRect ? scaleFactorWidth : scaleFactorHeight;
	    matrix.setScale(scale, scale, 0, 0);
	    // Only when height sets the scale does width overflow. For example, with a 100x200 view
	    // and a 100x100 image the scale is 2, so (200-100)/2 = 50 and the image shifts left 50 to
	    // stay centered.
	    if (scale == scaleFactorHeight)
	    {
	    	float additionalSpaceWidth = (getDrawable().getIntrinsicWidth() * scale - (r - l)) / 2f;
	    	matrix.postTranslate(-additionalSpaceWidth, 0);
	    }
	    // Commit the matrix to the ImageView
	    setImageMatrix(matrix);

	    return super.setFrame(l, t, r, b);
	}

}
