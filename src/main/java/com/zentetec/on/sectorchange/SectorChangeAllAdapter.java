/*
 * Binds an array of SectorOverview records to list rows, one row per record, each with title
 * labels, an up/unchanged/down bar and formatted figures. The constructor takes the array from the
 * "info" entry of the first map in the data list, and getCount and getView both read that array,
 * so a null or empty list gives zero rows. The sort type fixed at construction decides whether the
 * two turnover rows show volume figures with the "股" unit or amount figures with the "元" unit.
 * Tapping a row's news button or its content area starts SectorNewsActivity or
 * SectorChangeSpecificActivity, with the row's sector id in the extras.
 */
package com.zentetec.on.sectorchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.SectorViewHolder;
import com.zentetec.on.quoteboard.gson.SectorOverview;
import com.zentetec.on.quoteboard.gson.SectorOverviewActiveSecurity;
import com.zentetec.on.quoteboard.gson.SectorRelatedStockSecurity;
import com.zentetec.on.sectornews.SectorNewsActivity;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectorChangeAllAdapter extends BaseAdapter {

	/**
	 * Serves three purposes: it supplies the inflater and the Application, and it is the context
	 * that starts both target activities from the row click listeners.
	 */
	private Activity mActivity;

	private LayoutInflater mInflater;

	/**
	 * Only element 0 is ever read, and its "info" value must be a SectorOverview[], or the cast in
	 * the constructor throws ClassCastException.
	 */
	private ArrayList<HashMap<String, Object>> mData;

	/**
	 * The row source. It is null when mData is null or empty, or when its first map is null or has
	 * no "info" key, and getCount then returns 0.
	 */
	private SectorOverview[] sectorOverviewList;

	/**
	 * Compared case-insensitively with "volume". Any other value, including null, selects the
	 * turnover labels and the "元" values.
	 */
	private String mSortType;

	/**
	 * Set to the activity's Application cast to globalApp, so the host application must be of that
	 * type.
	 */
	public globalApp globalPub = null;

	private List<SectorRelatedStockSecurity> mSecurity;

	public SectorChangeAllAdapter(Activity context, ArrayList<HashMap<String, Object>> data, String sortType) {
		mActivity = context;
		mData = data;
		// to get SectorOverview
		if (mData != null && mData.size() > 0 && mData.get(0) != null) {
			sectorOverviewList = (SectorOverview[]) mData.get(0).get("info");
		} else {
			sectorOverviewList = null;
		}

		mSortType = sortType;

		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		globalPub = (globalApp) mActivity.getApplication();
	}

	public static class ListRowViewHolder {

		public Info mInfo;

		public RelatedStock mRelatedStock;

		public class Info {

			public TextView mClearanceTitle;

		}

		public class RelatedStock {

			public TextView mPoolTitle;
			public TextView mDividend;
			public TextView mWinners;
		}
	}

	@Override
	public int getCount() {
		// The count comes from the overview array, not from mData.size(). For example, one map
		// holding a 30-element array gives 30 rows.
		return  sectorOverviewList==null?0:sectorOverviewList.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, because rows have no other stable key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(sectorOverviewList!=null){
			final SectorOverview sectorOverview = sectorOverviewList[position];

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listrow_stocksector_info, null);
			}
			// A recycled row already carries its SectorViewHolder in the tag, so the block of
			// findViewById lookups runs only once for each newly inflated view.
			SectorViewHolder _holder = (SectorViewHolder) convertView.getTag();

			if (_holder == null) {
				_holder = new SectorViewHolder();
				_holder.tv_diffchange_title = (TextView) convertView.findViewById(R.id.tv_diffchange_title);
				_holder.tv_sectionturnoverratio_title = (TextView) convertView.findViewById(R.id.tv_sectionturnoverratio_title);
				_holder.tv_previouschange_title = (TextView) convertView.findViewById(R.id.tv_previouschange_title);
				_holder.tv_averageturnover_title = (TextView) convertView.findViewById(R.id.tv_averageturnover_title);
				_holder.tv_sectorturnover_title = (TextView) convertView.findViewById(R.id.tv_sectorturnover_title);
				_holder.tv_averagePE_title = (TextView) convertView.findViewById(R.id.tv_averagePE_title);
				_holder.tv_activesecurity_title = (TextView) convertView.findViewById(R.id.tv_activesecurity_title);
				_holder.tv_sector = (TextView) convertView.findViewById(R.id.tv_sector);
				_holder.ll_upunchangedown = (LinearLayout) convertView.findViewById(R.id.ll_upunchangedown);
				_holder.tv_up = (TextView) convertView.findViewById(R.id.tv_up);
				_holder.tv_unchanage = (TextView) convertView.findViewById(R.id.tv_unchanage);
				_holder.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
				_holder.tv_diffchange_value = (TextView) convertView.findViewById(R.id.tv_diffchange_value);
				_holder.tv_sectionturnoverratio_value = (TextView) convertView.findViewById(R.id.tv_sectionturnoverratio_value);
				_holder.tv_previouschange_value = (TextView) convertView.findViewById(R.id.tv_previouschange_value);
				_holder.tv_averageturnover_value = (TextView) convertView.findViewById(R.id.tv_averageturnover_value);
				_holder.tv_sectorturnover_value = (TextView) convertView.findViewById(R.id.tv_sectorturnover_value);
				_holder.tv_averagePE_value = (TextView) convertView.findViewById(R.id.tv_averagePE_value);
				_holder.tv_activesecurity_value = (TextView) convertView.findViewById(R.id.tv_activesecurity_value);
				_holder.btn_sector_news = (Button) convertView.findViewById(R.id.btn_sector_news);
				_holder.iv_arrow_right = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
				_holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			}

			// The position is rewritten on every bind because recycled views move between rows.
			// setTag stores the holder the first time it is built.
			_holder.position = position;
			convertView.setTag(_holder);
	
			// Both branches reset visibility and click listeners. A recycled view may still carry
			// the state of the row it showed before, so skipping a reset would leak the old
			// sector's handlers or hidden views.
			if (sectorOverview != null) {
				_holder.btn_sector_news.setVisibility(View.VISIBLE);
				// The listener captures this bind's final sectorOverview and is replaced on each
				// bind, so a tap opens the sector currently shown in the row.
				_holder.btn_sector_news.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The news screen receives fixed section values plus this row's sector id.
						bundle.putString("sectionIdx", "sectorsNews");
						bundle.putInt("section", 2);
						bundle.putString("sectorId", sectorOverview.getSectorId());
						bundle.putInt("section_index", 12);
						intent.setClass(mActivity, SectorNewsActivity.class);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);

					}
					
				});
				_holder.iv_arrow_right.setVisibility(View.VISIBLE);
				_holder.rl_content.setVisibility(View.VISIBLE);
				_holder.rl_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The detail screen receives the sector id and the sector name, the name
						// going under the "sectionTitle" key.
						bundle.putInt("section", 15);
						bundle.putString("sectorId", sectorOverview.getSectorId());
						bundle.putString("sectionTitle", sectorOverview.getSectorName());
						intent.setClass(mActivity, SectorChangeSpecificActivity.class);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
						
					}
					
				});

				// Each label string is passed through cBasicUqil.TranlateCn before display, on
				// every bind.
				_holder.tv_diffchange_title.setText(cBasicUqil.TranlateCn("變幅"));

				_holder.tv_sectionturnoverratio_title.setText(cBasicUqil.TranlateCn("佔大市比重"));

				_holder.tv_previouschange_title.setText(cBasicUqil.TranlateCn("前變幅"));

				// average turnover: check by average volume / average turnover
				if (mSortType != null && mSortType.equalsIgnoreCase("volume")) {
					// These labels must stay in step with the value branch further down, which
					// tests mSortType the same way. Otherwise titles and figures would describe
					// different quantities.
					_holder.tv_averageturnover_title.setText(cBasicUqil.TranlateCn("平均5日成交量"));
					_holder.tv_sectorturnover_title.setText(cBasicUqil.TranlateCn("成交量"));
				} else {
					_holder.tv_averageturnover_title.setText(cBasicUqil.TranlateCn("平均5日成交額"));
					_holder.tv_sectorturnover_title.setText(cBasicUqil.TranlateCn("成交額"));
				}

				_holder.tv_averagePE_title.setText(cBasicUqil.TranlateCn("平均市盈率"));

				_holder.tv_activesecurity_title.setText(cBasicUqil.TranlateCn("最活躍股份"));

				// sectorName
				if (sectorOverview.getSectorName() != null && sectorOverview.getSectorName().length() > 0) {
					// When the name is null or empty, the text is cleared.
					_holder.tv_sector.setText(cBasicUqil.TranlateCn(sectorOverview.getSectorName()));
				} else {
					_holder.tv_sector.setText("");
				}

				// up / unchange / down bar weights
				String upPercentage = sectorOverview.getUpPercentage();
				String unchangePercentage = sectorOverview.getUnchangePercentage();
				String downPercentage = sectorOverview.getDownPercentage();

				// A width of 0 with a weight lets a LinearLayout size the cell by its weight
				// share. The three weights come from the percentage strings through
				// globalCommonFunction.handleSectorStatusWeight, so the cells split the bar in
				// proportion to up, unchanged and down.
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, globalCommonFunction
						.handleSectorStatusWeight(upPercentage));
				_holder.tv_up.setLayoutParams(params);

				ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, globalCommonFunction
						.handleSectorStatusWeight(unchangePercentage));
				_holder.tv_unchanage.setLayoutParams(params1);

				ViewGroup.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, globalCommonFunction
						.handleSectorStatusWeight(downPercentage));
				_holder.tv_down.setLayoutParams(params2);

				_holder.tv_up.setText(sectorOverview.getNoOfUp());
				// The up cell gets the fixed green and the down cell the fixed red, each passed
				// through globalApp.getStockColorcode. The unchanged cell's background is not
				// touched.
				_holder.tv_up.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00)));

				_holder.tv_unchanage.setText(sectorOverview.getNoOfUnchange());

				_holder.tv_down.setText(sectorOverview.getNoOfDown());
				_holder.tv_down.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(0xDA, 0x00, 0x00)));

				// diffChange
				_holder.tv_diffchange_value.setText(globalCommonFunction.getPencentageValue(sectorOverview.getDiffChange())
						+ "%");
				// The colour depends only on whether the raw string contains a minus sign. "-1.25"
				// turns red, while "1.25" or "0" turns green. A null or empty value skips both
				// calls and keeps the text colour the view already had.
				if (sectorOverview.getDiffChange() != null && sectorOverview.getDiffChange().length() > 0) {
					if (sectorOverview.getDiffChange().contains("-")) {
						_holder.tv_diffchange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0xDA, 0x00, 0x00)));
					} else {
						_holder.tv_diffchange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00)));
					}
				}

				// sectorTurnoverRatio
				_holder.tv_sectionturnoverratio_value.setText(sectorOverview.getSectorTurnoverRatio() + "%");

				// previousChange
				_holder.tv_previouschange_value.setText(globalCommonFunction.getPencentageValue(sectorOverview
						.getPreviousChange())
						+ "%");
				// The same minus-sign test as diffChange is applied to the previous change.
				if (sectorOverview.getPreviousChange() != null && sectorOverview.getPreviousChange().length() > 0) {
					if (sectorOverview.getPreviousChange().contains("-")) {
						_holder.tv_previouschange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0xDA, 0x00, 0x00)));
					} else {
						_holder.tv_previouschange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00)));
					}
				}

				// check if is volume or average
				String averageTurnover = sectorOverview.getAverageTurnover();
				String averageVolume = sectorOverview.getAverageVolume();
				String sectorTurnover = sectorOverview.getSectorTurnover();
				String sectorVolume = sectorOverview.getSectorVolume();
				// Both values are cleared first so that a recycled row does not keep the last
				// sector's figures when the matching field is null or empty.
				_holder.tv_averageturnover_value.setText("");
				_holder.tv_sectorturnover_value.setText("");
				// This is the same test as the label branch. Volume fields are formatted with the
				// "股" unit and turnover fields with "元", each with 2 passed as
				// formatStockPriceValue's second argument.
				if (mSortType != null && mSortType.equalsIgnoreCase("volume")) {
					// averageVolume
					if (averageVolume != null && averageVolume.length() > 0) {
						_holder.tv_averageturnover_value.setText(globalCommonFunction.formatStockPriceValue(averageVolume,
								2, "股"));
					}
					// sectorVolume
					if (sectorVolume != null && sectorVolume.length() > 0) {
						_holder.tv_sectorturnover_value.setText(globalCommonFunction.formatStockPriceValue(sectorVolume, 2,
								"股"));
					}
				} else {
					// averageTurnover
					if (averageTurnover != null && averageTurnover.length() > 0) {
						_holder.tv_averageturnover_value.setText(globalCommonFunction.formatStockPriceValue(averageTurnover,
								2, "元"));
					}
					// sectorTurnover
					if (sectorTurnover != null && sectorTurnover.length() > 0) {
						_holder.tv_sectorturnover_value.setText(globalCommonFunction.formatStockPriceValue(sectorTurnover, 2,
								"元"));
					}
				}

				// averagePE
				_holder.tv_averagePE_value.setText(sectorOverview.getAveragePE() + cBasicUqil.TranlateCn("倍"));

				// activeSecuritys
				List<SectorOverviewActiveSecurity> activeSecurity = sectorOverview.getActiveSecurity();
				// The text is cleared up front because the nested checks below may set nothing.
				_holder.tv_activesecurity_value.setText("");
				if (activeSecurity != null && activeSecurity.size() > 0) {
					// Only the first active security is shown. It is shown only when both its name
					// and its turnover are non-empty; otherwise the text stays empty.
					SectorOverviewActiveSecurity sectorOverviewActiveSecurity = activeSecurity.get(0);
					if (sectorOverviewActiveSecurity != null) {
						String name = sectorOverviewActiveSecurity.getName();
						String turnover = sectorOverviewActiveSecurity.getTurnover();
						if (name != null && name.length() > 0 && turnover != null && turnover.length() > 0) {
							// The text is the name followed by the formatted turnover in brackets.
							// For example, name N with turnover formatted to T gives "N (T)".
							String activesecurity_value = name + " ("
									+ globalCommonFunction.formatStockPriceValue(turnover, 2, "元") + ")";
							_holder.tv_activesecurity_value.setText(activesecurity_value);
						}
					}
				}

			} else {
				// A null entry in the array hides the button, arrow and content area and drops
				// their listeners, so nothing stale stays tappable.
				_holder.btn_sector_news.setVisibility(View.INVISIBLE);
				_holder.btn_sector_news.setOnClickListener(null);
				_holder.iv_arrow_right.setVisibility(View.INVISIBLE);
				_holder.rl_content.setOnClickListener(null);
				_holder.rl_content.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

}
