/*
 * Holds references to a list row's child views so an adapter can keep them in the row's tag and
 * refill them when the row is recycled. It has no behaviour of its own, and any field an adapter
 * leaves unset stays null. C52HighLowListAdapter assigns nine of these fields on every getView
 * call.
 */
package com.zentetec.UI.ext;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetec.on.general.AnimationImageView;

public class CMyViewHolder {
    /**
     * position and datatype start at -1 rather than Java's default of 0.
     */
    public int position = -1;
    public int datatype = -1;
    public RelativeLayout layoutRoot;
    public RelativeLayout layoutRootTC;
    public RelativeLayout layoutRootRL;
    public RelativeLayout layoutRootMuteon;
    public RelativeLayout layoutRootMuteoff;
    public RelativeLayout layoutRootRed;
    public RelativeLayout layoutRootGreen;
    public RelativeLayout layoutRootRefron;
    public RelativeLayout layoutRootRefroff;
    public RelativeLayout layoutRootPushon;
    public RelativeLayout layoutRootPushoff;
    public LinearLayout layoutRootLL;
    public RelativeLayout layoutRootTS;
    public LinearLayout stockADLL;
    public CheckBox checkBox;
    public ImageButton deleteButton;
    public TextView titleText;
    public TextView titleDescText;
    public TextView stockCodeText;
    public TextView stockTurnoverText;
    public TextView a_stock_name;
    public TextView a_stock_code;
    public TextView h_stock_name;
    public TextView h_stock_code;
    public TextView rmb;
    public TextView rmb_value;
    public TextView hkd;
    public TextView hkd_value;
    public TextView percentage;
    public TextView percentage_value;
    public ImageView stockLockImage;
    public ImageView imageView;
    public AnimationImageView newImage;
    public TextView newsTitleText;
    public TextView newsTimeText;

    public TextView stockChNameText;
    public TextView stockPriceText;
    public TextView stockPriceChangeText;
    public TextView stockPCTPriceChangeText;
    /**
     * The adapter gives this mark a raise or drop background for price figures and sets it to GONE
     * for volume, turnover and high or low figures.
     */
    public RelativeLayout stockPriceStatusRL;
    public LinearLayout stockPriceStatusLL;
    /**
     * Holds the low-high range text; the adapter hides it with GONE unless dataType 0 or 5 asks
     * for the day or 52-week range.
     */
    public TextView stockPriceHighLow;

    public TextView stockPriceHighText;
    public TextView stockPriceLowText;
    public TextView stockADText1;
    public TextView stockADText2;
    public LinearLayout m_AdLayout;
    public FrameLayout m_Separator;
    public RelativeLayout m_ArrowImage = null;
    public boolean isImage = false;
    public ImageView videoThumbnailImageView;
    public TextView videoTimeText;
    public TextView videoTitleText;

    /**
     * Caption for the range line, shown and hidden together with stockPriceHighLow.
     */
    public TextView stockPriceLabel;
    public TextView stock_name;
    public ImageView bnppImageView;
    public TextView orderIndexText;

    /**
     * Badge used only for list types 28 and 29, made visible when the price reaches the 52-week
     * high or low and left INVISIBLE otherwise.
     */
    public TextView txtHighLowLabel;
}
