/*
 * A base quote-board fragment: getIsUserVisibleToUser returns false and refreshButtonOnClick does
 * nothing, and subclasses can override both. GetCurrentListtext turns list rows into an array of
 * news paths in two passes, first sizing the array and then filling it.
 */
package com.zentetec.on.quoteboard;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import m18NewSection.cM18Config;

public class BaseFragment extends Fragment {

	public BaseFragment() {
	}
	
	public boolean getIsUserVisibleToUser(){
		return false;
	}
	
	/*************************************
	 * 
	 * Collects the news paths of the entries shown in the current list
	 * 
	 */
	
	protected String[] GetCurrentListtext(ArrayList<HashMap<String, Object>> m_Data){
		String[] _returnList;
		int _counter = 0;
		// The first pass counts slots: one for a topFocus row, two for a row with both focus keys,
		// and one for a row of type "item". Other rows get none, so [topFocus, left+right, item,
		// other] gives 4.
		for(int i =0;i<m_Data.size();i++){
			HashMap<String, Object> _itemData = m_Data.get(i);
			if(_itemData.containsKey("topFocus")){ 
				_counter ++;
			}else if(_itemData.containsKey("focusright") && _itemData.containsKey("focusleft")){
				_counter = _counter+2;
			}else if(_itemData.containsKey("type") && _itemData.get("type").toString().equalsIgnoreCase("item")){
				_counter ++;
			}
		}
		
		// The second pass uses the same checks in the same order, so it fills exactly the slots
		// counted above.
		_returnList = new String[_counter];
		_counter = 0;
		
		for(int i =0;i<m_Data.size();i++){
			HashMap<String, Object> _itemData = m_Data.get(i);
			if(_itemData.containsKey("topFocus")){ 
				String _focusPath = ((HashMap<String, Object>)_itemData.get("topFocus")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter ++;
			}else if(_itemData.containsKey("focusright") && _itemData.containsKey("focusleft")){
				// The left path goes in before the right one, keeping each pair in this order in
				// the result.
				String _focusPath = ((HashMap<String, Object>)_itemData.get("focusleft")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter ++;
				
				_focusPath = ((HashMap<String, Object>)_itemData.get("focusright")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter ++;
				
			}else if(_itemData.containsKey("type") && _itemData.get("type").toString().equalsIgnoreCase("item")){

				String _focusPath = _itemData.get("shareField").toString();
				String _datafield = _itemData.get("datefield").toString();

				// A row with datefield "d" and shareField "s" gives the news header path followed
				// by "d/article/s.js".
				_returnList[_counter] = cM18Config.m_HeaderPathForNewsSection+_datafield+"/article/"+_focusPath+".js";
				_counter++;
			}
		}
		
		return _returnList;
	}
	

	public void refreshButtonOnClick() {
	}

}
