/*
 * Adapts a list of transaction-record maps to list rows; RecordFragment creates it over its loaded
 * records. In edit mode getCount adds one row and getItem shifts every position down by one, so
 * position 0 maps to no record. getString and getDouble go through getItem and turn any missing or
 * bad value into "" or 0, and getStockInfoView builds each row from them. Delete buttons carry the
 * row position as their tag, and the fragment turns it back into a data index by subtracting one.
 */
package com.zentetec.on.portfolio.backup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordAdapter extends ListAdapter {
	
	/**
	 * Scratch slot that getString and getDouble reuse for the item they just fetched; it carries
	 * nothing between calls.
	 */
	HashMap<String, Object> map;
	ViewHolder _holder;
	
	public RecordAdapter(Context context, ArrayList<HashMap<String, Object>> array) {
		super(context, array);
	}
	
	@Override public int getCount() {
		if(_arrayList==null){ return 0; }
		// Edit mode reserves one extra position; for example, 3 records give 4 rows.
		return (_isEditMode)? _arrayList.size()+1 : _arrayList.size();
	}
	@Override public HashMap<String, Object> getItem(int arg0) {		
		HashMap<String, Object> map = null;
		// In edit mode position 1 returns record 0, while position 0 asks for index -1, which
		// throws and is swallowed, so that row gets null.
		try{ map = (_isEditMode)? _arrayList.get(arg0-1) : _arrayList.get(arg0); }catch(Exception e){}		
		return map;
	}
	
	@Override
	protected void removeItem(int index){
		_arrayList.remove(index);
	}
	@Override
	protected String getString(int index, String key){
		String s = "";
		// A null map and a missing key, whose toString throws, both yield an empty string.
		try { map = getItem(index); s = (map==null)? "" : map.get(key).toString();
	    } catch (Exception e1) { }	
		return s;
	}	
	@Override protected double getDouble(int index, String key){
		double d = 0;
		try { map = getItem(index); 
			// A missing or unparseable value leaves d at 0.
			if(map!=null){ d = Double.parseDouble(map.get(key).toString());}
	    } catch (Exception e1) { }
		return d;
	}

	@Override protected View getStockInfoView(final int row, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's defaults.
		View view = _inflater.inflate(R.layout.portfolio_record_listitem, parent, false);
		_holder = new ViewHolder();
		
		_holder = _holder.setViewHolder(view);
		_holder.txtStockCode.setText(getString(row,"stockCode"));
		_holder.txtStockChName.setText(getString(row,"stockName"));
		
		String transType = getString(row,"transType");
		// Only "sell" or "buy", in any letter case, is replaced by the Chinese word before
		// translation; any other type is passed through unchanged.
		if(transType.equalsIgnoreCase("sell")){
			transType = "賣出";
		}else if(transType.equalsIgnoreCase("buy")){
			transType = "買入";
		}
		_holder.txtTransType.setText(cBasicUqil.TranlateCn(transType));
		_holder.txtRemarkValue.setText(getString(row,"remark"));
		_holder.txtStockAmount.setText(globalCommonFunction._fixStrPriceNumDot(getString(row,"amount"),3));
		_holder.txtStockDateValue.setText(formatDate(getString(row,"date")));
		_holder.txtStockHeldAmountValue.setText(getString(row,"qty"));
		_holder.txtSurchargeValue.setText(globalCommonFunction._fixStrPriceNumDot(getString(row,"surcharge"),3));
		
		if(_isEditMode){ 
			// The tag is the same position that getItem receives, so in edit mode it is the data
			// index plus one; for example, record 0 gets tag "1".
			_holder.btnDelete.setTag(""+(row));
			_holder.btnDelete.setVisibility(View.VISIBLE);
			_holder.btnDelete.setOnClickListener(_delBtnOnClickListener);
			// Shifts the table right by 43 dip to make room for the now-visible delete button; the
			// else branch puts it back at 0 and detaches the listener.
			_holder.layoutTable.setX(dipToPixels(43));
		}else{
			_holder.btnDelete.setVisibility(View.INVISIBLE);
			_holder.btnDelete.setOnClickListener(null);
			_holder.layoutTable.setX(0);
		}		
		return view;
	}
	
	private static class ViewHolder {
		TextView txtStockCode;
		TextView txtStockChName;	
		TextView txtTransType;
		TextView txtStockAmount;
		TextView txtStockHeldAmountValue;
		TextView txtStockDateValue;
		TextView txtSurchargeValue;
		TextView txtRemarkValue;
		ImageView btnDelete;
		TableLayout layoutTable;
		
		public ViewHolder setViewHolder(View v){
			// Builds and returns a new holder rather than filling this one, and also sets the four
			// fixed labels.
			ViewHolder holder = new ViewHolder();
			holder.layoutTable = (TableLayout) v.findViewById(R.id.tableLayout);
			holder.btnDelete = (ImageView) v.findViewById(R.id.btn_delete);		
			holder.txtStockCode = (TextView) v.findViewById(R.id.txt_stockCode);
			holder.txtStockChName = (TextView) v.findViewById(R.id.txt_stockChName);
			holder.txtTransType = (TextView) v.findViewById(R.id.txt_transType);
			holder.txtStockAmount = (TextView) v.findViewById(R.id.txt_stockAmount);
			holder.txtStockHeldAmountValue = (TextView) v.findViewById(R.id.txt_stockHeldAmount_value);
			holder.txtStockDateValue = (TextView) v.findViewById(R.id.txt_date_value);
			holder.txtSurchargeValue = (TextView) v.findViewById(R.id.txt_surcharge_value);
			holder.txtRemarkValue = (TextView) v.findViewById(R.id.txt_remark_value);		
			
			((TextView)v.findViewById(R.id.txt_stockHeldAmount_label)).setText(cBasicUqil.TranlateCn("股數"));
			((TextView)v.findViewById(R.id.txt_date_label)).setText(cBasicUqil.TranlateCn("日期"));
			((TextView)v.findViewById(R.id.txt_surcharge_label)).setText(cBasicUqil.TranlateCn("手續費"));
			((TextView)v.findViewById(R.id.txt_remark_label)).setText(cBasicUqil.TranlateCn("備注"));
			return holder;
		}
	}
}
