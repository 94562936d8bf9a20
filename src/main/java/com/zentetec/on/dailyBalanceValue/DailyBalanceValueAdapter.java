/*
 * Shows one list row per daily balance record. The records come from the DailyBalanceValue array
 * stored under "info" in the first map of the data list. For each row, getView reformats the
 * record date and picks one of four balance, percentage and flag field triples, chosen by the sort
 * type given at construction. Recycled rows keep their TextViews in a DailyBalanceValueViewHolder
 * stored as the view tag. Values that are null or the literal text "null" are shown as empty.
 */
package com.zentetec.on.dailyBalanceValue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.dailyBalanceValue.gson.DailyBalanceValue;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DailyBalanceValueAdapter extends BaseAdapter
{
    private Activity mActivity = null;
    public globalApp globalPub = null;
    /**
     * One record per row; stays null when the data list is empty or its first map is null, which
     * makes getCount return 0.
     */
    private DailyBalanceValue[] sectorOverviewList = null;

    private LayoutInflater mInflater = null;
    private String mSortType = null;

    /**
     * Only index 0 of data is read and later maps are ignored; its "info" value must be a
     * DailyBalanceValue[] or null, or the cast throws ClassCastException. act's Application must
     * be a globalApp.
     */
    public DailyBalanceValueAdapter(Activity act, ArrayList<HashMap<String,Object>> data, String sortType)
    {
        mActivity = act;
        if (data != null && data.size() > 0 && data.get(0) != null) {
            sectorOverviewList = (DailyBalanceValue[]) data.get(0).get("info");
        }
        else {
            sectorOverviewList = null;
        }
        mSortType = sortType;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        globalPub = (globalApp) mActivity.getApplication();
    }

    @Override
    public int getCount()
    {
        // ListView asks getView only for positions below this count, so a null array means getView
        // is not reached with a row to fill.
        return ((sectorOverviewList == null) ? 0 : sectorOverviewList.length);
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Rows have no own key, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no record array the incoming convertView is handed back unchanged.
        if ( sectorOverviewList != null ){
            DailyBalanceValue dailyBalanceValue = sectorOverviewList[position];

            if (convertView == null) {
                // Inflated with a null parent, so the item root's layout_* attributes are not
                // applied against the ListView.
                convertView = mInflater.inflate(R.layout.daily_balance_value_list_item, null);
            }

            // A freshly inflated view has no tag and gets a new holder; a recycled view brings
            // back the holder built for it earlier.
            DailyBalanceValueViewHolder _holder = (DailyBalanceValueViewHolder) convertView.getTag();

            if (_holder == null) {
                _holder = new DailyBalanceValueViewHolder();
                _holder.date = (TextView) convertView.findViewById(R.id.date);
                _holder.daily_balance = (TextView) convertView.findViewById(R.id.daily_balance);
                _holder.dqbPercentage = (TextView) convertView.findViewById(R.id.dqbPercentage);
                _holder.c_io_flag = (TextView) convertView.findViewById(R.id.c_io_flag);
            }
            // Updated on every bind because a recycled view may last have shown a different row.
            _holder.position = position;
            convertView.setTag(_holder);

            if ( dailyBalanceValue != null ){

                String finalRecordDate = "";
                String recordDate = "";
                // The server can send the word "null" as text; both cases show as no date.
                if ( dailyBalanceValue.getRecordDate() == null || dailyBalanceValue.getRecordDate().equalsIgnoreCase("null") ){
                    recordDate = "";
                } else{
                    recordDate = dailyBalanceValue.getRecordDate();
                }

                // Turns yyyy-MM-dd into yyyy/MM/dd. parse reads only from the start of the text,
                // so trailing text after the date is dropped. Text that fails to parse is logged
                // and finalRecordDate stays empty.
                if ( !recordDate.isEmpty() ){
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try{
                        Date date = formatter.parse(recordDate);
                        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");   // output format
                        finalRecordDate = df.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Fallback: when parsing failed or there was no date, the raw text (possibly
                // empty) is shown.
                if ( finalRecordDate.isEmpty() ){
                    finalRecordDate = recordDate;
                }

                String daily_balance = "";
                String dqbPercentage = "";
                String cIoFlag = "";

                _holder.date.setText(finalRecordDate);

                // Matching is case-insensitive; a null or unrecognised sort type leaves all three
                // values empty, so such rows show only the date.
                if ( mSortType != null && mSortType.equalsIgnoreCase("hk_stock_sh") ) {
                    daily_balance = dailyBalanceValue.getShdqb();
                    dqbPercentage = dailyBalanceValue.getShdqbPercentage();
                    cIoFlag = dailyBalanceValue.getShCIOFlag();
                } else if ( mSortType != null && mSortType.equalsIgnoreCase("hk_stock_sz") ) {
                    daily_balance = dailyBalanceValue.getSzdqb();
                    dqbPercentage = dailyBalanceValue.getSzdqbPercentage();
                    cIoFlag = dailyBalanceValue.getSzCIOFlag();
                } else if ( mSortType != null && mSortType.equalsIgnoreCase("sh_stock") ) {
                    daily_balance = dailyBalanceValue.getCscshq();
                    dqbPercentage = dailyBalanceValue.getCscshqPercentage();
                    cIoFlag = dailyBalanceValue.getCscshCIOFlag();
                } else if ( mSortType != null && mSortType.equalsIgnoreCase("sz_stock") ) {
                    daily_balance = dailyBalanceValue.getCscszq();
                    dqbPercentage = dailyBalanceValue.getCscszqPercentage();
                    cIoFlag = dailyBalanceValue.getCscszCIOFlag();
                }

                // Getters may return null, and null must not reach setText or the colour helper.
                if ( daily_balance == null || daily_balance.equalsIgnoreCase("null") ){
                    daily_balance = "";
                }

                if ( dqbPercentage == null || dqbPercentage.equalsIgnoreCase("null") ){
                    dqbPercentage = "";
                }

                if ( cIoFlag == null || cIoFlag.equalsIgnoreCase("null") ){
                    cIoFlag = "";
                }

                // Balance and flag text pass through cBasicUqil.TranlateCn; the percentage is
                // shown as received.
                _holder.daily_balance.setText(cBasicUqil.TranlateCn(daily_balance));
                _holder.dqbPercentage.setText(dqbPercentage);
                _holder.c_io_flag.setText(cBasicUqil.TranlateCn(cIoFlag));

                // The colour helper gets the same text that is displayed, so empty values are
                // coloured from the empty string.
                globalCommonFunction.setSignTextColor(mActivity, _holder.dqbPercentage, dqbPercentage);
                globalCommonFunction.setSignTextColor(mActivity, _holder.c_io_flag, cIoFlag);
            }
           }
        return convertView;
    }

    public static class ListRowViewHolder
    {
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
}
