/*
 * Binds a JSONArray of stock quotes to list rows, inflating one layout per position. getView reads
 * each field through getString and getDouble, which fall back to "" and 0.0 when a value is
 * missing or bad. It colours the price and the status mark by the sign of the price change.
 * setData swaps the array without calling notifyDataSetChanged.
 */
package com.zentetec.on.portfolio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioAdapter extends BaseAdapter {

	LayoutInflater _inflater;

	Context _context;

	JSONArray _list;

	ViewHolder _holder;

	/**
	 * Scratch field shared by getString and getDouble; it holds the last item read.
	 */
	JSONObject obj;

	public PortfolioAdapter(Context context, JSONArray list) {

		this._context = context;

		this._list = list;

		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setData(JSONArray list) {

		_list = list;

	}

	@Override
	public int getCount() {

		return this._list.length();

	}

	/**
	 * Returns null when the position is out of range or the entry is not an object, since the
	 * JSONException is swallowed.
	 */
	@Override
	public JSONObject getItem(int position) {

		JSONObject object = null;

		try {
			
			object = this._list.getJSONObject(position);
			
		} catch (JSONException e) {
			
		}

		return object;

	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {

		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, and convertView is not reused.
		convertView = _inflater.inflate(R.layout.stockinfoclass1, parent,
				false);

		_holder = new ViewHolder();

		_holder = _holder.setViewHolder(convertView);

		_holder.txtStockCode.setText(this.getString(position, "stockCode"));

		_holder.txtStockChName.setText(this.getString(position, "stockChName"));

		String price = this.getString(position, "stockPrice");
		
		String priceChange = this.getString(position, "stockPriceChange");
		
		String PCTpriceChange = "(" + this.getString(position, "stockPCTPriceChange") + ")";

		// With a blank price, the change shows as "-" and the percentage is cleared, so no bare
		// "()" appears.
		if (price.equalsIgnoreCase("")) {
			
			priceChange = "-";
			
			PCTpriceChange = "";
			
		} 

		_holder.txtStockPrice.setText(price);

		_holder.txtStockPriceChange
				.setText(priceChange);

		_holder.txtStockPCTPriceChange
				.setText(PCTpriceChange);

		// getDouble gives 0.0 for a blank or unparsable change, so rows without data get the rise
		// colour and icon. A value such as "-0.35" parses as negative and gets the drop ones.
		if (this.getDouble(position, "stockPriceChange") >= 0) {

			_holder.txtStockPrice
					.setTextColor(globalApp
							.getStockColorcode(Color.rgb(0x00, 0x88, 0x00)));

			_holder.layoutStockStatusMark
					.setBackgroundResource(globalApp
							.getStockColor(R.drawable.g_icon_raise));

		} else {

			_holder.txtStockPrice
					.setTextColor(globalApp
							.getStockColorcode(Color.rgb(0xda, 0x0, 0x0)));

			_holder.layoutStockStatusMark
					.setBackgroundResource(globalApp
							.getStockColor(R.drawable.r_icon_drop));

		}

		return convertView;

	}

	protected String getString(int index, String key) {

		String s = "";

		try {

			obj = this.getItem(index);

			s = obj == null ? "" : obj.getString(key);

		} catch (Exception error) {

		}

		return s;

	}

	protected double getDouble(int index, String key) {

		double d = 0.0;

		try {

			obj =  this.getItem(index);

			if (obj != null)
				d = Double.parseDouble(obj.getString(key));

		} catch (Exception error) {

		}

		return d;

	}

	private static class ViewHolder {

		TextView txtStockCode;

		TextView txtStockChName;

		TextView txtStockPriceChange;

		TextView txtStockPCTPriceChange;

		TextView txtStockPrice;

		RelativeLayout layoutStockStatusMark;

		/**
		 * Builds and returns a new holder and leaves the instance it is called on empty, which is
		 * why getView keeps the returned one.
		 */
		public ViewHolder setViewHolder(View v) {

			ViewHolder holder = new ViewHolder();

			holder.txtStockCode = (TextView) v.findViewById(R.id.stockCode);

			holder.txtStockChName = (TextView) v.findViewById(R.id.stockChName);

			holder.txtStockPriceChange = (TextView) v
					.findViewById(R.id.stockPriceChange);

			holder.txtStockPCTPriceChange = (TextView) v
					.findViewById(R.id.stockPCTPriceChange);
			
			holder.txtStockPrice = (TextView) v.findViewById(R.id.stockPrice);

			holder.layoutStockStatusMark = (RelativeLayout) v
					.findViewById(R.id.stockStatusMark);

			return holder;

		}

	}

}
