/*
 * Shows the sectors its host passes in, in a ListView built in onCreateView. refreshData must run
 * after onCreateView, because it uses mListView. Its first call creates the adapter, and later
 * calls hand over the new array and notify the list.
 */
package com.zentetec.on.Sectors;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentetec.on.Sectors.gson.MarketSectorOverall;

/** One sort tab of the sector overview (CStockListForm): the sectors that its host loaded, in a list. */
public class SectorsOverallFragment extends Fragment {

	private ListView mListView;
	private SectorsOverallAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(getActivity());
		return mListView;
	}

	public void refreshData(MarketSectorOverall[] data) {
		// Without an adapter yet, one is built around the data; afterwards the same adapter is
		// reused so the list keeps its state.
		if (mAdapter == null) {
			mAdapter = new SectorsOverallAdapter(getActivity(), getActivity(), data);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(data);
			mAdapter.notifyDataSetChanged();
		}
	}
}
