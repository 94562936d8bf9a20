package com.zentetec.on.cCustomView;

import android.content.Context;
import android.util.AttributeSet;

/** The top-cropping image view under the name the older list holders use; TopCropImageView2 does the work. */
public class TopCropImageView extends TopCropImageView2 {

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
