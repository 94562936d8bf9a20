/*
 * Binds a list of transaction records to read-only list rows built from
 * portfolio_reltran_listitem. Each record is a map from string keys to values. getView reads each
 * field through getString, which turns bad positions, missing keys and null values into empty
 * text, and passes the date through formatDate before display. Each inflated row keeps its
 * ViewHolder as the view tag, so a recycled row skips the findViewById lookups and the label
 * setup.
 */
package com.zentetec.on.portfolio.backup;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RelatedTransactionAdapter extends BaseAdapter {

	/**
	 * The constructor keeps the caller's list itself, so records the caller adds afterwards appear
	 * on the next redraw.
	 */
	ArrayList<HashMap<String, Object>> _arrayList;
	LayoutInflater _inflater;
	Context _context;
	HashMap<String, Object> _map;
	ViewHolder _holder;
	SparseArray<String> _strSparseArray;

	public RelatedTransactionAdapter(Context context, ArrayList<HashMap<String, Object>> arrayList) {
		_context = context;
		_arrayList = arrayList;
		_strSparseArray = new SparseArray<String>();
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SparseArray<String> getSparseArray() {
		return _strSparseArray;
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return (_arrayList == null) ? 0 : _arrayList.size();
	}

	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> _map = null;
		// A position out of range makes get throw; the catch turns that into a null return, which
		// getString and getDouble treat as an empty record.
		try {
			_map = _arrayList.get(position);
		}
		catch (Exception e) {
		}
		return _map;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no row is free for reuse, so a fresh one is inflated and its
		// holder is stored as the tag; otherwise the holder stored earlier is read back.
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.portfolio_reltran_listitem, parent, false);
			_holder = new ViewHolder();
			_holder = _holder.setViewHolder(convertView);
			convertView.setTag(_holder);
		}
		else {
			_holder = (ViewHolder) convertView.getTag();
		}

		// The separator is hidden on the first row only, so no divider shows above the first
		// record.
		if (position == 0)
			_holder.txtTableLine.setVisibility(View.INVISIBLE);
		else
			_holder.txtTableLine.setVisibility(View.VISIBLE);

		_holder.txtStockCode.setText(getString(position, "stockCode"));
		_holder.txtStockChName.setText(getString(position, "stockName"));

		// Amount and surcharge go through _fixStrPriceNumDot with 3 as its second argument; a
		// missing key reaches it as an empty string.
		_holder.txtStockAmount.setText(globalCommonFunction._fixStrPriceNumDot(getString(position, "amount"), 3));

		_holder.txtStockDateValue.setText(formatDate(getString(position, "date")));
		_holder.txtStockHeldAmountValue.setText(getString(position, "qty"));
		_holder.txtSurchargeValue.setText(globalCommonFunction._fixStrPriceNumDot(getString(position, "surcharge"), 3));
		_holder.txtRemarkValue.setText(getString(position, "remark"));
		return convertView;
	}

	protected String getString(int position, String strKey) {
		String strReturn = "";
		try {
			_map = getItem(position);
			// A key absent from the map gives null, and calling toString on it throws; the catch
			// leaves the result as "".
			strReturn = (_map == null) ? "" : _map.get(strKey).toString();
		}
		catch (Exception e) {
		}
		return strReturn;
	}

	/**
	 * A null record, a missing key or non-numeric text all leave the result at 0.
	 */
	protected double getDouble(int position, String strKey) {
		double strReturn = 0d;
		try {
			_map = getItem(position);
			if (_map != null)
				strReturn = Double.parseDouble(_map.get(strKey).toString());
		}
		catch (Exception e) {
		}
		return strReturn;
	}

	// 將由券商執行日期 (yyyyMMdd)，的字串日期格式，改為 dd/MM/yyyy
	protected String formatDate(String strBrockerExecuteDate) {

		String strExecuteDate = "";
		try {
			// Empty or unparseable input makes parse throw, and the method returns "".
			// SimpleDateFormat is lenient by default, so an out-of-range month rolls into the next
			// year instead of failing.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			Date date = sdf1.parse(strBrockerExecuteDate);

			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
			strExecuteDate = sdf2.format(date);

		}
		catch (Exception e) {
		}
		return strExecuteDate;
	}

	private static class ViewHolder {
		TextView txtTableLine, txtStockCode, txtStockChName, txtStockAmount, txtStockDateValue, txtStockHeldAmountValue, txtSurchargeValue,
				txtRemarkValue;

		/**
		 * Builds and returns a new holder rather than filling this one, so callers must keep the
		 * returned object. The fixed labels are set here once per inflated row, because getView
		 * refreshes only the value views.
		 */
		public ViewHolder setViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.txtTableLine = (TextView) v.findViewById(R.id.tableLine);

			holder.txtStockCode = (TextView) v.findViewById(R.id.txt_stockCode);
			holder.txtStockChName = (TextView) v.findViewById(R.id.txt_stockChName);
			holder.txtStockAmount = (TextView) v.findViewById(R.id.txt_stockAmount);

			holder.txtStockDateValue = (TextView) v.findViewById(R.id.txt_date_value);
			holder.txtStockHeldAmountValue = (TextView) v.findViewById(R.id.txt_stockHeldAmount_value);
			holder.txtSurchargeValue = (TextView) v.findViewById(R.id.txt_surcharge_value);
			holder.txtRemarkValue = (TextView) v.findViewById(R.id.txt_remark_value);

			((TextView) v.findViewById(R.id.txt_transType)).setText(cBasicUqil.TranlateCn("買入"));
			((TextView) v.findViewById(R.id.txt_date_label)).setText(cBasicUqil.TranlateCn("日期"));
			((TextView) v.findViewById(R.id.txt_stockHeldAmount_label)).setText(cBasicUqil.TranlateCn("股數"));
			((TextView) v.findViewById(R.id.txt_surcharge_label)).setText(cBasicUqil.TranlateCn("手續費"));
			((TextView) v.findViewById(R.id.txt_remark_label)).setText(cBasicUqil.TranlateCn("備注"));
			return holder;
		}

	}

}
