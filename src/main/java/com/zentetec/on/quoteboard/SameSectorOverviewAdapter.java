/*
 * Binds a list of map rows to an Android list as two kinds of sector row: a summary row and rows
 * of related stocks. Each map's "rowtype" entry is matched in getItemViewType to a
 * ListViewRowType, whose ordinal is the view type. getView uses that type to inflate or reuse the
 * matching layout, caches its child views in a SectorViewHolder stored as the view's tag, and
 * fills them from the SectorOverview under "info" or the SectorRelatedStockSecurity under
 * "content". The related-stock row whose code matches the stock code given to the constructor is
 * drawn with a selected border.
 */
package com.zentetec.on.quoteboard;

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
import com.zentetec.on.quoteboard.gson.SectorOverview;
import com.zentetec.on.quoteboard.gson.SectorOverviewActiveSecurity;
import com.zentetec.on.quoteboard.gson.SectorRelatedStockSecurity;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SameSectorOverviewAdapter extends BaseAdapter {

    /************************************************************
     *******************  Global Variable  ********************
     ************************************************************/
    public globalApp globalPub = null;


    /************************************************************
     *******************  Member Variable  *******************
     ************************************************************/

    private Activity mActivity;
    /**
     * Obtained from the activity's system service in the constructor and used for every row
     * inflation in getView.
     */
    private LayoutInflater mInflater;
    /**
     * Row list shared with the caller: each map carries a "rowtype" string plus either an "info"
     * or a "content" value, depending on that type.
     */
    private ArrayList<HashMap<String, Object>> mData;
    private List<SectorRelatedStockSecurity> mSecurity;
    /**
     * Code of the stock being viewed. getView compares it case-insensitively with each related
     * stock's code to choose the highlighted row.
     */
    private String mStockCode;
    private String mSectorName;
    private SectorOverview mSectorOverview;

    /************************************************************
     *******************     Constructor    ********************
     ************************************************************/

    public SameSectorOverviewAdapter(Activity activity, ArrayList<HashMap<String, Object>> data, String stockCode, String sectorName) {
        // The activity must be non-null, because the inflater and the application object are both
        // taken from it here.
        mActivity = activity;
        mData = data;
        mStockCode = stockCode;
        mSectorName = sectorName;

        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assumes the activity's Application subclass is globalApp; any other Application makes
        // this cast throw ClassCastException.
        globalPub = (globalApp) mActivity.getApplication();
    }

    @Override
    public int getCount() {
        // A null row list counts as empty, so the list shows no rows instead of failing.
        int count = 0;
        if(mData != null)
            count = mData.size();
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Row position doubles as the id, so ids are stable only while the row list is not reordered.
     */
    public long getItemId(int position) {
        return position;
    }


    public static class ListRowViewHolder {
        public class Info{
            public TextView mClearanceTitle;
        }

        public class RelatedStock{
            public TextView mWinners;
            public TextView mDividend;
            public TextView mPoolTitle;
        }

        public Info mInfo;
        public RelatedStock mRelatedStock;
    }

    public static final String ROWTYPE = "rowtype";

    /**
     * The ordinal of each constant is the view type the list uses to recycle rows, so adding or
     * reordering constants changes type numbers and the range given by getViewTypeCount.
     */
    public static enum ListViewRowType {
        DEFAULT("default"),
        INFO("info"),
        RELATED_STOCK("relatedStock");

        private final String text;
        /**
         * Holds the lower-case tag that is compared, ignoring case, with a row's "rowtype" value.
         */
        ListViewRowType(String _text) {
            text = _text;
        }
        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of enum constants (three), so every ordinal from getItemViewType falls
        // in 0..count-1, the range the list requires for view types.
        int count = ListViewRowType.values().length;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int result = ListViewRowType.DEFAULT.ordinal();

        // With no data there is no row to read, so DEFAULT is returned without touching the list.
        if( mData == null || mData.isEmpty()) {
            return result;
        }

        // A missing "rowtype" key or an unknown value both fall back to DEFAULT; for example
        // "Info" maps to INFO because the match ignores case, while "header" becomes DEFAULT.
        if( mData.get(position).containsKey(ROWTYPE) ) {
            // Calls toString on the stored value, so a "rowtype" key mapped to null would throw
            // NullPointerException here.
            if( mData.get( position ).get(ROWTYPE).toString().equalsIgnoreCase(ListViewRowType.INFO.toString()) ) {
                result = ListViewRowType.INFO.ordinal();
            } else if( mData.get( position ).get(ROWTYPE).toString().equalsIgnoreCase(ListViewRowType.RELATED_STOCK.toString()) ) {
                result = ListViewRowType.RELATED_STOCK.ordinal();
            } else {
                result = ListViewRowType.DEFAULT.ordinal();
            }
        } else {
            result = ListViewRowType.DEFAULT.ordinal();
        }
        return result;
    }


    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View v = convertView;
        int type = getItemViewType( position );
        // The ordinal returned by getItemViewType is turned back into its enum constant so the
        // switch can branch on the row kind.
        ListViewRowType viewType = ListViewRowType.values()[type];

        switch( viewType ) {

            case INFO: {
                HashMap<String, Object> dataObj = mData.get(position);
                if( dataObj != null ){
                    SectorOverview sectorOverview = (SectorOverview) dataObj.get("info");

                    // A recycled convertView has the same view type as this row, because the list
                    // groups recycled views by getItemViewType, so it already has the info layout.
                    if(convertView == null){
                        v = mInflater.inflate(R.layout.listrow_stocksector_info, null);
                    }

                    // Reuses child-view lookups cached on a recycled view; the holder is created
                    // and filled only once, the first time a view is bound.
                    SectorViewHolder holder = (SectorViewHolder) v.getTag();
                    if (holder == null) {
                        holder = new SectorViewHolder();

                        holder.tv_diffchange_title = (TextView) v.findViewById(R.id.tv_diffchange_title);
                        holder.tv_sectionturnoverratio_title = (TextView) v.findViewById(R.id.tv_sectionturnoverratio_title);
                        holder.tv_previouschange_title = (TextView) v.findViewById(R.id.tv_previouschange_title);
                        holder.tv_averageturnover_title = (TextView) v.findViewById(R.id.tv_averageturnover_title);
                        holder.tv_sectorturnover_title = (TextView) v.findViewById(R.id.tv_sectorturnover_title);
                        holder.tv_averagePE_title = (TextView) v.findViewById(R.id.tv_averagePE_title);
                        holder.tv_activesecurity_title = (TextView) v.findViewById(R.id.tv_activesecurity_title);

                        holder.tv_sector = (TextView) v.findViewById(R.id.tv_sector);
                        holder.ll_upunchangedown = (LinearLayout) v.findViewById(R.id.ll_upunchangedown);
                        holder.tv_up = (TextView) v.findViewById(R.id.tv_up);
                        holder.tv_unchanage = (TextView) v.findViewById(R.id.tv_unchanage);
                        holder.tv_down = (TextView) v.findViewById(R.id.tv_down);

                        holder.tv_diffchange_value = (TextView) v.findViewById(R.id.tv_diffchange_value);
                        holder.tv_sectionturnoverratio_value = (TextView) v.findViewById(R.id.tv_sectionturnoverratio_value);
                        holder.tv_previouschange_value = (TextView) v.findViewById(R.id.tv_previouschange_value);
                        holder.tv_averageturnover_value = (TextView) v.findViewById(R.id.tv_averageturnover_value);
                        holder.tv_sectorturnover_value = (TextView) v.findViewById(R.id.tv_sectorturnover_value);
                        holder.tv_averagePE_value = (TextView) v.findViewById(R.id.tv_averagePE_value);
                        holder.tv_activesecurity_value = (TextView) v.findViewById(R.id.tv_activesecurity_value);

                    }

                    holder.position = position;
                    // The tag is stored again on every bind so a newly inflated view keeps its
                    // holder for later recycling.
                    v.setTag(holder);

                    // With no SectorOverview under "info", the inflated or recycled view is
                    // returned without setting any text.
                    if( sectorOverview != null ){
                        holder.tv_diffchange_title.setText( cBasicUqil.TranlateCn("變幅") );
                        holder.tv_sectionturnoverratio_title.setText( cBasicUqil.TranlateCn("佔大市比重") );
                        holder.tv_previouschange_title.setText( cBasicUqil.TranlateCn("前變幅") );
                        holder.tv_averageturnover_title.setText( cBasicUqil.TranlateCn("平均5日成交額") );
                        holder.tv_sectorturnover_title.setText( cBasicUqil.TranlateCn("成交額") );
                        holder.tv_averagePE_title.setText( cBasicUqil.TranlateCn("平均市盈率") );
                        holder.tv_activesecurity_title.setText( cBasicUqil.TranlateCn("最活躍股份") );

                        if( sectorOverview.getSectorName() != null && sectorOverview.getSectorName().length() > 0 ){
                            holder.tv_sector.setText( sectorOverview.getSectorName() );
                        }

                        String up = sectorOverview.getUpPercentage();
                        String unchange = sectorOverview.getUnchangePercentage();
                        String down = sectorOverview.getDownPercentage();

                        // A width of 0 with a weight makes each bar take a share of the parent's
                        // width in proportion to its weight; for example, weights of 3, 1 and 1
                        // give the up bar three fifths and the other two bars one fifth each.
                        LinearLayout.LayoutParams paramsup = new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                globalCommonFunction.handleSectorStatusWeight(up));
                        holder.tv_up.setLayoutParams(paramsup);

                        LinearLayout.LayoutParams paramsunchange = new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                globalCommonFunction.handleSectorStatusWeight(unchange));
                        holder.tv_unchanage.setLayoutParams(paramsunchange);

                        LinearLayout.LayoutParams paramsdown = new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                globalCommonFunction.handleSectorStatusWeight(down));
                        holder.tv_down.setLayoutParams(paramsdown);

                        holder.tv_up.setText( sectorOverview.getNoOfUp() );
                        holder.tv_up.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));

                        holder.tv_unchanage.setText( sectorOverview.getNoOfUnchange() );

                        holder.tv_down.setText( sectorOverview.getNoOfDown() );
                        holder.tv_down.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));


                        // The converted percentage is formatted unconditionally with "%" appended;
                        // its colour below is set only when the raw value is non-empty.
                        holder.tv_diffchange_value.setText( new StringBuilder(String.valueOf(globalCommonFunction.getPencentageValue(sectorOverview.getDiffChange()))).append("%").toString()  );
                        if( sectorOverview.getDiffChange() != null && sectorOverview.getDiffChange().length() > 0 ){
                            // A value containing a minus sign, such as "-1.2", is coloured red;
                            // any other non-empty value, including "0", is coloured green.
                            if( sectorOverview.getDiffChange().contains("-") ){
                                holder.tv_diffchange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
                            }else{
                                holder.tv_diffchange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
                            }
                        }

                        holder.tv_sectionturnoverratio_value.setText( new StringBuilder(String.valueOf(sectorOverview.getSectorTurnoverRatio())).append("%").toString() );
                        holder.tv_previouschange_value.setText( new StringBuilder(String.valueOf(globalCommonFunction.getPencentageValue(sectorOverview.getPreviousChange()))).append("%").toString() );
                        if( sectorOverview.getPreviousChange() != null && sectorOverview.getPreviousChange().length() > 0 ){
                            if( sectorOverview.getPreviousChange().contains("-") ){
                                holder.tv_previouschange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
                            }else{
                                holder.tv_previouschange_value.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
                            }
                        }

                        String stockPriceValue = globalCommonFunction.formatStockPriceValue(sectorOverview.getAverageTurnover(),2,"元");
                        holder.tv_averageturnover_value.setText(stockPriceValue);

                        String sectorTurnover = sectorOverview.getSectorTurnover();
                        // An empty or missing turnover leaves whatever text the view already
                        // holds.
                        if( sectorTurnover != null && sectorTurnover.length() > 0 ){
                            String stockPriceValue2 = globalCommonFunction.formatStockPriceValue(sectorTurnover,2,"元");
                            holder.tv_sectorturnover_value.setText(stockPriceValue2);
                        }

                        holder.tv_averagePE_value.setText(new StringBuilder(String.valueOf(sectorOverview.getAveragePE())).append( cBasicUqil.TranlateCn("倍")).toString());

                        // Cleared first so a recycled view never keeps a previous sector's active
                        // security when this sector has none, or has no name or turnover.
                        holder.tv_activesecurity_value.setText("");
                        List<SectorOverviewActiveSecurity> sectorOverviewActiveSecurityList = sectorOverview.getActiveSecurity();
                        if( sectorOverviewActiveSecurityList != null && !sectorOverviewActiveSecurityList.isEmpty() ){
                            // Only the first entry of the active-security list is shown.
                            SectorOverviewActiveSecurity sectorOverviewActiveSecurity = sectorOverviewActiveSecurityList.get(0);
                            if( sectorOverviewActiveSecurity != null ){
                                String name = sectorOverviewActiveSecurity.getName();
                                String turnover = sectorOverviewActiveSecurity.getTurnover();
                                if( name != null && name.length() > 0 && turnover != null && turnover.length() > 0 ){
                                    // Builds text such as "Name (formatted turnover)", with the
                                    // turnover passed through the same price formatter as the
                                    // other amounts.
                                    String activesecurity = new StringBuilder(name).append(" (").append(
                                            globalCommonFunction.formatStockPriceValue(turnover, 2, "元")).append(")").toString();
                                    holder.tv_activesecurity_value.setText(activesecurity);
                                }
                            }
                        }
                    }

                }

                break;
            }

            case RELATED_STOCK: {
                HashMap<String, Object> dataObj = mData.get(position);
                if( dataObj != null ){
					/*  get data to show */
                    SectorRelatedStockSecurity content = (SectorRelatedStockSecurity) dataObj.get("content");

                    // As in the info case, a recycled view here always has the related-stock
                    // layout, because it comes from this row's view type.
                    if (convertView == null) {
                        v = mInflater.inflate(R.layout.listrow_stocksector_relatedstock, null);
                    }

                    SectorViewHolder holder = (SectorViewHolder) v.getTag();
                    if (holder == null) {
                        holder = new SectorViewHolder();

                        holder.tableLayout = (TableLayout) v.findViewById(R.id.tableLayout);
                        holder.stockCodeText = (TextView) v.findViewById(R.id.stockCode);
                        holder.stockChNameText = (TextView) v.findViewById(R.id.stockChName);
                        holder.stockPriceText = (TextView) v.findViewById(R.id.stockPrice);
                        holder.stockPriceChangeText = (TextView) v.findViewById(R.id.stockPriceChange);
                        holder.stockPCTPriceChangeText = (TextView) v.findViewById(R.id.stockPCTPriceChange);
                        holder.stockPriceStatusRL = (RelativeLayout) v.findViewById(R.id.stockStatusMark);
                        holder.bnppImageView = (ImageView) v.findViewById(R.id.bnpp_bg);
                    }

                    // The unselected border and zero padding are reset on every bind so a recycled
                    // view that was highlighted does not stay highlighted; the highlight is
                    // applied again below only for the matching code.
                    holder.tableLayout.setBackgroundResource(R.drawable.border_edge_unselected);
                    holder.tableLayout.setPadding(0, 0, 0, 0);

                    holder.position = position;
                    v.setTag(holder);

                    // The "content" value is assumed to be non-null and to return a non-null name
                    // and price; any of these being null throws NullPointerException here or
                    // below.
                    String stockCode = content.getNo();
                    String stockChName = content.getName();
                    // "\r\n" is removed first so a Windows line break goes in one step, then any
                    // lone "\r" or "\n", leaving the name on a single line.
                    stockChName = stockChName.replaceAll("\r\n", "");
                    stockChName = stockChName.replaceAll("\r", "");
                    stockChName = stockChName.replaceAll("\n", "");
                    String strStockPriceChange = content.getChange();

                    holder.stockCodeText.setText(stockCode);
                    holder.stockChNameText.setText(stockChName);

                    String stockPrice = content.getNp();
                    // An empty price is shown as "-" in place of blank text.
                    if( stockPrice.equalsIgnoreCase("") ){
                        holder.stockPriceText.setText("-");
                    }else{
                        holder.stockPriceText.setText(stockPrice);
                    }
                    holder.stockPriceChangeText.setText(strStockPriceChange);

                    String strStockPCTPriceChange = globalCommonFunction.formatPercentageValue(content.getChangePercentage(), 2);
                    // A formatted percentage "x" is shown as "(x)"; a null or empty result clears
                    // the field so recycled text does not remain.
                    if ( strStockPCTPriceChange != null && !strStockPCTPriceChange.equalsIgnoreCase("") ) {
                        holder.stockPCTPriceChangeText.setText(new StringBuilder("(").append(strStockPCTPriceChange).append(")").toString());
                    } else {
                        holder.stockPCTPriceChangeText.setText("");
                    }

                    // The test is ">= 0", so a zero change shows the rise colour and icon; only a
                    // negative change shows red and the drop icon.
                    if (globalCommonFunction._strToFloat(strStockPriceChange) >= 0){
                        holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
                        holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise));
                    } else {
                        holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
                        holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop));
                    }


                    // highlight the row of the currently viewed stock
                    if( mStockCode != null && mStockCode.equalsIgnoreCase(stockCode) ){
                        // The selected border with 6-pixel padding marks the stock passed to the
                        // constructor.
                        holder.tableLayout.setBackgroundResource(R.drawable.border_edge_selected);
                        holder.tableLayout.setPadding(6, 6, 6, 6);
                    }

                }


                break;
            }

        }

        // Returns the bound view; for a DEFAULT row this is convertView unchanged.
        return v;

    }


}
