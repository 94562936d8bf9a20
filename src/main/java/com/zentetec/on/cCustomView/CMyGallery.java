package com.zentetec.on.cCustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The image gallery of the older news rows. */
public class CMyGallery extends Gallery {

	public CMyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
