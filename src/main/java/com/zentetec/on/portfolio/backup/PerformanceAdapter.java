/*
 * Renders one portfolio row per stock from the JSON rows built by ListFragment.setListData,
 * showing held amount, cost, value, earn and price change, each coloured by sign. In edit mode the
 * list gains one extra leading position. Item lookups shift down by one so that position 0 has no
 * data, and each row shows a delete button tagged with its position. String and number reads never
 * throw: missing or bad values come back as "" or 0.
 */
package com.zentetec.on.portfolio.backup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceAdapter extends ListAdapter
{
	public PerformanceAdapter(Context context, JSONArray list)
	{
		super(context, list);
	}

	@Override
	protected View getStockInfoView(int row, View convertView, ViewGroup parent)
	{
		// The row layout is inflated for every call, and convertView is not reused.
		convertView = _inflater.inflate(R.layout.portfolio_performance_listitem, parent, false);
		_holder = new ViewHolder();
		_holder = _holder.setViewHolder(convertView);
		String heldAmount = this.getString(row, "stockHeldAmount");
		String cost = "";
		String heldValue = "";
		String earn = "";
		String earnPCT = "";
		String averageInPrice = "";
		// Rows with no positive held amount show blank cost, value, earn and average price, and an
		// empty held amount.
		if(this.getDouble(row, "stockHeldAmount") > 0)
		{
			cost = globalCommonFunction._fixStrPriceNumDot(this.getString(row, "StockCost"), 3);
			heldValue = globalCommonFunction._fixStrPriceNumDot(this.getString(row, "StockHeldValue"), 3);
			earn = globalCommonFunction._fixStrPriceNumDot(this.getString(row, "StockEarn"), 3);
			earnPCT = "(" + globalCommonFunction._fixStrNumDot(this.getString(row, "StockEarnPCT"), 0) + "%)";
			averageInPrice = globalCommonFunction._fixStrPriceNumDot(this.getString(row, "stockAverageInPrice"), 3);
		}
		else
		{
			heldAmount = "";
		}
		_holder.txtStockCode.setText(this.getString(row, "stockCode"));
		_holder.txtStockChName.setText(this.getString(row, "stockChName"));
		String price = this.getString(row, "stockPrice");
		String priceChange = this.getString(row, "stockPriceChange");
		// An empty price marks a stock that was not found: price change shows "-" and the value
		// and earn fields are blanked, matching setListData leaving such rows out of the totals.
		if(price.equalsIgnoreCase(""))
		{
			priceChange = "-";
			earn = "";
			earnPCT = "";
			heldValue = "";
		}
		else
		{
			price = "$" + price;
		}
		_holder.txtStockPrice.setText(price);
		_holder.txtStockPriceChange.setText(priceChange);
		_holder.txtStockPCTPriceChange.setText(this.getString(row, "stockPCTPriceChange"));
		_holder.txtStockHeldAmountValue.setText(heldAmount + "");
		_holder.txtStockCostValue.setText(cost);
		_holder.txtStockHeldValueValue.setText(heldValue);
		_holder.txtStockEarnValue.setText(earn + earnPCT);
		_holder.txtStockAverageInPriceValue.setText(averageInPrice);
 		// An unparseable or empty change reads as 0, so it takes the rising colour and icon.
 		if (this.getDouble(row, "stockPriceChange") >= 0)
        {
            _holder.txtStockPrice.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00)));
            _holder.layoutStockStatusMark.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise));
        }
        else
        {
            _holder.txtStockPrice.setTextColor(globalApp.getStockColorcode(Color.rgb(0xda, 0x00, 0x00)));
            _holder.layoutStockStatusMark.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop));
        }
		// A blank earn is drawn in black; otherwise the sign of StockEarn chooses green or red.
		if(earn.equalsIgnoreCase(""))
		{
			_holder.txtStockEarnLabel.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x00, 0x00)));
			_holder.txtStockEarnValue.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x00, 0x00)));
		}
		else if (this.getDouble(row, "StockEarn") >= 0)
        {
			_holder.txtStockEarnLabel.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00)));
			_holder.txtStockEarnValue.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00)));
        }
        else
        {
        	_holder.txtStockEarnLabel.setTextColor(globalApp.getStockColorcode(Color.rgb(0xda, 0x00, 0x00)));
        	_holder.txtStockEarnValue.setTextColor(globalApp.getStockColorcode(Color.rgb(0xda, 0x00, 0x00)));
        }
		if (_isEditMode)
		{
			_holder.btnDelete.setVisibility(View.VISIBLE);
			// The tag holds the adapter position as text, which is what the shared delete listener
			// receives.
			_holder.btnDelete.setTag(row + "");
			_holder.btnDelete.setOnClickListener(_delBtnOnClickListener);
			// In edit mode the table is shifted right by 43 dp to make room for the delete button,
			// and it is reset to 0 when editing ends.
			_holder.layoutTable.setX(dipToPixels(43f));
		}
		else
		{
			_holder.btnDelete.setVisibility(View.INVISIBLE);
			_holder.btnDelete.setOnClickListener(null);
			_holder.layoutTable.setX(0f);
		}
		return convertView;
	}
	private static class ViewHolder
	{
		TableLayout layoutTable;
		RelativeLayout layoutStockStatusMark;
		ImageView btnDelete;
		TextView txtStockCode;
		TextView txtStockChName;
		TextView txtStockPrice;
		TextView txtStockPriceChange;
		TextView txtStockPCTPriceChange;
		TextView txtStockHeldAmountValue;
		TextView txtStockCostValue;
		TextView txtStockHeldValueValue;
		TextView txtStockEarnValue;
		TextView txtStockAverageInPriceValue;
		TextView txtStockEarnLabel;
		/**
		 * Returns a newly built holder instead of filling this one, and also sets the static label
		 * texts of the row.
		 */
		public ViewHolder setViewHolder(View v)
		{
			ViewHolder holder = new ViewHolder();
			holder.layoutTable=(TableLayout)v.findViewById(R.id.tableLayout);
			holder.btnDelete = (ImageView)v.findViewById(R.id.btn_delete);
			holder.txtStockCode = (TextView)v.findViewById(R.id.txt_stockCode);
			holder.txtStockChName = (TextView)v.findViewById(R.id.txt_stockChName);
			holder.txtStockPriceChange = (TextView)v.findViewById(R.id.txt_stockPriceChange);
			holder.txtStockPCTPriceChange = (TextView)v.findViewById(R.id.txt_stockPCTPriceChange);
			holder.txtStockPrice = (TextView)v.findViewById(R.id.txt_stockPrice);
			holder.txtStockHeldAmountValue = (TextView)v.findViewById(R.id.txt_stockHeldAmount_value);
			holder.txtStockEarnValue = (TextView)v.findViewById(R.id.txt_stockEarn_value);
			holder.txtStockAverageInPriceValue = (TextView)v.findViewById(R.id.txt_stockAverageInPrice_value);
			holder.txtStockCostValue = (TextView)v.findViewById(R.id.txt_stockCost_value);
			holder.txtStockHeldValueValue = (TextView)v.findViewById(R.id.txt_stockHeldValue_value);
			holder.layoutStockStatusMark = (RelativeLayout)v.findViewById(R.id.stockStatusMark);
			holder.txtStockEarnLabel = (TextView)v.findViewById(R.id.txt_stockEarn_label);
			holder.txtStockEarnLabel.setText(cBasicUqil.TranlateCn("賺蝕(%)"));
			((TextView)v.findViewById(R.id.txt_stockHeldAmount_label)).setText(cBasicUqil.TranlateCn("持有股數"));
			((TextView)v.findViewById(R.id.txt_stockAverageInPrice_label)).setText(cBasicUqil.TranlateCn("平均買入價"));
			((TextView)v.findViewById(R.id.txt_stockCost_label)).setText(cBasicUqil.TranlateCn("成本"));
			((TextView)v.findViewById(R.id.txt_stockHeldValue_label)).setText(cBasicUqil.TranlateCn("持有股值"));
			return holder;
		}
	}
	ViewHolder _holder;
	/**
	 * Scratch field reused by getString and getDouble for the last row fetched.
	 */
	JSONObject obj;
	@Override
	public int getCount()
	{
		// In edit mode the count is one more than the data length, for the extra leading position.
		return _isEditMode ? (_list.length() + 1) : _list.length();
	}
	@Override
	public JSONObject getItem(int index)
	{
		JSONObject object = null;
		try
		{
			// In edit mode, position 0 asks for index -1; that throws JSONException, which is
			// caught, so null is returned. An out-of-range index also returns null.
			object = _isEditMode ? _list.getJSONObject(index - 1) : _list.getJSONObject(index);
		}
		catch (JSONException e) {}
		return object;
	}
	@Override
	protected void removeItem(int index)
	{
		// The array is rebuilt without the given index, since JSONArray removal is not used here.
		// An out-of-range index copies every element unchanged.
		JSONArray temp = new JSONArray();
		for(int i=0; i<_list.length();i++)
		{
			if(i!=index)
			{
				try
				{
				temp.put(_list.get(i));
				} catch (JSONException e) {
				}
			}
		}
		_list=temp;
	}
	@Override
	protected String getString(int index, String key)
	{
		// Works through getItem, so the edit-mode offset applies. A null row or a missing key
		// gives "".
		String s = "";
		try
		{
			obj = this.getItem(index);
			s = obj == null ? "" : obj.getString(key);
		} 
		catch (Exception e) {}
		return s;
	}
	@Override
	protected double getDouble(int index, String key)
	{
		// A missing row, missing key or non-numeric text gives 0.
		double d = 0;
		try
		{
			obj = this.getItem(index);
			if(obj != null) d = Double.parseDouble(obj.getString(key));
		} 
		catch (Exception e) {}
		return d;
	}
}
