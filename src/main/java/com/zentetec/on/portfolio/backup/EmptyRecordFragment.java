/*
 * Screen shown for an empty portfolio. Its one button switches the activity's tab host to tab 2
 * and hides the toolbar and the total value bar.
 */
package com.zentetec.on.portfolio.backup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentetec.on.R;

public class EmptyRecordFragment extends Fragment {
	private View _view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.portfolio_empty_record_frag, container, false);
		
		initButton();
		
		return _view;
	}
	
	private void initButton() {
	     Button Cancelbtn = (Button) _view.findViewById(R.id.btn_AddRecord);
	     Cancelbtn.setOnClickListener(new View.OnClickListener() {
	        @Override
			public void onClick(View v) {
	 			// Each view is looked up in the hosting activity and skipped when absent, so the
	 			// button still works in layouts that lack any of them.
	 			FragmentTabHost mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
	 			if (mTabHost != null ) {
	 				// Tab 2 is a fixed zero-based index into the host's tabs.
	 				mTabHost.setCurrentTab(2);
	 			}
	 			
	 			LinearLayout mToolbar = (LinearLayout) getActivity().findViewById(R.id.toolbar);
	 			if (mToolbar != null ) {
	 				mToolbar.setVisibility(View.GONE);
	 			}
	 			
	 			RelativeLayout totalValueBar = (RelativeLayout) getActivity().findViewById(R.id.totalValueBar);
	 			
	 			if (totalValueBar != null) {
	 				totalValueBar.setVisibility(View.GONE);
	 			}
	        }
	     });
	}
}
