/*
 * Shows the portfolio performance list and handles its three actions: tapping a row opens
 * StockActivity for that stock, the add button switches the enclosing tab host to its add-record
 * tab, and the delete button asks for confirmation and then asks the server to delete the stock's
 * entry by stock code. initial() routes the adapter's buttons to addBtnOnClick and delBtnOnClick,
 * and both the row click and deletion read the shared _listData. Deletion makes its server call on
 * a worker thread and posts every adapter and dialog change back to the UI thread.
 */
package com.zentetec.on.portfolio.backup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentetec.on.R;
import com.zentetec.on.quoteboard.StockActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParserException;

public class PerformanceFragment extends ListFragment{
	
	@Override protected void initial() {
		loadCookiesWithSavedString();
		// The adapter starts on an empty JSONArray; the delete listener passes the pressed
		// button's tag string as the row.
		_adapter = new PerformanceAdapter(getActivity(), new JSONArray());	
		
		_adapter.setAddBtnOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { addBtnOnClick(); }});
		_adapter.setDelBtnOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { delBtnOnClick(v.getTag().toString()); }});			
			
	    _listView.setAdapter(_adapter);	    
	    _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override public void onItemClick(AdapterView<?> parent, final View v, final int position, final long id) { 
    			try{    				    				
    				Intent intent = new Intent();  
    		        Bundle bundle = new Bundle();
    		        intent.setClass(getActivity(), StockActivity.class);
    		        // Each value is read from _listData at the clicked position and sent with
    		        // dataType 2; a missing field throws a JSONException that is only logged, so
    		        // no activity starts.
    		        bundle.putString("_stockCode",_listData.getJSONObject(position).getString("stockCode"));
    		        bundle.putString("_stockChName",_listData.getJSONObject(position).getString("stockChName"));
    		        bundle.putString("stockHeldAmount",_listData.getJSONObject(position).getString("stockHeldAmount"));
    		        bundle.putString("stockAverageInPrice",_listData.getJSONObject(position).getString("stockAverageInPrice"));
    		        bundle.putInt("dataType", 2);
    		        intent.putExtras(bundle);
    		        startActivity(intent); 
    			}catch(Exception e){ e.printStackTrace(); }   			    			
    			
    		}    		
	    });
	    
	   
	}
	
	@Override
	protected void addBtnOnClick() {
		// Index 2 is the third tab, which PortfolioFragment_backup registers for AddRecordFragment
		// with its indicator set to GONE; each view found here is null-checked before use.
		FragmentTabHost mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
		if(mTabHost!=null){ mTabHost.setCurrentTab(2); }
		
		LinearLayout mToolbar = (LinearLayout) getActivity().findViewById(R.id.toolbar);
		if(mToolbar!=null){ mToolbar.setVisibility(View.GONE); }
	    
		RelativeLayout totalValueBar = (RelativeLayout) getActivity().findViewById(R.id.totalValueBar);
		if(totalValueBar!=null){ totalValueBar.setVisibility(View.GONE); }
	}

	@Override protected void delBtnOnClick(final String row) {
		try{
			// The tag is a one-based row number, so tag "3" reads _listData index 2; an empty or
			// non-numeric tag throws NumberFormatException here, the outer catch logs it and no
			// dialog is shown.
			final String stockCode = _listData.getJSONObject(Integer.parseInt(row)-1).getString("stockCode");
			final String stockName = _listData.getJSONObject(Integer.parseInt(row)-1).getString("stockChName");		
			showDialog(getActivity().getResources().getString(R.string.txt_del_history_message, stockCode, stockName), new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface dialog, int which) {	
					_showProgressBox();
					new Thread(new Runnable() { public void run() {
						try { if(!row.equalsIgnoreCase("")){
							// This runs on the worker thread, off the UI thread, and deletes by
							// stock code with an empty third argument.
							final String response = _xmlTreatment.delUserFavoriteRecord(getPID(), stockCode, "");
							// Line breaks are stripped before the case-insensitive match, so
							// "success\r\n" counts; any other response text is shown to the user
							// as-is.
							if(response.replaceAll("[\\r\\n]+","").equalsIgnoreCase("SUCCESS")){
								getActivity().runOnUiThread(new Runnable(){public void run() {	
									// Removes the same row-1 index that was used above to read the
									// stock code and name.
									_adapter.removeItem(Integer.parseInt(row)-1);
									_adapter.notifyDataSetChanged();
									PerformanceFragment.this.showDialog(getActivity().getResources().getString(R.string.txt_del_history_success, stockCode));
									
									PerformanceFragment.this.loadCookies();
								}});
							}
							else{ getActivity().runOnUiThread(new Runnable(){ public void run() {
								PerformanceFragment.this.showDialog(response); _killProgressBox();}});
							}
						} 
						} catch (XmlPullParserException e) { e.printStackTrace();
						} catch (IOException e) { e.printStackTrace();
						} catch (URISyntaxException e) { e.printStackTrace();
						} catch (NumberFormatException e) {e.printStackTrace();}
					}}).start();					
				}
			});
		}catch(Exception e){ e.printStackTrace(); }	
	}			
}
