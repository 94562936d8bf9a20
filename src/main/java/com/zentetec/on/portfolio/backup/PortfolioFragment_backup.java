/*
 * Hosts the portfolio screen: a FragmentTabHost with four child fragments, an edit button that
 * toggles edit mode on the current tab's page, and a total-value bar filled in through
 * setTotalValue. onCreateView wires the button before it builds the tabs, and both share _tabHost
 * and _isEditMode. The tab-change listener returns the edit button to its off state whenever the
 * tab changes. Only the first two tabs show indicators; the add-record and empty tabs are hidden
 * and are reached by setting the current tab in code.
 */
package com.zentetec.on.portfolio.backup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.utils.general.cBasicUqil;

public class PortfolioFragment_backup extends Fragment{
	View _view;
	FragmentTabHost _tabHost;
	TextView _btnEdit;
	/**
	 * Mirrors the edit state last sent to the current page; each edit-button press flips it and a
	 * tab change clears it.
	 */
	boolean _isEditMode = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.portfolio_fragment_backup, container, false);       
        initButton();
        initTabHost();
        
        // The add-button handlers in the list fragments set this bar to GONE, so it is shown again
        // whenever the view is rebuilt.
        _view.findViewById(R.id.totalValueBar).setVisibility(View.VISIBLE);
        return _view;
    }
    
    
    /**
     * Uses _view, so it must not run before onCreateView; an empty string writes a zero
     * placeholder but leaves the view INVISIBLE, keeping its space without showing a value, and
     * earn only picks the colour: above 0 green and below 0 red, both through
     * globalApp.getPortfolioColorcode, exactly 0 plain white.
     */
    public void setTotalValue(String strHeld, String strEarn, double earn){
    	TextView txtHeld = (TextView) _view.findViewById(R.id.txtHeld);
        TextView txtEarn = (TextView) _view.findViewById(R.id.txtEarn);        
        TextView txtHeldValue = (TextView) _view.findViewById(R.id.txtHeldValue);
        TextView txtEarnValue = (TextView) _view.findViewById(R.id.txtEarnValue);  
       
        txtHeld.setText(cBasicUqil.TranlateCn("組合總持有股值"));
        txtEarn.setText(cBasicUqil.TranlateCn("組合總盈虧(%)"));
        
        if(strHeld.equals("")){
        	txtHeldValue.setText("$0.000");	
        	txtHeldValue.setVisibility(View.INVISIBLE);
        }
        else{
        	txtHeldValue.setText(strHeld);
        	txtHeldValue.setVisibility(View.VISIBLE);
        }
        
        if(strEarn.equals("")){
        	txtEarnValue.setText("$0.000 (0.00%)");	
        	txtEarnValue.setVisibility(View.INVISIBLE);
        }
        else{ 
        	txtEarnValue.setText(strEarn); 	
        	txtEarnValue.setVisibility(View.VISIBLE);
        }
        
         
        if(earn>0){ 
        	txtEarn.setTextColor(globalApp.getPortfolioColorcode(Color.rgb(0, 255, 0)));
        	txtEarnValue.setTextColor(globalApp.getPortfolioColorcode(Color.rgb(0, 255, 0)));
        }//綠字
        else if(earn<0){ 
        	txtEarn.setTextColor(globalApp.getPortfolioColorcode(Color.rgb(255, 0, 0)));
        	txtEarnValue.setTextColor(globalApp.getPortfolioColorcode(Color.rgb(255, 0, 0)));
        }//紅字
        else{ 
        	txtEarn.setTextColor(Color.rgb(255, 255, 255));         
        	txtEarnValue.setTextColor(Color.rgb(255, 255, 255));
        	}//白字
    }
    
    private void initTabHost(){
    	 _tabHost = (FragmentTabHost) _view.findViewById(android.R.id.tabhost);
         // Pages live in the child fragment manager, and each tab's tag is its class's simple
         // name, which initButton uses to find the visible page.
         _tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
         
         _tabHost.addTab(
         		_tabHost.newTabSpec(PerformanceFragment.class.getSimpleName()).setIndicator(getTabIndicator(getActivity(), cBasicUqil.TranlateCn("組合表現"))),         		
         		PerformanceFragment.class, null);         
         
         _tabHost.addTab(
          		_tabHost.newTabSpec(RecordFragment.class.getSimpleName()).setIndicator(getTabIndicator(getActivity(), cBasicUqil.TranlateCn("交易紀錄"))),
          		RecordFragment.class, null);        
         
         _tabHost.addTab(
          		_tabHost.newTabSpec(AddRecordFragment.class.getSimpleName()).setIndicator(getTabIndicator(getActivity(), "")),
          		AddRecordFragment.class, null);    
         _tabHost.addTab(
           		_tabHost.newTabSpec(EmptyRecordFragment.class.getSimpleName()).setIndicator(getTabIndicator(getActivity(), "")),
           		EmptyRecordFragment.class, null);
         // These two tabs lose their indicators but stay in the host, so setCurrentTab(2) from the
         // list fragments' add buttons still opens AddRecordFragment.
         _tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);	
         _tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);	
     
         // The listener is attached only below, so it has not fired for the first tab and the
         // highlight is applied here by hand.
         tabChangeEffect(PerformanceFragment.class.getSimpleName());
         _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        	 @Override
        	 public void onTabChanged(String tabId) {
        		 tabChangeEffect(tabId);
             	// The flag and icon go back to off, so the next press sends setEditMode(true) to
             	// the newly shown page.
             	if(_btnEdit!=null){
             		_isEditMode = false;
             		_btnEdit.setBackgroundResource(R.drawable.btn_edit);  
             		}
        	 }
         });      
    }
    
    private void initButton(){   
       _btnEdit = (TextView) _view.findViewById(R.id.editBtn);
       _btnEdit.setOnClickListener(new View.OnClickListener(){ 
			@Override public void onClick(View v) {
				try{
                    // The page is looked up by the current tab's tag; if it is missing or not a
                    // ListFragment, the cast or call throws and the exception is only logged.
                    ListFragment page = (ListFragment) getChildFragmentManager().findFragmentByTag(_tabHost.getCurrentTabTag());
                    if(_isEditMode){
                   	 _btnEdit.setBackgroundResource(R.drawable.btn_edit);  
                   	 _isEditMode = false;
                    }
                    else{
                   	 	_btnEdit.setBackgroundResource(R.drawable.btn_back); 
                   	 	_isEditMode = true;
                    }
                    page.setEditMode(_isEditMode);
                    
        	    }catch(Exception e){ e.printStackTrace(); }}});   
    }
    
    /**
     * Inflated without a parent because the tab host attaches the indicator itself; the hidden
     * tabs get an empty title.
     */
    private View getTabIndicator(Context context, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
        TextView tv = (TextView) view.findViewById(R.id.text);  
        tv.setText(title);        
        return view;
    }    
    
    /**
     * Greys every indicator, hidden ones included, then colours only the tab at getCurrentTab()
     * green on white, so the highlight follows the host's current index rather than the tabId
     * string.
     */
    private void tabChangeEffect(String tabId) {
    	TabWidget tabWidget = _tabHost.getTabWidget();
    	if (tabWidget != null) {
            // Un-select values
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View view = _tabHost.getTabWidget().getChildAt(i);
                TextView tv = (TextView) view.findViewById(R.id.text);
                tv.setTextColor(getResources().getColor(R.color.grey));
                tv.setBackgroundColor(getResources().getColor(R.color.back));
            }

            // Select new
            View view = tabWidget.getChildAt(_tabHost.getCurrentTab());
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setTextColor(getResources().getColor(R.color.green));
            tv.setBackgroundColor(getResources().getColor(R.color.white));
            
        }
	}
}
