package com.zentetec.on.UI;

import android.content.Context;

import com.zentetec.UI.ext.CMyListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** The related-news list of a stock; CMyListAdapter draws it by its list type. */
public class cRelativedNewsListAdapter extends CMyListAdapter {

	public cRelativedNewsListAdapter(Context _context, ArrayList<HashMap<String, Object>> list, int listType) {
		super(_context, list, listType);
	}
}
