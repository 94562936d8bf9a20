/*
 * Fragment that shows the frg_sectors_up layout. It does no data binding of its own and passes its
 * lifecycle calls on to the superclass.
 */
package com.zentetec.on.Sectors;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetec.on.R;
import com.zentetec.on.UI.CStockListForm;

public class SectorsUpFragment extends Fragment {
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a CStockListForm; any other host fails here
		// with ClassCastException.
		CStockListForm stockListForm=(CStockListForm)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_sectors_up, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public void test(){
		Log.d("testFragment", "call test");
	}
}
