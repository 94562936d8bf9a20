package com.zentetec.on.dailyBalanceValue;

import android.widget.TextView;

public class DailyBalanceValueViewHolder {
    /**
     * Stays -1 until getView binds the holder to a row.
     */
    public int position = -1;

    public TextView date;   //記錄日期 : recordDate
    public TextView daily_balance;    //結餘 : xxxq
    public TextView dqbPercentage;     //變化  : xxxqPercentage
    public TextView c_io_flag;     //CIO : cscshCIOFlag
}
