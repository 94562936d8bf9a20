/*
 * Loads the user's transaction records on a worker thread and lists them through RecordAdapter,
 * with add and delete actions. initial() fetches the records into _data and then calls
 * initialList, which installs the adapter on the UI thread and closes the progress box in either
 * case. Deleting a buy that has related transaction ids hands off to RelatedTransactionFragment.
 * Any other record is deleted on the server by its txid after confirmation.
 */
package com.zentetec.on.portfolio.backup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;

import com.zentetec.on.R;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class RecordFragment extends ListFragment{

	/**
	 * Captured once in initial() and reused when handing off to RelatedTransactionFragment.
	 */
	String _pid;
	/**
	 * Null when loading failed; passed to the adapter and read by the delete paths by data index.
	 */
	ArrayList<HashMap<String, Object>> _data;
	
	@Override protected void initial() {
		loadCookiesWithSavedString();	
		_pid = getPID();
		
		_showProgressBox();
		new Thread(new Runnable() { public void run() {
			// Any exception leaves _data null, and initialList then only closes the progress box
			// without setting an adapter.
			try { _data = _xmlTreatment.readUserFavoriteRecord(_pid,"",""); 
			} catch (Exception e) {_data = null; e.printStackTrace(); }	
			initialList();
		}}).start();
	}
	
	public void initialList(){
		if(_data!=null){
		// Called from the worker thread, so both branches post to the UI thread before touching
		// views.
		getActivity().runOnUiThread(new Runnable(){public void run() {
			_adapter = new RecordAdapter(getActivity(), _data);	    			 
			_adapter.setAddBtnOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) { addBtnOnClick(); }});
			_adapter.setDelBtnOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) { delBtnOnClick(v.getTag().toString()); }});	
		    _listView.setAdapter(_adapter);	
		    _killProgressBox();
		}});}
		else{ getActivity().runOnUiThread(new Runnable(){public void run() { _killProgressBox(); }}); }
	}
	
	@Override protected void addBtnOnClick() {
		FragmentTabHost mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);		
		mTabHost.setCurrentTab(2);

		LinearLayout mToolbar = (LinearLayout) getActivity().findViewById(R.id.toolbar);
		mToolbar.setVisibility(View.GONE);

		getActivity().findViewById(R.id.totalValueBar).setVisibility(View.GONE);
	}

	@Override protected void delBtnOnClick(final String row) {
		// The button tag is a one-based row in edit mode, so tag "1" means _data index 0.
		int index = Integer.parseInt(row)-1;
		
		if(!row.equalsIgnoreCase("")){	
			if(_data.get(index).get("transType").toString().equalsIgnoreCase("buy")){
				//如果是買入，需要查出是否已經回轉，無論回轉了多少次，都需要全部刪掉
				try{    				
					// rel_tran_id should hold the related transaction ids; a value of another type
					// fails the cast and the exception is only logged.
					ArrayList<String> list = (ArrayList<String>)_data.get(index).get("rel_tran_id");
					if(list!=null&&list.size()>0){
						delMultiRecord(index, list);					
					}
					else{
						delSingleRecord(index);
					}				
				}catch(Exception e){ e.printStackTrace(); }
			}
			else{
				delSingleRecord(index);
			}
		}	
	}
	
	private void delSingleRecord(final int row){
		try{
			final String stockCode = _data.get(row).get("stockCode").toString();
			showDialog(getActivity().getResources().getString(R.string.txt_del_message, stockCode), new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface dialog, int which) {	
					_showProgressBox();
					new Thread(new Runnable() { public void run() {
						boolean deleted = false;
						try {
							// Deletes by txid with an empty stock code, whereas the performance
							// list deletes by stock code with an empty txid.
							String response = _xmlTreatment.delUserFavoriteRecord(getPID(), "", _data.get(row).get("txid").toString());
							if(response.replaceAll("[\\r\\n]+","").equalsIgnoreCase("SUCCESS")){
								deleted = true;
								getActivity().runOnUiThread(new Runnable(){public void run() {	
									_adapter.removeItem(row);
									_adapter.notifyDataSetChanged();
									RecordFragment.this.showDialog(getActivity().getResources().getString(R.string.txt_del_success, stockCode));
									RecordFragment.this.loadCookies();
								}});
							}	
						} 
						catch (XmlPullParserException e) { e.printStackTrace();
						} catch (IOException e) { e.printStackTrace();
						} catch (URISyntaxException e) { e.printStackTrace();
						} catch (NumberFormatException e) {e.printStackTrace();
						} finally {
							// After a delete, loadCookies reloads the list, which closes the box.
							if (!deleted) getActivity().runOnUiThread(new Runnable(){public void run() { _killProgressBox(); }});
						}
					}}).start();					
				}
			});
		}catch(Exception e){ e.printStackTrace(); }
	}
	
	private void delMultiRecord(final int row, final ArrayList<String> list){
		StringBuilder strRelList = new StringBuilder();
		// Each id is followed by a comma, including the last, so ids 11 and 12 become "11,12,".
		for(int i=0;i<list.size();i++){
			strRelList.append(list.get(i)+",");
		}  
		Bundle data = new Bundle();
		data.putString("relList", strRelList.toString());			
		data.putString("txid", _data.get(row).get("txid").toString());
		data.putString("stockCode", _data.get(row).get("stockCode").toString());
		data.putString("pid", _pid);
		
		RelatedTransactionFragment fragment = new RelatedTransactionFragment();
		fragment.setArguments(data);
		
		// Replaces the whole portfolio container without adding to the back stack, passing the
		// joined ids, txid, stock code and pid as arguments.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.portfolioFragmentContainer, fragment).commit();
	}
}
