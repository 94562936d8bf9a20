/*
 * Turns the sector news list into a per-stock tab: the parent builds the view, then the stock's
 * sector file is requested through the app's Volley queue. When the answer has sectors, the first
 * one's name and uuid are stored as the "sector_name" and "sector_uuid" arguments and initial() is
 * called. The stock code comes from the hosting StockActivity.
 */
package com.zentetec.on.quoteboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.quoteboard.gson.Sector;
import com.zentetec.on.quoteboard.gson.SectorUuid;
import com.zentetec.on.sectornews.SpecificSectorNewsFragment;
import com.zentetec.on.utils.general.GsonRequest;

/**
 * The sector news tab of StockActivity: looks up the opened stock's first sector (as
 * SameSectorOverviewFragment does) and shows that sector's news list.
 */
public class StockQuoteNewsFragment extends SpecificSectorNewsFragment {

	/**
	 * Starting with an empty bundle means onResponse normally finds arguments to write into; it
	 * still creates one if they are null.
	 */
	public StockQuoteNewsFragment() {
		setArguments(new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		globalApp globalPub = (globalApp) getActivity().getApplication();
		// The placeholder is replaced by the hosting activity's _stockCode, so the code 00005
		// gives the file 00005_sector.js; the cast fails in any other host activity.
		String url = "http://sector-data.example/UTF8/sectors/stocks/[stockCode]_sector.js?"
				.replace("[stockCode]", ((StockActivity) getActivity())._stockCode);
		globalPub.getRequestQueue().add(new GsonRequest<SectorUuid>(url, SectorUuid.class, null,
				new Response.Listener<SectorUuid>() {
					@Override
					public void onResponse(SectorUuid response) {
						// Gives up on a missing or empty sector list, and when the fragment was
						// detached (getActivity() null) before the answer came.
						if (response == null || response.getSectors() == null || response.getSectors().isEmpty() || getActivity() == null) return;
						// Only the first listed sector is used; any others are ignored.
						Sector sector = response.getSectors().get(0);
						Bundle args = getArguments();
						if (args == null) {
							args = new Bundle();
							setArguments(args);
						}
						args.putString("sector_name", sector.getName());
						args.putString("sector_uuid", sector.getUuid());
						// Runs only after both keys are set.
						initial();
					}
				}, new Response.ErrorListener() {
					// A failed request leaves the arguments unset and initial() uncalled.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
		return view;
	}
}
