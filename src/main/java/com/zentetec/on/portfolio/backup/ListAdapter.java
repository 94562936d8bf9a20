/*
 * Base list adapter for portfolio rows; it holds its data as either a JSONArray or a list of maps,
 * depending on the constructor. In edit mode, getView turns row 0 into an add button wired to
 * _addBtnOnClickListener. Every other row goes, with its unshifted position, to the subclass's
 * getStockInfoView. Subclasses also supply field access, removal, the count and item lookup.
 */
package com.zentetec.on.portfolio.backup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public abstract class ListAdapter extends BaseAdapter {
	/**
	 * Off by default; when on, subclasses must count the extra row 0 and offset their indexes past
	 * it.
	 */
	boolean _isEditMode = false;
	Context _context;
	JSONArray _list;
	ArrayList<HashMap<String, Object>> _arrayList;
	LayoutInflater _inflater;
	View.OnClickListener _addBtnOnClickListener;
	View.OnClickListener _delBtnOnClickListener;

	/**
	 * Each constructor fills only one of _arrayList and _list, and the other stays null.
	 */
	public ListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		_context = context;
		_arrayList = list;
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ListAdapter(Context context, JSONArray list) {
		_context = context;
		_list = list;
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only swaps the reference; the list view shows the new data after notifyDataSetChanged.
	 */
	public void setData(JSONArray list) {
		_list = list;
	}
	
	public void setData(ArrayList<HashMap<String, Object>> list) {
		_arrayList = list;
	}

	public void setEditMode(boolean isEditMode) {
		_isEditMode = isEditMode;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		View view;

		// The add row is inflated anew each time and takes whatever listener is set at that
		// moment.
		if (_isEditMode && row == 0) {
            view = _inflater.inflate(R.layout.portfolio_addbtn_listitem, parent, false);
            ((TextView) view.findViewById(R.id.txt_add)).setText(cBasicUqil.TranlateCn("添加投資組合"));
            ((LinearLayout) view.findViewById(R.id.btn_add)).setOnClickListener(_addBtnOnClickListener);
		} else {
			// The row is passed unchanged, so in edit mode record rows start at 1 and the subclass
			// has to shift them.
			view = getStockInfoView(row, convertView, parent);
		}
		
		return view;
	}
    
	abstract protected String getString(int row, String key);
	abstract protected double getDouble(int row, String key);
	abstract protected View getStockInfoView(int row, View convertView, ViewGroup parent);
	abstract protected void removeItem(int index);
	
	public void setAddBtnOnClickListener(View.OnClickListener listener) {
		_addBtnOnClickListener = listener;
	}
	
	public void setDelBtnOnClickListener(View.OnClickListener listener) {
		_delBtnOnClickListener = listener;
	}
	
	/**
	 * Converts dp to pixels using the display density; at density 2.0, 10 dp gives 20 px.
	 */
	protected float dipToPixels(float dipValue) {
		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	/**
	 * Parses yyyyMMdd and writes dd/MM/yyyy; null, empty or unparseable input returns "".
	 */
	protected String formatDate(String str) {
		 String s = "";
		 SimpleDateFormat sdf = null;
		    try {
		        sdf = new SimpleDateFormat("yyyyMMdd");
		        Date date = sdf.parse(str);
		        sdf = new SimpleDateFormat("dd/MM/yyyy");
		        s = sdf.format(date);
		    } catch(Exception e) {}
		    
		    return s;
	}
}
