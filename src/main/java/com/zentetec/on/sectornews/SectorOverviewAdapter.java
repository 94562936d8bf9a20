/*
 * Feeds a ListView with one row per sector overview, taken from the "info" entry of the first map
 * in the data list. The constructor pulls out that SectorOverview array, and getCount and getView
 * both work from it, so a null or empty data list gives an empty list. getView inflates or reuses
 * a row, caches its child views in a SectorViewHolder kept as the view tag, and then writes
 * labels, sector name, up/unchanged/down bars, change values with sign colours, turnover figures,
 * average PE and the most active security.
 */
package com.zentetec.on.sectornews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class SectorOverviewAdapter  extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mData;
	private Activity mActivity;
	
	/**
	 * Set once in the constructor and never replaced, so later changes to the data list do not
	 * change the rows shown.
	 */
	private SectorOverview[] sectorOverviewList;
	
	public globalApp globalPub = null;

	private List<SectorRelatedStockSecurity> mSecurity;
	
	public static class ListRowViewHolder {
		public Info mInfo;
		public RelatedStock mRelatedStock;

		public class Info {
			public TextView mClearanceTitle;
		}
		
		public class RelatedStock {
			public TextView mPoolTitle;
			public TextView mWinners;
			public TextView mDividend;
		}
	}
	
	/**
	 * Only data.get(0).get("info") is read, and it must be a SectorOverview array or the cast
	 * throws ClassCastException; a missing key gives null and so zero rows.
	 */
	public SectorOverviewAdapter(Activity activity,ArrayList<HashMap<String, Object>> data){
		
		this.mActivity = activity;
		this.mData = data;
		if(data!=null && data.size()>0 && data.get(0) != null){
			sectorOverviewList = (SectorOverview[]) data.get(0).get("info");
		} else {
			sectorOverviewList = null;
		}
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The Application object is cast to globalApp, so the app must be configured with that
		// class.
		globalPub = (globalApp) mActivity.getApplication();
		
	}
	
	
	@Override
	public int getCount() {
		
		// A null array counts as zero rows, which keeps getView from being asked for any position.
		return (sectorOverviewList == null)?0:sectorOverviewList.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position indexes straight into the array, which holds because getCount returns its
		// length.
		if(sectorOverviewList!=null){
			SectorOverview sectorOverview = sectorOverviewList[position];
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.listrow_stocksector_info, null);
			SectorViewHolder _holder = (SectorViewHolder) convertView.getTag();
			// The child views are looked up only when the row has no holder yet; recycled rows
			// reuse the cached references.
			if (_holder== null){
				_holder= new SectorViewHolder();
				_holder.tv_diffchange_title = (TextView) convertView.findViewById(R.id.tv_diffchange_title);
				_holder.tv_sectionturnoverratio_title = (TextView) convertView.findViewById(R.id.tv_sectionturnoverratio_title);
				_holder.tv_previouschange_title = (TextView) convertView.findViewById(R.id.tv_previouschange_title);
				_holder.tv_averageturnover_title = (TextView) convertView.findViewById(R.id.tv_averageturnover_title);
				_holder.tv_sectorturnover_title = (TextView) convertView.findViewById(R.id.tv_sectorturnover_title);
				_holder.tv_averagePE_title = (TextView) convertView.findViewById(R.id.tv_averagePE_title);
				_holder.tv_activesecurity_title = (TextView) convertView.findViewById(R.id.tv_activesecurity_title);
				_holder.tv_sector = (TextView) convertView.findViewById(R.id.tv_sector);
				
				_holder.ll_upunchangedown  = (LinearLayout) convertView.findViewById(R.id.ll_upunchangedown);
				_holder.tv_up  = (TextView) convertView.findViewById(R.id.tv_up);
				_holder.tv_unchanage  = (TextView) convertView.findViewById(R.id.tv_unchanage);
				_holder.tv_down  = (TextView) convertView.findViewById(R.id.tv_down);
				
				_holder.tv_diffchange_value = (TextView) convertView.findViewById(R.id.tv_diffchange_value);
				_holder.tv_sectionturnoverratio_value = (TextView) convertView.findViewById(R.id.tv_sectionturnoverratio_value);
				_holder.tv_previouschange_value = (TextView) convertView.findViewById(R.id.tv_previouschange_value);
				_holder.tv_averageturnover_value = (TextView) convertView.findViewById(R.id.tv_averageturnover_value);
				_holder.tv_sectorturnover_value = (TextView) convertView.findViewById(R.id.tv_sectorturnover_value);
				_holder.tv_averagePE_value = (TextView) convertView.findViewById(R.id.tv_averagePE_value);
				_holder.tv_activesecurity_value = (TextView) convertView.findViewById(R.id.tv_activesecurity_value);
				
	
			}
			_holder.position = position;
			convertView.setTag(_holder);
			// A null entry skips all binding and hides the row, so a recycled view shows none of
			// the texts and colours it showed before.
			convertView.setVisibility(sectorOverview!=null ? View.VISIBLE : View.INVISIBLE);
			if(sectorOverview!=null)
			{
				_holder.tv_diffchange_title.setText(cBasicUqil.TranlateCn("變幅"));
				_holder.tv_sectionturnoverratio_title.setText(cBasicUqil.TranlateCn("佔大市比重"));
				_holder.tv_previouschange_title.setText(cBasicUqil.TranlateCn("前變幅"));
				_holder.tv_averageturnover_title.setText(cBasicUqil.TranlateCn("平均5日成交額"));
				_holder.tv_sectorturnover_title.setText(cBasicUqil.TranlateCn("成交額"));
				_holder.tv_averagePE_title.setText(cBasicUqil.TranlateCn("平均市盈率"));
				_holder.tv_activesecurity_title.setText(cBasicUqil.TranlateCn("最活躍股份"));
				
				// The name is set only when it is non-empty; otherwise the text is cleared.
				if(sectorOverview.getSectorName() != null && sectorOverview.getSectorName().length() > 0){
					_holder.tv_sector.setText(cBasicUqil.TranlateCn(sectorOverview.getSectorName()));
				}else{
					_holder.tv_sector.setText("");
				}
				
				
				String upPercentageValue = sectorOverview.getUpPercentage();
				String unchangePercentageValue = sectorOverview.getUnchangePercentage();
				String downPercentageValue = sectorOverview.getDownPercentage();
				
				// Each bar gets width 0 and a weight from its percentage string, so the three bars
				// share the row's width in proportion: weights 2, 1 and 1 give half, a quarter and
				// a quarter.
				android.widget.LinearLayout.LayoutParams upParams = new LinearLayout.LayoutParams(
										0,ViewGroup.LayoutParams.WRAP_CONTENT, 
										globalCommonFunction.handleSectorStatusWeight(upPercentageValue));
				_holder.tv_up.setLayoutParams(upParams);
				
				android.widget.LinearLayout.LayoutParams unchangeParams = new LinearLayout.LayoutParams(
						   						0,ViewGroup.LayoutParams.WRAP_CONTENT, 
								   				globalCommonFunction.handleSectorStatusWeight(unchangePercentageValue));
				_holder.tv_unchanage.setLayoutParams(unchangeParams);
				
				android.widget.LinearLayout.LayoutParams downParams = new LinearLayout.LayoutParams(
						   						0,ViewGroup.LayoutParams.WRAP_CONTENT, 
										   		globalCommonFunction.handleSectorStatusWeight(downPercentageValue));
				_holder.tv_down.setLayoutParams(downParams);
				
				_holder.tv_up.setText(sectorOverview.getNoOfUp());
				// The up bar's background comes from globalApp.getStockColorcode given a green rgb
				// value, and the down bar's from the same call given a red one.
				_holder.tv_up.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(0x00,0x88,0x00)));
				
				_holder.tv_unchanage.setText(sectorOverview.getNoOfUnchange());
				
				_holder.tv_down.setText(sectorOverview.getNoOfDown());
				_holder.tv_down.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(0xdA,0x00,0x00)));
				
				
				
				// The number is formatted by getPencentageValue and then gets a literal percent
				// sign appended.
				_holder.tv_diffchange_value.setText(globalCommonFunction.getPencentageValue(sectorOverview.getDiffChange())+"%");
				
				
				// Colour depends only on whether the text holds a minus sign anywhere: "-1.5"
				// takes the red value and "0" or "2.3" the green one; a null or empty value leaves
				// the colour unchanged.
				if(sectorOverview.getDiffChange() != null && sectorOverview.getDiffChange().length() > 0){
					
					if(sectorOverview.getDiffChange().contains("-")){
						_holder.tv_diffchange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0xdA,0x00,0x00)));
					}else{
						
						_holder.tv_diffchange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00,0x88,0x00)));
					}		
				}
				
				
				
				// This ratio is shown as received, with only a percent sign appended and no
				// formatting.
				_holder.tv_sectionturnoverratio_value.setText(sectorOverview.getSectorTurnoverRatio()+"%");
				_holder.tv_previouschange_value.setText(globalCommonFunction.getPencentageValue(sectorOverview.getPreviousChange())+"%");
				
				// Same sign rule as the difference change above: any "-" in the text picks the red
				// value, otherwise green.
				if(sectorOverview.getPreviousChange() != null && sectorOverview.getPreviousChange().length() > 0){
					
					if(sectorOverview.getPreviousChange().contains("-")){
						_holder.tv_previouschange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0xdA,0x00,0x00)));
					}else{
						
						_holder.tv_previouschange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0x00,0x88,0x00)));
					}		
				}
				
				// Unlike the sector turnover below, the average turnover is formatted without an
				// empty check.
				_holder.tv_averageturnover_value.setText(globalCommonFunction.formatStockPriceValue(sectorOverview.getAverageTurnover(),3,"元"));
				
				
				String SectorTurnover = sectorOverview.getSectorTurnover();
				// An empty or null turnover clears the text.
				if(SectorTurnover != null && SectorTurnover.length() > 0){
					
					_holder.tv_sectorturnover_value.setText(globalCommonFunction.formatStockPriceValue(SectorTurnover,3,"元"));
				}else{
					_holder.tv_sectorturnover_value.setText("");
				}
				
				
				// The average PE string is shown as received, followed by the converted unit text.
				_holder.tv_averagePE_value.setText(sectorOverview.getAveragePE() + cBasicUqil.TranlateCn("倍"));
				
				// Only the first active security is shown, as "name (turnover)". A name X with a
				// formatted turnover of 1.2 gives "X (1.2)". If either field is empty, the text is
				// cleared.
				List<SectorOverviewActiveSecurity> activeSecurity = sectorOverview.getActiveSecurity();
				// Cleared first so a recycled row never keeps the previous sector's active
				// security when this one has none.
				_holder.tv_activesecurity_value.setText("");
				if(activeSecurity != null && activeSecurity.size() > 0){
					
					SectorOverviewActiveSecurity _SectorOverviewActiveSecurity = activeSecurity.get(0);
					
					if(_SectorOverviewActiveSecurity != null){
						
						String name = _SectorOverviewActiveSecurity.getName();
						String turnover = _SectorOverviewActiveSecurity.getTurnover();
						
						if(name != null && name.length() > 0 &&
								turnover != null && turnover.length() > 0){
							
							name = cBasicUqil.TranlateCn(name);
							
							String _TurnoverStr = globalCommonFunction.formatStockPriceValue(turnover, 3);
							
							String _ActiveSecurity = name + " (" + _TurnoverStr + ")";
							_holder.tv_activesecurity_value.setText(_ActiveSecurity);
						}
					}
				}
				
			}
		}
		
	// With a null array the incoming convertView is returned as is, but getCount is then zero so
	// no row is requested.
	return convertView;
	}

}
