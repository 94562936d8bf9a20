/*
 * Feeds a ListView with rows described by the maps in mData, each tagged under the ROWTYPE key as
 * an info row, a related-stock row or neither. getItemViewType turns that tag into an enum
 * ordinal. getView uses it to inflate one of two layouts, caches the looked-up child views in a
 * SectorViewHolder stored as the view's tag, then binds either a SectorOverview (key "info") or a
 * SectorRelatedStockSecurity (key "content"). The sort type given to the constructor decides
 * whether related-stock rows show price and change or a volume or turnover figure. Sign checks on
 * change strings choose between a green and a red colour, each passed through the application
 * object.
 */
package com.zentetec.on.sectorchange;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.SectorViewHolder;
import com.zentetec.on.quoteboard.gson.SectorOverview;
import com.zentetec.on.quoteboard.gson.SectorOverviewActiveSecurity;
import com.zentetec.on.quoteboard.gson.SectorRelatedStockSecurity;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the caller's row list by reference, so edits to that list followed by notifyDataSetChanged
 * are what the ListView shows.
 */
public class SectorChangeSpecificAdapter extends BaseAdapter {

	/**
	 * Map key whose value's toString is compared case-insensitively with the enum texts; a row
	 * without this key is a DEFAULT row.
	 */
	public static final String ROWTYPE = "rowtype";
	
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Each map is one list row: INFO rows carry a SectorOverview under "info", and RELATED_STOCK
	 * rows carry a SectorRelatedStockSecurity under "content".
	 */
	private ArrayList<HashMap<String, Object>> mData;
	
	private List< SectorRelatedStockSecurity> mSecurity;
	private String mStockCode;
	private String mSectorName;
	/**
	 * Compared case-insensitively in getView: "up" or "down" selects the price layout, "volume"
	 * selects volume, and any other value, null included, selects turnover.
	 */
	private String mSortType;
	private SectorOverview mSectorOverview;
	
	/**
	 * Ordinals serve as the ListView view-type ids (DEFAULT 0, INFO 1, RELATED_STOCK 2), and
	 * getView turns an id back into a constant with values()[id].
	 */
	public enum ListViewRowType {
		DEFAULT("default"), INFO("info"), RELATED_STOCK(
				"relatedStock");

		private final String text;

		private ListViewRowType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			// Returns the constructor text, e.g. "relatedStock" rather than RELATED_STOCK, which
			// is what ROWTYPE values are matched against.
			return text;
		}
	}

	/**
	 * Set from the activity's Application in the constructor; every colour and status drawable in
	 * getView passes through it.
	 */
	public globalApp globalPub = null;

	public SectorChangeSpecificAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> data,String stockCode,String sectorName,String sortType) {
		mActivity = activity;
		mData = data;
		
		mStockCode=stockCode;
		mSectorName=sectorName;
		mSortType=sortType;
		this.mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast throws ClassCastException unless the app's Application object is a globalApp.
		this.globalPub = (globalApp) mActivity.getApplication();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return (null == mData) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids stay stable only while rows keep their places.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Three types, matching the ordinals getItemViewType can return; ListView keeps a recycle
		// pool per type, so a convertView always comes from a row of the same type and carries a
		// matching holder.
		return ListViewRowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		int _rt = ListViewRowType.DEFAULT.ordinal();

		// Null or empty data returns before mData.get, which would otherwise throw for any
		// position.
		if (null == mData || mData.isEmpty()) {
			return _rt;
		}

		if (!mData.get(position).containsKey(ROWTYPE)) {
			return _rt;
		}

		// Can't use Enum.valueOf since that can throw exception.
		if (mData.get(position).get(ROWTYPE).toString()
				.equalsIgnoreCase(ListViewRowType.INFO.toString())) {
			// Example: a ROWTYPE value of "INFO" or "info" gives 1, "RelatedStock" gives 2, and
			// any other text such as "header" falls through to DEFAULT 0.
			return ListViewRowType.INFO.ordinal();
		} else if (mData.get(position).get(ROWTYPE).toString()
				.equalsIgnoreCase(ListViewRowType.RELATED_STOCK.toString())) {
			return ListViewRowType.RELATED_STOCK.ordinal();
		} else {
			return _rt;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int _position = position;
		int _rt = getItemViewType(_position);
		// The index is always in range, because getItemViewType only returns ordinals of existing
		// constants.
		ListViewRowType _rowType = ListViewRowType.values()[_rt];
		switch (_rowType) {
			case INFO: {
				HashMap<String, Object> data_obj = mData.get(_position);
				if (data_obj != null) {
					// May be null; the layout and holder are still prepared, and only the binding
					// below is skipped.
					SectorOverview sectorOverview = (SectorOverview) data_obj.get("info");
					if (convertView == null) {
						convertView = mInflater
								.inflate(
										R.layout.listrow_stocksector_info,
										null);
					}
					// A recycled INFO view already carries its holder, so the findViewById lookups
					// run once per inflated view.
					SectorViewHolder _holder = (SectorViewHolder) convertView.getTag();
					if (_holder == null) {
						_holder = new SectorViewHolder();
						_holder.tv_diffchange_title = (TextView) convertView
								.findViewById(R.id.tv_diffchange_title);
						_holder.tv_sectionturnoverratio_title = (TextView) convertView
								.findViewById(R.id.tv_sectionturnoverratio_title);
						_holder.tv_previouschange_title = (TextView) convertView
								.findViewById(R.id.tv_previouschange_title);
						_holder.tv_averageturnover_title = (TextView) convertView.findViewById(R.id.tv_averageturnover_title);
						_holder.tv_sectorturnover_title = (TextView) convertView.findViewById(R.id.tv_sectorturnover_title);
						_holder.tv_averagePE_title = (TextView) convertView.findViewById(R.id.tv_averagePE_title);
						_holder.tv_activesecurity_title = (TextView) convertView
								.findViewById(R.id.tv_activesecurity_title);
						
						_holder.tv_sector = (TextView) convertView.findViewById(R.id.tv_sector);
						
						_holder.ll_upunchangedown = (LinearLayout) convertView.findViewById(R.id.ll_upunchangedown);
						_holder.tv_up = (TextView) convertView.findViewById(R.id.tv_up);
						_holder.tv_unchanage = (TextView) convertView.findViewById(R.id.tv_unchanage);
						_holder.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
						
						
						_holder.tv_diffchange_value = (TextView) convertView
								.findViewById(R.id.tv_diffchange_value);
						_holder.tv_sectionturnoverratio_value = (TextView) convertView
								.findViewById(R.id.tv_sectionturnoverratio_value);
						_holder.tv_previouschange_value = (TextView) convertView
								.findViewById(R.id.tv_previouschange_value);
						_holder.tv_averageturnover_value = (TextView) convertView.findViewById(R.id.tv_averageturnover_value);
						_holder.tv_sectorturnover_value = (TextView) convertView.findViewById(R.id.tv_sectorturnover_value);
						_holder.tv_averagePE_value = (TextView) convertView.findViewById(R.id.tv_averagePE_value);
						_holder.tv_activesecurity_value = (TextView) convertView
								.findViewById(R.id.tv_activesecurity_value);
						
						
					}
					_holder.position = _position;
					// Set on every bind, which also attaches a newly built holder to a freshly
					// inflated view.
					convertView.setTag(_holder);
					
					if (sectorOverview != null) {
						
					
						// Titles are passed through cBasicUqil.TranlateCn and rewritten on every
						// bind.
						_holder.tv_diffchange_title.setText(cBasicUqil.TranlateCn("變幅"));
						_holder.tv_sectionturnoverratio_title.setText(cBasicUqil.TranlateCn("佔大市比重"));
						_holder.tv_previouschange_title.setText(cBasicUqil.TranlateCn("前變幅"));
						_holder.tv_averageturnover_title.setText(cBasicUqil.TranlateCn("平均5日成交額"));
						_holder.tv_sectorturnover_title.setText(cBasicUqil.TranlateCn("成交額"));
						_holder.tv_averagePE_title.setText(cBasicUqil.TranlateCn("平均市盈率"));
						_holder.tv_activesecurity_title.setText(cBasicUqil.TranlateCn("最活躍股份"));
						
						// The name is written only when non-empty; otherwise the layout's text, or
						// text left on a recycled row, stays.
						if(sectorOverview.getSectorName() != null && sectorOverview.getSectorName().length()>0){
							_holder.tv_sector.setText(sectorOverview.getSectorName());
						}
						
						
						String _upPercentage = sectorOverview.getUpPercentage();
						String _unchangePercentage = sectorOverview.getUnchangePercentage();
						String _downPercentage = sectorOverview.getDownPercentage();
						
						// Bar widths are weighted by the up / unchanged / down percentages
						ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.WRAP_CONTENT, parseWeight(_upPercentage));
						// A width of 0 plus a weight makes the LinearLayout split its space in
						// proportion: up "40", unchanged "10" and down "50" give shares of 40, 10
						// and 50; a null or unparsable value gets weight 0 through parseWeight.
						_holder.tv_up.setLayoutParams(lp);
						ViewGroup.LayoutParams lp1 = new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.WRAP_CONTENT, parseWeight(_unchangePercentage));
						_holder.tv_unchanage.setLayoutParams(lp1);
						ViewGroup.LayoutParams lp2 = new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.WRAP_CONTENT, parseWeight(_downPercentage));
						_holder.tv_down.setLayoutParams(lp2);
						
						
						// Counts become the bars' text; the unchanged bar keeps its layout colour,
						// while the up and down bars get the green and red codes.
						_holder.tv_up.setText(sectorOverview.getNoOfUp());
						_holder.tv_up.setBackgroundColor(globalPub.getStockColorcode(Color.rgb(0, 136, 0)));
						_holder.tv_unchanage.setText(sectorOverview.getNoOfUnchange());
						_holder.tv_down.setText(sectorOverview.getNoOfDown());
						_holder.tv_down.setBackgroundColor(globalPub.getStockColorcode(Color.rgb(218, 0, 0)));
						
						
						// The "%" suffix is appended whatever getPencentageValue returns.
						_holder.tv_diffchange_value.setText(globalCommonFunction
								.getPencentageValue(sectorOverview.getDiffChange())
								+ "%");
						
						// Colour depends on whether '-' appears anywhere in the raw string:
						// "-1.25" is red and "0.80" green; a null or empty value leaves the
						// existing colour, which on a recycled view belongs to the previous row.
						if((sectorOverview.getDiffChange() != null) && (sectorOverview.getDiffChange().length() > 0)){
							if ((sectorOverview.getDiffChange().contains("-"))) {		
								_holder.tv_diffchange_value.setTextColor(globalPub.getStockColorcode(Color.rgb(218, 0, 0)));
							}else{
								_holder.tv_diffchange_value.setTextColor(globalPub.getStockColorcode(Color.rgb(0, 136, 0)));
							}
						}
						
						// Ratio and average PE are shown as received, with no formatting.
						_holder.tv_sectionturnoverratio_value.setText(sectorOverview.getSectorTurnoverRatio());
						
						_holder.tv_previouschange_value.setText(globalCommonFunction
								.getPencentageValue(sectorOverview
										.getPreviousChange())
								+ "%");
						// Same sign rule as for the diff change above.
						if((sectorOverview.getPreviousChange() != null) && (sectorOverview.getPreviousChange().length() > 0)){
							if ((sectorOverview
									.getPreviousChange().contains("-"))) {
								_holder.tv_previouschange_value.setTextColor(globalPub.getStockColorcode(Color.rgb(218, 0, 0)));
							}else{
								_holder.tv_previouschange_value.setTextColor(globalPub.getStockColorcode(Color.rgb(0, 136, 0)));
							}
						}

						// Average turnover is formatted on every bind, while sector turnover below
						// is written only when non-empty.
						_holder.tv_averageturnover_value.setText(globalCommonFunction.formatStockPriceValue(sectorOverview.getAverageTurnover(), 3));
						
						String sectorturnover = sectorOverview.getSectorTurnover();
						if((sectorturnover != null) && (sectorturnover.length() > 0)){
							_holder.tv_sectorturnover_value.setText(globalCommonFunction.formatStockPriceValue(sectorturnover, 3));
						}
						
						_holder.tv_averagePE_value.setText(sectorOverview.getAveragePE());
						
						
						List<SectorOverviewActiveSecurity> activeSecurities = sectorOverview.getActiveSecurity();
						if(activeSecurities != null && !activeSecurities.isEmpty()){
							// Only the first entry of the active-security list is shown.
							SectorOverviewActiveSecurity activeSecurity = activeSecurities.get(0);
							if(activeSecurity != null){
								
								String _name = activeSecurity.getName();
								String _turnover = activeSecurity.getTurnover();
								
								// The text is "name (formatted turnover)" and is written only when
								// both parts are non-empty; otherwise the previous text stays.
								if((_name != null) && (_name.length()) > 0){
									if((_turnover != null) && (_turnover.length()) > 0){
										String activesecurity_value = _name + " (" + globalCommonFunction.formatStockPriceValue(_turnover, 3) +")";
										_holder.tv_activesecurity_value.setText(activesecurity_value);
									}
								}
							}
						}	
					}
					
			}

				break;
			}
			case RELATED_STOCK: {
				HashMap<String, Object> data_obj = mData.get(_position);
				if (data_obj != null) {
					// Expected to hold a SectorRelatedStockSecurity; the cast throws
					// ClassCastException for any other type.
					SectorRelatedStockSecurity security = (SectorRelatedStockSecurity) data_obj
							.get("content");
					if (convertView == null) {
						convertView = mInflater
								.inflate(
										R.layout.listrow_stocksector_relatedstock,
										null);
					}
					SectorViewHolder _holder = (SectorViewHolder) convertView.getTag();

					if (_holder == null) {
						_holder = new SectorViewHolder();
						_holder.tableLayout = (TableLayout) convertView
								.findViewById(R.id.tableLayout);
						_holder.stockCodeText = (TextView) convertView
								.findViewById(R.id.stockCode);
						_holder.stockChNameText = (TextView) convertView
								.findViewById(R.id.stockChName);
						_holder.stockPriceText = (TextView) convertView
								.findViewById(R.id.stockPrice);
						_holder.stockPriceChangeText = (TextView) convertView
								.findViewById(R.id.stockPriceChange);
						_holder.stockPCTPriceChangeText = (TextView) convertView
								.findViewById(R.id.stockPCTPriceChange);
						_holder.stockPriceStatusRL = (RelativeLayout) convertView
								.findViewById(R.id.stockStatusMark);
						_holder.bnppImageView = (ImageView) convertView
								.findViewById(R.id.bnpp_bg);
						_holder.stockTurnover = (TextView) convertView.findViewById(R.id.stockTurnover);
					}

					// Background and padding are reset on every bind, so a recycled row starts
					// from the same unselected border and zero padding whatever it showed before.
					_holder.tableLayout
							.setBackgroundResource(R.drawable.border_edge_unselected);
					_holder.tableLayout.setPadding(0, 0, 0, 0);

					_holder.position = _position;
					convertView.setTag(_holder);

					String _stockCode = security.getNo();
					String _stockChName = security.getName();
					// Carriage returns and line feeds are removed: "ABC\r\nDEF" becomes "ABCDEF".
					_stockChName = _stockChName.replaceAll("\r\n", "");
					_stockChName = _stockChName.replaceAll("\r", "");
					_stockChName = _stockChName.replaceAll("\n", "");
					String _strStockPriceChange = security.getChange();

					_holder.stockCodeText.setText(_stockCode);
					_holder.stockChNameText.setText(_stockChName);

					String _s = security.getNp();
					// An empty price string is shown as "-".
					if (_s.equalsIgnoreCase("")) {
						_holder.stockPriceText.setText("-");
					} else {
						_holder.stockPriceText.setText(_s);
					}
					_holder.stockPriceChangeText.setText(_strStockPriceChange);
					// Sort type "up" or "down" (any case) shows the price, status mark and
					// percentage and hides turnover; the else branch inverts all three
					// visibilities, so each branch sets every one of them.
					if(mSortType != null && (mSortType.equalsIgnoreCase("up") || mSortType.equalsIgnoreCase("down"))){
						_holder.stockPriceStatusRL.setVisibility(View.VISIBLE);
						_holder.stockPriceText.setVisibility(View.VISIBLE);
						_holder.stockTurnover.setVisibility(View.GONE);
						String strChangePct;
						strChangePct = globalCommonFunction
								.formatPercentageValue(security
										.getChangePercentage(), 2);
						// Brackets wrap only a non-empty formatted percentage; otherwise the field
						// is cleared so a recycled row drops its old value.
						if ((strChangePct != null)
								&& !strChangePct.equalsIgnoreCase("")) {
							_holder.stockPCTPriceChangeText.setText("(" + strChangePct + ")");
						} else {
							_holder.stockPCTPriceChangeText.setText("");
						}

						// A change read as zero takes the rising branch, with green text and the
						// raise icon; only a negative value gives red and the drop icon.
						if (globalCommonFunction
								._strToFloat(_strStockPriceChange) >= (float) 0.0) {
							_holder.stockPriceText
									.setTextColor(globalPub.getStockColorcode(Color.rgb(
											0, 0x88, 0)));
							_holder.stockPriceStatusRL
									.setBackgroundResource(globalPub.getStockColor(R.drawable.g_icon_raise));
						} else {
							_holder.stockPriceText
									.setTextColor(globalPub.getStockColorcode(Color.rgb(
											0xDA, 0, 0)));
							_holder.stockPriceStatusRL
									.setBackgroundResource(globalPub.getStockColor(R.drawable.r_icon_drop));
						}
					}else{
						_holder.stockPriceStatusRL.setVisibility(View.GONE);
						_holder.stockPriceText.setVisibility(View.GONE);
						_holder.stockTurnover.setVisibility(View.VISIBLE);
						// Any sort type other than "volume", null included, shows turnover
						// instead.
						if(mSortType != null && mSortType.equalsIgnoreCase("volume")){
							String _volume = security.getVolume();
							if((_volume != null) && (_volume.length() > 0)){
								_holder.stockTurnover.setText(globalCommonFunction.formatStockPriceValue(_volume, 2));
							} else {
								_holder.stockTurnover.setText("");
							}
						}else{
							String _turnover = security.getTurnover();
							if((_turnover != null) && (_turnover.length() > 0)){
								_holder.stockTurnover.setText(globalCommonFunction.formatStockPriceValue(_turnover, 2));
							} else {
								_holder.stockTurnover.setText("");
							}
						}
					}
				}

				break;
			}
			default: {
				break;
			}

		}

		// DEFAULT rows, and INFO or RELATED_STOCK rows whose map is null, return convertView as it
		// was passed in.
		return convertView;
	}
	
	/**
	 * Example: "45.5" gives 45.5f, while null, "" or "n/a" give 0f, so a bad percentage yields a
	 * zero-weight bar instead of an exception.
	 */
	private static float parseWeight(String s) {
		if (s == null) {
			return 0f;
		}
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * Info and RelatedStock are inner, not static, classes, so creating either needs an enclosing
	 * ListRowViewHolder instance; mInfo and mRelatedStock are fields of those two types.
	 */
	public static class ListRowViewHolder {
		public class Info {
			public TextView mClearanceTitle;
			
		}
		public class RelatedStock {
			public TextView mPoolTitle;
			public TextView mWinners;
			public TextView mDividend;
		}
		public Info mInfo;
		public RelatedStock mRelatedStock;
	}
	

}
