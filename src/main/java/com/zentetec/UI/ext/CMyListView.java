/*
 * ListView that ignores its content when measuring and always takes a fixed height of _rowCount
 * times _rowHeight.
 */
package com.zentetec.UI.ext;

import android.content.Context;
import android.widget.ListView;

public class CMyListView extends ListView {
	public int _rowHeight = 48;
	public int _rowCount = 5;
	
	public CMyListView(Context context) {
		super(context);
	}
	
	public CMyListView(Context context, int rowCount, int rowHeight) {
		super(context);
		this._rowCount = rowCount;
		this._rowHeight = rowHeight;
	}
	
	/**
	 * With the defaults, 5 rows of 48 give 240 pixels, whatever heightMeasureSpec or the adapter's
	 * item count says.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(widthMeasureSpec, _rowCount * _rowHeight);
	}

}
