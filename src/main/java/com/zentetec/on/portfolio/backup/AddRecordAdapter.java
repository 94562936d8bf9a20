/*
 * Shows a list of buy and sell record maps as rows of the portfolio_record_listitem layout, on top
 * of ListAdapter's edit-mode logic. getCount and getItem both allow for the add-button row that
 * ListAdapter puts at position 0 in edit mode. Because of that, getString and getDouble take the
 * adapter row as it stands. Each row view is filled by reading string fields from the record map
 * by key and writing them into the holder's text views. Amounts and surcharges are passed to
 * globalCommonFunction._fixStrPriceNumDot with 3.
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

public class AddRecordAdapter extends ListAdapter {
	/**
	 * _holder and map are scratch fields that are overwritten on every row build and every field
	 * read; they carry no state from one call to the next.
	 */
	ViewHolder _holder;
	HashMap<String, Object> map;
	
	public AddRecordAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list);
	}
	
	@Override
	public int getCount() {
		// Edit mode counts one extra row for the add button; for example, three records give 4
		// rows, and row 1 shows record 0.
		return _arrayList == null ? 0 : _isEditMode ? _arrayList.size() + 1 : _arrayList.size();
	}

    @Override
    public HashMap<String, Object> getItem(int position) {
    	HashMap<String, Object> map = null;
    	try {
	    	// Edit mode shifts the index down by one because row 0 is the add button. Position 0
	    	// then asks for index -1, which throws and leaves map null, as any out-of-range
	    	// position does.
	    	map = _isEditMode ? _arrayList.get(position - 1) : _arrayList.get(position);
    	} catch (Exception e) {
    	}
    	
    	return map;
    }
    
    @Override
    protected void removeItem(int index) {
    	// The index here is a raw list index, not an adapter row, so no edit-mode shift is
    	// applied.
    	_arrayList.remove(index);
    }
    
    @Override
    protected String getString(int index, String key) {
    	String s = "";
    	try {
	    	map = getItem(index);
			// A missing key makes map.get(key) null, so toString throws; the catch then returns
			// "", just as it does for a null map.
			s = map == null ? "" : map.get(key).toString();
    	} catch (Exception e) {}
    	
    	return s;
    }
    
    @Override
    protected double getDouble(int index, String key) {
		double d = 0.0;
		
    	try {
			map = getItem(index);
			// Missing, null or non-numeric values all fall back to 0.0 through the catch.
			d = map != null ? Double.parseDouble(map.get(key).toString()) : 0.0;
    	} catch (Exception e) {}
    	
    	return d;
    }

	@Override
	protected View getStockInfoView(int row, View convertView, ViewGroup parent) {
        // A new view is inflated for every row and convertView is not reused, so each row gets its
        // own holder.
        View view = _inflater.inflate(R.layout.portfolio_record_listitem, parent, false); 		
        _holder = new ViewHolder();
        _holder = _holder.setViewHolder(view);
        _holder.txtStockCode.setText(getString(row, "stockCode"));
        _holder.txtStockChName.setText(getString(row, "stockName"));
        // The stored type is matched against sell and buy without regard to case and swapped for
        // the Chinese labels. Any other value goes to cBasicUqil.TranlateCn unchanged.
        String transType = getString(row, "transType");
        if (transType.equalsIgnoreCase("sell")) {
        	transType = "賣出";
        } else if (transType.equalsIgnoreCase("buy")) {
        	transType = "買入";
        }
        _holder.txtTransType.setText(cBasicUqil.TranlateCn(transType));
        _holder.txtStockAmount.setText(globalCommonFunction._fixStrPriceNumDot(getString(row, "amount"), 3));
        _holder.txtStockHeldAmountValue.setText(getString(row, "qty"));
        // The date is stored as yyyyMMdd and shown as dd/MM/yyyy; a value that cannot be parsed
        // shows as empty.
        _holder.txtStockDateValue.setText(formatDate(getString(row, "date")));
        _holder.txtSurchargeValue.setText(globalCommonFunction._fixStrPriceNumDot(getString(row, "surcharge"), 3));
        _holder.txtRemarkValue.setText(getString(row, "remark"));
	
		return view;
	}
	
	private static class ViewHolder {
		TableLayout layoutTable;
		ImageView btnDelete;
		TextView txtStockCode;
		TextView txtStockChName;
		TextView txtTransType;
		TextView txtStockAmount;
		TextView txtStockHeldAmountValue;
		TextView txtStockDateValue;
		TextView txtSurchargeValue;
		TextView txtRemarkValue;
		
		/**
		 * Builds and returns a new holder instead of filling this one, so the caller must use the
		 * returned value. It also sets the four fixed label texts through TranlateCn.
		 */
		public ViewHolder setViewHolder(View v) {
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
	         
	        ((TextView) v.findViewById(R.id.txt_stockHeldAmount_label)).setText(cBasicUqil.TranlateCn("股數"));
	        ((TextView) v.findViewById(R.id.txt_date_label)).setText(cBasicUqil.TranlateCn("日期"));
	        ((TextView) v.findViewById(R.id.txt_surcharge_label)).setText(cBasicUqil.TranlateCn("手續費"));
	        ((TextView) v.findViewById(R.id.txt_remark_label)).setText(cBasicUqil.TranlateCn("備注"));
	         
	        return holder;
		}
	}
}
