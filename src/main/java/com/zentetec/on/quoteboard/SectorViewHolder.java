/*
 * Plain holder of public widget references and a few tags for one list row, with no methods.
 * Whoever creates it assigns the fields it needs, and any widget field left unassigned stays null.
 */
package com.zentetec.on.quoteboard;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class SectorViewHolder 
{
	public ImageButton deleteButton;
	
	public ImageView iv_arrow_right;
	
	public TextView stockChNameText;

	public TextView stockCodeText;

	public TextView stockPCTPriceChangeText;

	public TextView stockPriceChangeText;

	public TextView stockPriceText;
	
	public TextView stockTurnover;

	public LinearLayout stockPriceStatusLL;

	public RelativeLayout stockPriceStatusRL;
	
	public RelativeLayout layoutRootTS;
	
	public RelativeLayout layoutRootTC;
	
	public RelativeLayout layoutRootGreen;
	
	public RelativeLayout layoutRootRed;
	
	public RelativeLayout layoutRootRL;
	
	public LinearLayout layoutRootLL;
	
	/**
	 * Three on/off pairs of layouts (Muteon/Muteoff, Pushon/Pushoff, Refron/Refroff). The class
	 * itself keeps no link between the two layouts of a pair.
	 */
	public RelativeLayout layoutRootMuteon;
	
	public RelativeLayout layoutRootPushon;
	
	public RelativeLayout layoutRootRefron;
	
	
	public RelativeLayout layoutRootMuteoff;
	
	public RelativeLayout layoutRootPushoff;
	
	public RelativeLayout layoutRootRefroff;
	
	/**
	 * 板块的基本信息
	 */
	public TextView tv_diffchange_value,tv_previouschange_value,
	tv_averageturnover_value,tv_activesecurity_value,tv_sectorturnover_value,
	tv_averagePE_value,tv_sectionturnoverratio_value,tv_diffchange_title,tv_previouschange_title,
	tv_averageturnover_title,tv_activesecurity_title,tv_sectorturnover_title,tv_averagePE_title,tv_sectionturnoverratio_title;

	
	/**
	 * 板块的 上涨 持平 和下跌 表格
	 */
	public TextView tv_up,tv_unchanage,tv_down;
	
	public TextView tv_sector;
	
	public LinearLayout ll_upunchangedown;
	
	public RelativeLayout  rl_content;

	/**
	 * Both tags start at -1, which lies outside the range of list positions, so it marks a holder
	 * whose position has not been assigned.
	 */
	public int position=-1;
	public int datatype=-1;
	
	public FrameLayout m_Separator;
	public TableLayout  tableLayout;
	public LinearLayout stockADLL;
	public TextView stockADText1;
	public TextView stockADText2;
	

	
	public ImageView videoThumbnailImageView;
	public ImageView imageView;
	public TextView stockTurnoverText;
	public TextView stockPriceLowText;
	public TextView stockPriceHighText;
	public TextView orderIndexText;
		
	public CheckBox checkBox;
	public TextView videoTitleText;
	public TextView newsTitleText;
	public TextView newsTimeText;
	public TextView videoTimeText;
	public LinearLayout adLinearLayout;
	public RelativeLayout adRelativeLayout;
	/**
	 * Set explicitly to null and false, which are the same values Java gives these fields by
	 * default.
	 */
	public RelativeLayout m_ArrowImage = null;
	public boolean isImage = false;
	public TextView titleText;
	public TextView titleDescText;
	public ImageView bnppImageView;
	
		public Button btn_sector_news;

	public LinearLayout m_AdLayout;
}
