/*
 * Binds an array of MarketSectorOverall records to list rows, one row per array element. The
 * constructor and setData hold the array, while getCount and getItem read it. getView inflates
 * cell_sector_up only when no recycled row is offered, caches the row's child views in a
 * ViewHolder stored as the row's tag, then fills them from the record at that position. Three
 * percentage strings become layout weights that size the up, unchanged and down cells against each
 * other.
 */
package com.zentetec.on.Sectors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.Sectors.gson.MarketSectorOverall;

public class SectorsOverallAdapter extends BaseAdapter {
	
	private static final String TAG = "SectorsUpAdapter";
	
	private Context m_context;
	protected Activity m_act;
	private LayoutInflater m_inflater;
	/**
	 * Backing array, stored as given rather than copied. It may be null, which getCount reports as
	 * zero rows.
	 */
	private MarketSectorOverall[] m_data;
	
	@Override
	public int getCount() {
		return (m_data == null) ? 0 : m_data.length;
	}
	
	public SectorsOverallAdapter(Context context,Activity act, MarketSectorOverall[] data) {
		super();
		this.m_context = context;
		this.m_act = act;
		this.m_data = data;
		// The inflater is fetched once here and reused for every new row that getView creates.
		this.m_inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
	
	/**
	 * Replaces the backing array without notifying observers. getCount and getView read the new
	 * array from their next call onward.
	 */
	public void setData(MarketSectorOverall[] _data){
		this.m_data = _data;
	}
	@Override
	public MarketSectorOverall getItem(int arg0) {
		// Performs no bounds or null check, so arg0 must lie in 0 to getCount()-1.
		return m_data[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id stays tied to a record only while the array
		// order stays the same.
		return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder ;
		View rowView = convertView;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run once per row view rather than on every bind.
		if (rowView == null) {
			mViewHolder = new ViewHolder();
			rowView = m_inflater.inflate(R.layout.cell_sector_up, parent, false);
			mViewHolder.sectorsTitle=(TextView) rowView.findViewById(R.id.txt_sectorsTitle);
			mViewHolder.noOfChange=(LinearLayout) rowView.findViewById(R.id.ly_noOfChange);
			mViewHolder.noOfUp=(TextView) rowView.findViewById(R.id.txt_noOfUp);
			mViewHolder.noOfUnchange=(TextView) rowView.findViewById(R.id.txt_noOfUnchange);
			mViewHolder.noOfDown=(TextView) rowView.findViewById(R.id.txt_noOfDown);
			mViewHolder.diffChange=(TextView) rowView.findViewById(R.id.txt_diffChange);
			mViewHolder.diffChangeVaule=(TextView) rowView.findViewById(R.id.txt_diffChangeVaule);
			mViewHolder.sectorTurnoverRatio=(TextView) rowView.findViewById(R.id.txt_sectorTurnoverRatio);
			mViewHolder.sectorTurnoverRatioVaule=(TextView) rowView.findViewById(R.id.txt_sectorTurnoverRatioVaule);
			mViewHolder.previousChange=(TextView) rowView.findViewById(R.id.txt_previousChange);
			mViewHolder.previousChangeVaule=(TextView) rowView.findViewById(R.id.txt_previousChangeVaule);
			mViewHolder.averageTurnover=(TextView) rowView.findViewById(R.id.txt_averageTurnover);
			mViewHolder.averageTurnoverVaule=(TextView) rowView.findViewById(R.id.txt_averageTurnoverVaule);
			mViewHolder.sectorTurnover=(TextView) rowView.findViewById(R.id.txt_sectorTurnover);
			mViewHolder.sectorTurnoverVaule=(TextView) rowView.findViewById(R.id.txt_sectorTurnoverVaule);
			mViewHolder.averagePE=(TextView) rowView.findViewById(R.id.txt_averagePE);
			mViewHolder.averagePEVaule=(TextView) rowView.findViewById(R.id.txt_averagePEVaule);
			mViewHolder.activeSecurity=(TextView) rowView.findViewById(R.id.txt_activeSecurity);
			mViewHolder.activeSecurityName=(TextView) rowView.findViewById(R.id.txt_activeSecurityName);
			mViewHolder.activeSecurityTurnover=(TextView) rowView.findViewById(R.id.txt_activeSecurityTurnover);
			rowView.setTag(mViewHolder);
		} else {
			// convertView is the same object as rowView here, and its tag is the holder set when
			// that row was first inflated.
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Every view is reset on each bind because a recycled row still shows the values of the
		// position it last displayed.
		mViewHolder.sectorsTitle.setText(m_data[position].getSectorName());
		// Width 0 with a weight makes each cell take its weight's share of the row's spare width.
		// For example, percentages "40", "10" and "50" give shares of 0.4, 0.1 and 0.5. Weights
		// are relative, so they need not sum to 100, but each string must parse as a float.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, Float.parseFloat(m_data[position].getUpPercentage()));
		mViewHolder.noOfUp.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, Float.parseFloat(m_data[position].getUnchangePercentage()));
		mViewHolder.noOfUnchange.setLayoutParams(params1);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, Float.parseFloat(m_data[position].getDownPercentage()));
		mViewHolder.noOfDown.setLayoutParams(params2);
		// The counts are shown exactly as the record holds them, with no number formatting.
		mViewHolder.noOfUp.setText(m_data[position].getNoOfUp());
		mViewHolder.noOfUnchange.setText(m_data[position].getNoOfUnchange());
		mViewHolder.noOfDown.setText(m_data[position].getNoOfDown());
		// Label cells get fixed text on every bind, and the value cell beside each label gets the
		// record's string unchanged.
		mViewHolder.diffChange.setText("變幅");
		mViewHolder.diffChangeVaule.setText(m_data[position].getDiffChange());
		mViewHolder.sectorTurnoverRatio.setText("佔大\u5dff比重");
		mViewHolder.sectorTurnoverRatioVaule.setText(m_data[position].getSectorTurnoverRatio());
		mViewHolder.previousChange.setText("前變幅");
		mViewHolder.previousChangeVaule.setText(m_data[position].getPreviousChange());
		mViewHolder.averageTurnover.setText("平均5日成交額");
		mViewHolder.averageTurnoverVaule.setText(m_data[position].getAverageTurnover());
		mViewHolder.sectorTurnover.setText("成交額");
		mViewHolder.sectorTurnoverVaule.setText(m_data[position].getSectorTurnover());
		mViewHolder.averagePE.setText("平均\u5dff盈率");
		mViewHolder.averagePEVaule.setText(m_data[position].getAveragePE());
		mViewHolder.activeSecurity.setText("最活躍股份");
		// Only the first active security is shown, so each record needs an activeSecurity array
		// with at least one element. Its turnover is wrapped in parentheses, so "1.2B" is shown as
		// "(1.2B)".
		mViewHolder.activeSecurityName.setText(m_data[position].getActiveSecurity()[0].getName());
		mViewHolder.activeSecurityTurnover.setText("("+m_data[position].getActiveSecurity()[0].getTurnover()+")");
		return rowView;
	}
	/**
	 * Holds one row's child views. It is attached as the row's tag so that getView can refill a
	 * recycled row without searching its view tree again.
	 */
	static class ViewHolder {
		public TextView sectorsTitle;
		public LinearLayout noOfChange;
		public TextView noOfUp;
		public TextView noOfUnchange;
		public TextView noOfDown;
		public TextView diffChange;
		public TextView diffChangeVaule;
		public TextView sectorTurnoverRatio;
		public TextView sectorTurnoverRatioVaule;
		public TextView previousChange;
		public TextView previousChangeVaule;
		public TextView averageTurnover;
		public TextView averageTurnoverVaule;
		public TextView sectorTurnover;
		public TextView sectorTurnoverVaule;
		public TextView averagePE;
		public TextView averagePEVaule;
		public TextView activeSecurity;
		public TextView activeSecurityName;
		public TextView activeSecurityTurnover;
		public ImageView arrow_right;
    }
}
