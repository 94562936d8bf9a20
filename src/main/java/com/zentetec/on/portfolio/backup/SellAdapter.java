/*
 * Binds sell records to rows that show each record's details plus an EditText for the quantity to
 * sell. A MyTextWatcher attached to each inflated row stores the typed text in _strSparseArray
 * under the row's position. getView writes the stored text back into the field, so entries survive
 * row recycling and scrolling. getSparseArray hands that map, keyed by row position, to the
 * caller. getString and getDouble read the record fields and turn bad positions, missing keys and
 * bad numbers into "" or 0.
 */
package com.zentetec.on.portfolio.backup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SellAdapter extends BaseAdapter {

	ArrayList<HashMap<String, Object>> _arrayList;
	LayoutInflater _inflater;
	Context _context;
	HashMap<String, Object> _map;
	ViewHolder _holder;
	SparseArray<String> _strSparseArray;

	public SellAdapter(Context context, ArrayList<HashMap<String, Object>> arrayList) {
		_context = context;
		_arrayList = arrayList;
		// Keys are adapter positions and values are the raw text of the sell field; a position
		// gets an entry once its row has been shown or edited.
		_strSparseArray = new SparseArray<String>();
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SparseArray<String> getSparseArray() {
		return _strSparseArray;
	}

	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return (_arrayList == null) ? 0 : _arrayList.size();
	}

	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> _map = null;
		try {
			// A position out of range makes get throw, and the catch returns null instead.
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
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.portfolio_sell_listitem, parent, false);
			_holder = new ViewHolder();
			_holder = _holder.setViewHolder(convertView);
			// Each inflated row gets one watcher, which stays attached to its EditText; when the
			// row is reused, the watcher is pointed at the new position instead of being replaced.
			_holder.textWatcher = new MyTextWatcher(position, _strSparseArray);
			_holder.editSell.addTextChangedListener(_holder.textWatcher);
			convertView.setTag(_holder);
		}
		else {
			_holder = (ViewHolder) convertView.getTag();
			// The watcher must move to the new position before the sell text is set below, because
			// setText fires afterTextChanged and would otherwise write this row's text under the
			// old row's key.
			_holder.updatePosition(position);
		}

		if (position == 0)
			_holder.txtTableLine.setVisibility(View.INVISIBLE);
		else
			_holder.txtTableLine.setVisibility(View.VISIBLE);

		_holder.txtStockCode.setText(getString(position, "stockCode"));
		_holder.txtStockChName.setText(getString(position, "stockName"));

		_holder.txtStockAmount.setText(globalCommonFunction._fixStrPriceNumDot(getString(position, "amount"), 3));

		_holder.txtStockDateValue.setText(formatDate(getString(position, "date")));

		_holder.txtStockHeldAmountValue.setText(getString(position, "qty"));
		_holder.txtSurchargeValue.setText(globalCommonFunction._fixStrPriceNumDot(getString(position, "surcharge"), 3));
		// Remaining shares are qty minus total_qty, cut to an int: qty "1000" and total_qty
		// "300.5" give 699.5, shown as "699". A missing total_qty reads as 0, so the full qty is
		// shown.
		_holder.txtRemainValue.setText("" + (new Double(getDouble(position, "qty") - getDouble(position, "total_qty"))).intValue());
		_holder.txtRemarkValue.setText(getString(position, "remark"));
		// A position with no stored text gives null, which shows an empty field; the
		// afterTextChanged this fires then stores "" for that position.
		_holder.editSell.setText(_strSparseArray.get(position));
		return convertView;
	}

	protected String getString(int position, String strKey) {
		String strReturn = "";
		try {
			_map = getItem(position);
			// A key absent from the map gives null, and toString on it throws; the catch leaves
			// "".
			strReturn = (_map == null) ? "" : _map.get(strKey).toString();
		}
		catch (Exception e) {
		}
		return strReturn;
	}

	protected double getDouble(int position, String strKey) {
		// A null record, a missing key or non-numeric text all leave the result at 0.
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
			// Empty or unparseable input returns ""; the lenient default parsing rolls an
			// out-of-range month into the next year.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			Date date = sdf1.parse(strBrockerExecuteDate);

			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
			strExecuteDate = sdf2.format(date);

		}
		catch (Exception e) {
		}
		return strExecuteDate;
	}

	/**
	 * Writes each edit of one sell field into the shared sparse array under the position the field
	 * currently serves; only afterTextChanged does anything.
	 */
	private static class MyTextWatcher implements TextWatcher {
		private int position;
		private SparseArray<String> sparseArray;

		public void updatePosition(int position) {
			this.position = position;
		}

		public MyTextWatcher(int position, SparseArray<String> sparseArray) {
			this.position = position;
			this.sparseArray = sparseArray;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stores the full current text, so clearing the field leaves an empty string, not a
			// removed key.
			sparseArray.put(position, s.toString());

		}
	}

	private static class ViewHolder {
		TextView txtTableLine, txtStockCode, txtStockChName, txtStockAmount, txtStockDateValue, txtStockHeldAmountValue, txtSurchargeValue,
				txtRemainValue, txtRemarkValue;
		EditText editSell;
		MyTextWatcher textWatcher;

		/**
		 * Returns a new holder rather than filling this one; the fixed labels are set once per
		 * inflated row.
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
			holder.txtRemainValue = (TextView) v.findViewById(R.id.txt_remain_value);
			holder.txtRemarkValue = (TextView) v.findViewById(R.id.txt_remark_value);
			holder.editSell = (EditText) v.findViewById(R.id.edit_sell);

			((TextView) v.findViewById(R.id.txt_transType)).setText(cBasicUqil.TranlateCn("買入"));
			((TextView) v.findViewById(R.id.txt_date_label)).setText(cBasicUqil.TranlateCn("日期"));
			((TextView) v.findViewById(R.id.txt_stockHeldAmount_label)).setText(cBasicUqil.TranlateCn("股數"));
			((TextView) v.findViewById(R.id.txt_surcharge_label)).setText(cBasicUqil.TranlateCn("手續費"));
			((TextView) v.findViewById(R.id.txt_remain_label)).setText(cBasicUqil.TranlateCn("剩餘股數"));
			((TextView) v.findViewById(R.id.txt_remark_label)).setText(cBasicUqil.TranlateCn("備注"));
			((TextView) v.findViewById(R.id.txt_sell_label)).setText(cBasicUqil.TranlateCn("賣出股數"));

			return holder;
		}

		/**
		 * Forwards to the row's watcher; getView calls this only for recycled rows, whose
		 * textWatcher was set when the row was inflated.
		 */
		public void updatePosition(int position) {
			textWatcher.updatePosition(position);
		}
	}

}
