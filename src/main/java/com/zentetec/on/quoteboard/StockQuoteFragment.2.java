package com.zentetec.on.quoteboard;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zentetec.on.R;
import com.zentetec.on.UI.cStockInfoDetailsSH;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import m18pool.m18Pool;

/**
 * Quote board for a single instrument. _initTextValue fills one of four layouts chosen by
 * mSubActivity: the SCEI box from _infoItem, the HSI box from m_LiveFeed and m_DailyFeed, and the
 * SH/SZ and default views from _stockInfoDetail.
 */
public class StockQuoteFragment extends BaseFragment {
	private View mView;
	/**
	 * Static, so every instance follows the sub-activity value last assigned.
	 */
	private static String mSubActivity = "";
	protected String _stockCode;
	protected String _stockChName;
	protected String _stockPrice;
	protected String _stockPCTPriceChange;
    protected String _stockPriceChange;
	protected String _updatetime;
	protected String _updatetimeO;
	protected String _stockHeldAmount;
	protected String _stockAverageInPrice;
	protected String _eps;
	protected String _dividend;
	protected globalApp globalPub;
	/**
	 * Only index 0 of each feed is read, and only in the HSI view, so each list needs at least one
	 * entry there.
	 */
	public ArrayList<HashMap<String , String>> m_LiveFeed;
	public ArrayList<HashMap<String , String>> m_DailyFeed;
	private TextView _txtTimeDelay;
	private Activity mActivity;
	public ImageView ahStock;
	HashMap<String, Object> _infoItem;
	protected HashMap<String, Object> _stockInfoDetail = null;
	protected int _dataType = 1; // 1=view , 2=view portfolio
	protected TextView m_MthHighestText = null;
	protected TextView m_MthLowestText = null;
	
	boolean _isTodayStop = false;
	/**
	 * An empty string hides the ADR row; any other value is shown.
	 */
	public String _adrprice ="";
	/**
	 * Its "type" entry picks the extra display (1, 2 or 3). Other numbers add nothing, and a
	 * non-numeric type throws.
	 */
	public HashMap<String, Object> m_StockMoreData = null;


    protected TextView stockCodeText;
    protected TextView stockChNameText;
    protected TextView stockPriceText;
    protected TextView stockPriceHighText;
    protected TextView stockPriceLowText;
    protected TextView stockPriceOpenText;
    protected TextView stockPriceExText;
    protected TextView stockPriceChangeText;
    protected TextView stockVolumeText;
    protected TextView stockTurnoverText;
    protected TextView stock52WHighText;
    protected TextView stock52WLowText;
    protected TextView stockPEText;
    protected TextView stockIRText;
    protected TextView stockHeldAmountText;
    protected TextView stockAverageInPriceText;
    protected TextView stockIncomeText;
    protected TextView stockNumberPerHandText;
    protected TextView stockBaseAmountText;
    protected TextView stockMAText;
    protected TextView stockRSIText;
    protected TextView stockCurrCodeText;
    protected TextView stockLastUpdateText;
	
	/**
	 * Fills the views for the current sub-activity. It needs mView, mActivity and the TextView
	 * fields already set. It also writes _stockPrice, the change and update-time fields and
	 * _stockChName, so those reflect the last call.
	 */
	protected void _initTextValue() {        
		if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)) {
			LinearLayout centerInfoLayout = (LinearLayout)mView.findViewById(R.id.centeInfo);
			centerInfoLayout.setVisibility(View.GONE);
			RelativeLayout infoBoxLayout = (RelativeLayout)mView.findViewById(R.id.infobox);  
			infoBoxLayout.setVisibility(View.GONE);
			RelativeLayout mapLayout = (RelativeLayout)mView.findViewById(R.id.map);
			mapLayout.setVisibility(View.GONE);
			LinearLayout upDownStatusLayout = (LinearLayout)mView.findViewById(R.id.upDownStatusLayoutParent);
			upDownStatusLayout.setVisibility(View.GONE);
			RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
			ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
			// _infoItem must be non-null and hold these keys for the SCEI view.
			Float changeValue = Float.parseFloat(_infoItem.get("stockPriceChange").toString());
			if (changeValue >= 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
			} else if (changeValue < 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
			} else {
				stockPriceText.setTextColor(Color.rgb(38, 38, 38));
				stopstock.setVisibility(View.VISIBLE);
			}            
			m18Pool.SafySetTextViewdot(stockPriceText, _infoItem, "stockPrice");                        
			stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("stockPriceHigh").toString(), 2));                        
			stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("stockPriceLow").toString(), 2));                        
			stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("open").toString(), 2));
			stockPriceExText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("pexit").toString(), 2));
			String signText = "";
			// The sign comes from the percentage, while the '-' is stripped from the amount. So a
			// change of "-0.25" with a percentage of "-1.5" shows 0.25 followed by a bracketed
			// -1.5%.
			if (!_infoItem.get("stockPCTPriceChange").toString().contains("-")){
				signText = "+";
			}
			stockPriceChangeText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("stockPriceChange").toString().replace("-", ""), 2)+ "  "+ "("+signText+ globalCommonFunction._fixStrNumDot(_infoItem.get("stockPCTPriceChange").toString(), 2)+ "%)");
			TextView lastUpdateText = (TextView)mView.findViewById(R.id.lastupdate);
			lastUpdateText.setText(cBasicUqil.TranlateCn("\u6700\u5f8c\u66f4\u65b0 : "+_infoItem.get("date").toString()));

			TextView tempText = (TextView)mView.findViewById(R.id.tempId00E1);
			tempText.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
			
			TextView openMarketText = (TextView)mView.findViewById(R.id.openmarketv);
			if(openMarketText!=null){
				openMarketText.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
			}
			TextView beforeOpenMarketText = (TextView)mView.findViewById(R.id.beforeopenmarketv);
			if(beforeOpenMarketText!=null){
				beforeOpenMarketText.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
			}
			TextView numberPerHandText = (TextView)mView.findViewById(R.id.stockNumberPerHand);			
			// Pattern gives groups of three and at most three fraction digits with no trailing
			// zeros, e.g. 1234567.891234 becomes "1,234,567.891" and 3.0 becomes "3".
			DecimalFormat format = new DecimalFormat("##,###,###,###,###.###");
			double newValueTemp = globalCommonFunction._strToDouble(_infoItem.get("stockTurnover").toString());
			String newText ="";
			// Same unit scaling as in the other views, but rounded to three places before
			// formatting. Example: 123,456,789 becomes 1.235 with the hundred-million suffix, and
			// 56,789 becomes 5.679 with the ten-thousand suffix. Below 10000 the value keeps its
			// own unit.
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 2)+cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 2)+cBasicUqil.TranlateCn("\u842c");
			} else {	            		
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 2);
			}
			numberPerHandText.setText(newText);
		} else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {
			// Index 0 must exist in both m_LiveFeed and m_DailyFeed.
			_stockPrice = m_LiveFeed.get(0).get("value").toString();
			Float PCTPriceChange = Float.parseFloat(m_LiveFeed.get(0).get("pc").toString());
			PCTPriceChange = (Float.parseFloat(m_LiveFeed.get(0).get("difference").toString()) / Float.parseFloat(m_LiveFeed.get(0).get("pc").toString())) * (float) 100;
			// Percentage change of the index against "pc", rounded to two places. Example:
			// difference -120.5 and pc 24100 give -0.5, stored as "-0.5" with "%" added. A pc of 0
			// yields Infinity or NaN instead of throwing.
			Double n = (Double.parseDouble(m_LiveFeed.get(0).get("difference").toString()) / Double.parseDouble(m_LiveFeed.get(0).get("pc").toString())) * 100;
			n = Math.round(n * (100)) /(double) 100;
			TextView tempText = (TextView)mView.findViewById(R.id.tempId00E1);
				if(tempText!=null){
					tempText.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
				}
				TextView tendayAverageText = (TextView)mView.findViewById(R.id.tendayAverage);
				if(tendayAverageText!=null){
					tendayAverageText.setText(cBasicUqil.TranlateCn("10\u5929/20\u5929/50\u5929  \u5e73\u5747\u50f9"));
				}
				TextView openMarketText = (TextView)mView.findViewById(R.id.openmarketv);
				if(openMarketText!=null){
					openMarketText.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
				}
				TextView beforeOpenMarketText = (TextView)mView.findViewById(R.id.beforeopenmarketv);
				if(beforeOpenMarketText!=null){
					beforeOpenMarketText.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
				}
				TextView roadText = (TextView)mView.findViewById(R.id.roadv);
				if(roadText!=null){
					roadText.setText(cBasicUqil.TranlateCn("18\u597d\u8def\u6578"));
				}
				
				_stockPCTPriceChange = globalCommonFunction._fixStrNumDot(n.toString(), 2)+"%";
	            _stockPriceChange = m_LiveFeed.get(0).get("difference").toString();
	            _updatetimeO = m_LiveFeed.get(0).get("ltt").toString();
	            _updatetime = m_LiveFeed.get(0).get("ltt").toString();
	            globalCommonFunction._strToFloat(_stockPriceChange);
	            TextView lastUpdateText = (TextView)mView.findViewById(R.id.lastupdate);
				lastUpdateText.setText(cBasicUqil.TranlateCn("\u6700\u5f8c\u66f4\u65b0 : "+_updatetime));
	            
	            RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
	            ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
	            // Same ratio as the percentage above, recomputed as a float. Zero counts as a
	            // rise.
	            Float changeTempValue = (Float.parseFloat(m_LiveFeed.get(0).get("difference").toString())/Float.parseFloat(m_LiveFeed.get(0).get("pc").toString())*100);
	            String plusOrMinusString = "";
				if (changeTempValue >= 0.000) {
					stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
					stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
				} else if (changeTempValue < 0.000) {
					stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
					stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
				} else {
					stockPriceText.setTextColor(Color.rgb(38, 38, 38));
					stopstock.setVisibility(View.VISIBLE);
				}
	            
				Float tempValue = Float.parseFloat(m_LiveFeed.get(0).get("pc").toString());
	            Float rValue = ((Float.parseFloat(m_LiveFeed.get(0).get("difference").toString())/tempValue)*100);
				// Only a strictly positive percentage gets "+". A negative one keeps its own '-',
				// and the '-' on the amount is stripped, so the sign shows only inside the
				// brackets.
				if (rValue>0) {
					plusOrMinusString = "+";
				}
	            stockPriceChangeText.setText(globalCommonFunction._fixStrNumDot(_stockPriceChange.replace("-", ""), 2)+ "(" +globalCommonFunction._fixStrNumDot(plusOrMinusString+rValue, 2)+ "%)");
	            
	            stockPriceText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("value").toString(), 2));
	            stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("high").toString(), 2));
	            stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("low").toString(), 2));
	            String stockprice = m_DailyFeed.get(0).get("opening").toString();
	            if (stockprice=="-"){
	            	stockPriceOpenText.setText("-");	
	            }else{
	            	stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(stockprice, 2));
	            }
	            stockPriceExText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("pc").toString(), 2));
	            
	            stock52WHighText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("wk52High").toString(), 2));
	            stock52WLowText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("wk52Low").toString(), 2));
	            
	            m_MthHighestText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("mthHigh").toString(), 2));
	            m_MthLowestText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("mthLow").toString(), 2));
	            stockMAText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("ma10").toString(), 2)+ "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("ma20").toString(), 2) + "/" +globalCommonFunction._fixStrNumDot( m_DailyFeed.get(0).get("ma50").toString(), 2));
	            stockRSIText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi10"),2) + "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi14").toString(), 2) + "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi20"),2));
	            
	            Double temp_d = Double.parseDouble(m_LiveFeed.get(0).get("turnover").toString());
	            // Turnover is scaled to hundred-million or ten-thousand units with two decimals.
	            // Example: 2,345,678,901 / 100000000 = 23.456..., rounded to 23.46. Values
	            // strictly between 0 and 10000, and negative values, leave the text unchanged;
	            // only exactly 0 clears it.
	            if (temp_d>=100000000) {
	            	temp_d = temp_d / 100000000;
	            	 stockNumberPerHandText.setText(globalCommonFunction._fixStrNumDot((Math.round(100*temp_d)/(double) 100)+ "", 2)+cBasicUqil.TranlateCn("\u5104"));
				} else if (temp_d>=10000) {
					 temp_d= temp_d / 10000;
	                 stockNumberPerHandText.setText(globalCommonFunction._fixStrNumDot((Math.round((100)*temp_d)/(double) 100)+ "", 2)+cBasicUqil.TranlateCn("\u842c"));
	 	       }else if(temp_d==0){
					stockNumberPerHandText.setText("");
		         }
           
		} else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH)
				|| mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
			// Nothing below, including the StockConnect badge, runs without detail data.
			if (_stockInfoDetail == null) 
				return;
			// The field is only ever set to true here, never back to false, so a suspension once
			// seen stays marked for this instance.
			if (_stockInfoDetail.containsKey("sspn") && _stockInfoDetail.get("sspn").toString().equalsIgnoreCase("Y"))
				this._isTodayStop = true;
			_stockPrice = _stockInfoDetail.get("stockPrice").toString();
			_stockPriceChange = _stockInfoDetail.get("stockPriceChange").toString();
			_stockPCTPriceChange = _stockInfoDetail.get("stockPCTPriceChange").toString();
			_updatetime = globalCommonFunction._strDateCut(_stockInfoDetail.get("infoLastUpdate").toString());
			_updatetimeO = _stockInfoDetail.get("infoLastUpdate").toString();
			// The click opens StockActivity for the related code and finishes the hosting
			// activity, so Back does not return to this quote.
			if (_stockInfoDetail.containsKey("relatedStock"))
			{
		        // 0 is View.VISIBLE.
		        ahStock.setVisibility(0);
				ahStock.setImageResource(R.drawable.bt_h);
		        ahStock.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View view) {
		            globalPub.AddStock(1998, _stockInfoDetail.get("relatedStock").toString());
		        	Intent intent = new Intent();
	                intent.setClass(StockQuoteFragment.this.mActivity, StockActivity.class);
	                Bundle bundle = new Bundle();
					bundle.putString("_stockCode", StockQuoteFragment.this._stockInfoDetail.get("relatedStock").toString());
	                bundle.putString("_stockChName", "");
	                bundle.putInt("dataType", 1);
	                bundle.putBoolean("showsearchbutton", true);
	                intent.putExtras(bundle);
	                StockQuoteFragment.this.startActivity(intent);
	                StockQuoteFragment.this.mActivity.finish();
		          }
		        });
			}
			
			DecimalFormat format = new DecimalFormat("##,###,###,###,###.###");
			DecimalFormat format2 = new DecimalFormat("##,###,###,###,###.###");
			RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
			ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
			double stockPriceChangevv = globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPriceChange").toString());
			if (stockPriceChangevv >= 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
			} else {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
			}
			if (this._isTodayStop) {
				stopstock.setVisibility(View.VISIBLE);
			} else {
				stopstock.setVisibility(View.INVISIBLE);
			}
			// Written unformatted because the lot value below parses this text back.
			stockPriceText.setText(_stockInfoDetail.get("stockPrice").toString());
			
			TextView bottomLeft1 = (TextView)mView.findViewById(R.id.left1);
			bottomLeft1.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
			TextView bottomLeft2 = (TextView)mView.findViewById(R.id.left2);
			bottomLeft2.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
			TextView bottomRight1Title = (TextView)mView.findViewById(R.id.right1title);
			bottomRight1Title.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91cf"));
			TextView bottomRight2Title = (TextView)mView.findViewById(R.id.right2title);
			bottomRight2Title.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
			
			String plusOrMinusString = "";
			if (!_stockInfoDetail.get("stockPriceChange").toString().contains("-")){
				plusOrMinusString = "+";
			}
			// Amount and percentage are shown as received. "+" is added only when the amount has
			// no '-', e.g. "0.12" and "1.05" give "0.12(+1.05)".
			stockPriceChangeText.setText(_stockInfoDetail.get("stockPriceChange").toString() + "(" +plusOrMinusString+_stockInfoDetail.get("stockPCTPriceChange").toString()+")");
			stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceHigh").toString(), 3));
			stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceLow").toString(), 3));
			String stockPrice = _stockInfoDetail.get("stockPriceOpen").toString();
			// The text "null" means no opening price and is shown as "-".
			if (_stockInfoDetail.get("stockPriceOpen").toString().equalsIgnoreCase("null")) {
				stockPrice = "-";
			}
			if (stockPrice == "-") {
				stockPriceOpenText.setText("-");
			} else {
				stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(stockPrice, 3));
			}
			stockPriceExText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceEx").toString(), 3));
			stockNumberPerHandText.setText(format.format(globalCommonFunction._strToDouble(_stockInfoDetail.get("stockNumberPerHand").toString())));
			
			double stockPricev = globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPrice").toString());
			String mStockNumberPerHand = _stockInfoDetail.get("stockNumberPerHand").toString();
			double stockNumberPerHandv = globalCommonFunction._strToFloat(mStockNumberPerHand);
			double baseAmountv = stockPricev * stockNumberPerHandv;
			// The lot value is read back from the text just put into stockPriceText, so that text
			// must be set first and must be a plain number. Example: "12.34" times lot "500" gives
			// 6170.0, shown as "$6,170". A text that is not a number throws out of this method
			// here.
			double value = Double.parseDouble(stockPriceText.getText().toString()) * Double.parseDouble(mStockNumberPerHand);
			value = Math.round(value * (1000)) / (double) 1000;
			stockBaseAmountText.setText("$" + format.format(value));
			stockCurrCodeText.setText(_stockInfoDetail.get("currCode").toString());
			
			double newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockVolume").toString());
			String newText;
			// The volume and turnover use the same thresholds. At 10000 or more the value is
			// divided by 10000, and at 100000000 or more by 100000000. It is then rounded to three
			// places and given the matching unit suffix.
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3);
			}
			stockVolumeText.setText(newText);
			newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockTurnover").toString());
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = globalCommonFunction._fixStrNumDot(format2.format(newValueTemp), 3);
			}
			stockTurnoverText.setText(newText);
			stockLastUpdateText.setText(_updatetime);
			RelativeLayout titleLayout2 = (RelativeLayout)mView.findViewById(R.id.TitleRelativeLayout2);
			titleLayout2.setVisibility(View.GONE);
			
			// The related row needs all four of these keys; otherwise both related containers are
			// hidden.
			if (_stockInfoDetail.containsKey("rstockPrice") && (_stockInfoDetail
					.containsKey("rstockPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockPCTPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockCode"))) {
				
				if (_stockInfoDetail.containsKey("rstockCode")) {
					TextView HStock = (TextView)mView.findViewById(R.id.relatedStock);
					HStock.setText(cBasicUqil.TranlateCn("H\u80a1") + _stockInfoDetail.get("rstockCode").toString() +cBasicUqil.TranlateCn("(\u6e2f\u5143)"));
					HStock.setTypeface(null, Typeface.NORMAL);
					
					TextView HStockDiff = (TextView)mView.findViewById(R.id.relateddiffStock);
					HStockDiff.setText(cBasicUqil.TranlateCn("H\u80a1\u8f03A\u80a1\u5dee\u5e45"));
					HStockDiff.setTypeface(null, Typeface.NORMAL);
				}
				
				if (_stockInfoDetail.containsKey("rate")) {
					TextView a= (TextView)mView.findViewById(R.id.relateddiffprcie);
					Double HKPrice = Double.parseDouble(_stockInfoDetail.get("rstockPrice").toString()); 
					Double SHPrice = Double.parseDouble(_stockInfoDetail.get("stockPrice").toString());
					Double d = Double.parseDouble(_stockInfoDetail.get("rate").toString());
					// Premium of the related price, converted by rate, over this stock's price.
					// Example: rstockPrice 11.0, rate 1.1, stockPrice 9.0 gives 10.0, then (10 -
					// 9) / 9 * 100 = 11.111..., rounded to 11.11. A zero stockPrice gives Infinity
					// or NaN, not an exception. A bad number throws NumberFormatException here
					// because nothing catches it.
					double abc = (((HKPrice/d) -  SHPrice ) /  SHPrice)*100;
					abc = Math.round(abc * (100)) / (double) 100;
					a.setText(globalCommonFunction._fixStrNumDot("" + format.format(abc), 2) + "%");
					a.setTextColor(SetTextColor(abc+""));
					a.setTypeface(null, Typeface.BOLD);
					Log.d("StockQuoteFragment", "HKPrice = " + HKPrice);
					Log.d("StockQuoteFragment", "rate = " + d);
					Log.d("StockQuoteFragment", "SHPrice = " + SHPrice);
					Log.d("StockQuoteFragment", "abc = " + abc);
				}
				
				// The sign comes from the related change amount and is reused for the related
				// percentage text.
				plusOrMinusString = "";
				if (!_stockInfoDetail.get("rstockPriceChange").toString().contains("-")){
					plusOrMinusString = "+";
				}
				
				TextView h;
				if (_stockInfoDetail.containsKey("rstockPrice")) {
					h = (TextView)mView.findViewById(R.id.relatedprcie);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  "+_stockInfoDetail.get("rstockPrice").toString());
					h.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rate")) {
					TextView a= (TextView)mView.findViewById(R.id.relateddiffprcie);
					Double HKPrice = Double.parseDouble(_stockInfoDetail.get("rstockPrice").toString()); 
					Double SHPrice = Double.parseDouble(_stockInfoDetail.get("stockPrice").toString());
					Double d = Double.parseDouble(_stockInfoDetail.get("rate").toString());
					double abc = (((HKPrice/d) -  SHPrice ) /  SHPrice)*100;
					abc = Math.round(abc * (100)) / (double) 100;
					a.setText(globalCommonFunction._fixStrNumDot("" + format.format(abc), 2) + "%");
					a.setTextColor(SetTextColor(abc+""));
					a.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rstockPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieCh);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  "+plusOrMinusString+_stockInfoDetail.get("rstockPriceChange").toString());
					h.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rstockPCTPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieChb);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  ("+plusOrMinusString+_stockInfoDetail
							.get("rstockPCTPriceChange").toString()+")");
					h.setTypeface(null, Typeface.BOLD);
				}
				
				RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
				layout.setVisibility(View.VISIBLE);
				layout = (RelativeLayout) mView.findViewById(R.id.relateddiffcontainer);
				layout.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
				layout.setVisibility(View.GONE);
				layout = (RelativeLayout) mView.findViewById(R.id.relateddiffcontainer);
				layout.setVisibility(View.GONE);
			}
			stockChNameText.setText(cBasicUqil.TranlateCn(_stockInfoDetail.get("stockChName").toString()));
			_stockChName = _stockInfoDetail.get("stockChName").toString();
			_txtTimeDelay = (TextView)mView.findViewById(R.id.txtTimeDelay);
			// The delay note text comes from the saved "StockDelayText" preference.
			_txtTimeDelay.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("StockDelayText")));
			_txtTimeDelay.setVisibility(View.VISIBLE);
        } else {
			if (_stockInfoDetail == null) 
				return;
			if (_stockInfoDetail.containsKey("stockPrice"))
				_stockPrice = _stockInfoDetail.get("stockPrice").toString();
			if (_stockInfoDetail.containsKey("stockPriceChange"))
				_stockPriceChange = _stockInfoDetail.get("stockPriceChange").toString();
			if (_stockInfoDetail.containsKey("stockPCTPriceChange"))
				_stockPCTPriceChange = _stockInfoDetail.get("stockPCTPriceChange").toString();
			if (_stockInfoDetail.containsKey("infoLastUpdate"))
				_updatetime = globalCommonFunction._strDateCut(_stockInfoDetail.get("infoLastUpdate").toString());
			if (_stockInfoDetail.containsKey("infoLastUpdate"))
				_updatetimeO = _stockInfoDetail.get("infoLastUpdate").toString();
			if(_stockInfoDetail.containsKey("eps")){
				_eps = _stockInfoDetail.get("eps").toString();
			}
			if(_stockInfoDetail.containsKey("dps")){
				_dividend = _stockInfoDetail.get("dps").toString();
			}
			
			// _stockCode and _stockChName must be non-null here. Only empty values are replaced
			// from the map.
			if (_stockCode.equalsIgnoreCase(""))
			{
			        stockCodeText.setText(_stockInfoDetail.get("stockCode").toString());
			        _stockCode = _stockInfoDetail.get("stockCode").toString();
			}
			if (_stockChName.equalsIgnoreCase("")) {
				if (_stockInfoDetail.containsKey("stockChName")) {
					stockChNameText.setText(cBasicUqil.TranlateCn(_stockInfoDetail.get("stockChName").toString()));
					_stockChName = cBasicUqil.TranlateCn(_stockInfoDetail.get("stockChName").toString());
				}
    		}
            if (_stockInfoDetail.containsKey("relatedStock") || (_stockInfoDetail.containsKey("relatedSZStock")))
			{
            	// SZ is chosen only when relatedSZStock has more than one character. Otherwise the
            	// click reads relatedStock, which must then be present.
            	boolean m_is_sz = _stockInfoDetail.containsKey("relatedSZStock") ?
            			(_stockInfoDetail.get("relatedSZStock").toString().length()>1):
            		 false;
				ahStock.setImageResource(R.drawable.bt_a);
		        ahStock.setVisibility(0);
		        ahStock.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View view) {
		        	if (m_is_sz)
		            	globalPub.AddStock(2004, _stockInfoDetail.get("relatedSZStock").toString());
		            else 
		            	globalPub.AddStock(1999, _stockInfoDetail.get("relatedStock").toString());
		        	// Opens cStockInfoDetailsSH with the SH or SZ sub-activity for the related
		        	// code, then finishes the hosting activity.
		        	Intent intent = new Intent();
	                intent.setClass(StockQuoteFragment.this.mActivity, cStockInfoDetailsSH.class);
	                Bundle bundle = new Bundle();
	                if (m_is_sz)
	                	bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSZ);
	                else 
	                	bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSH);
					if (m_is_sz)
						bundle.putString("_stockCode", StockQuoteFragment.this._stockInfoDetail.get("relatedSZStock").toString());
					else
						bundle.putString("_stockCode", StockQuoteFragment.this._stockInfoDetail.get("relatedStock").toString());
	                bundle.putString("_stockChName", "");
	                bundle.putInt("dataType", 1);
	                bundle.putBoolean("showsearchbutton", true);
	                intent.putExtras(bundle);
	                StockQuoteFragment.this.startActivity(intent);
	                StockQuoteFragment.this.mActivity.finish();
		          }
		        });		        
			}
			
			DecimalFormat format = new DecimalFormat("##,###,###,###,###.###");
			DecimalFormat format2 = new DecimalFormat("##,###,###,###,###.###");
            
			String plusOrMinusString = "";
			if (_stockInfoDetail.containsKey("stockPriceChange")){
				if (!_stockInfoDetail.get("stockPriceChange").toString().contains("-")){
					plusOrMinusString = "+";
				}
			}

			// A change of exactly "-" replaces the combined text with a single "-".
			if (_stockInfoDetail.containsKey("stockPriceChange") && (_stockInfoDetail.containsKey("stockPCTPriceChange"))) {
				stockPriceChangeText.setText(_stockInfoDetail.get("stockPriceChange").toString() + "(" +plusOrMinusString+_stockInfoDetail.get("stockPCTPriceChange").toString()+")");
				
				if (_stockInfoDetail.get("stockPriceChange").toString().equalsIgnoreCase("-")){
					stockPriceChangeText.setText("-");
				}
			}
			// Missing high, low or price entries show "0.000".
			if (_stockInfoDetail.containsKey("stockPriceHigh")){
				stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceHigh").toString(), 3));
			} else {
				stockPriceHighText.setText("0.000");
			}
			if (_stockInfoDetail.containsKey("stockPriceLow")){
				stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceLow").toString(), 3));
			} else {
				stockPriceLowText.setText("0.000");
			}
			TextView LangSwitchHolder;			
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left1);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
			if (_stockInfoDetail.containsKey("stockPrice")){
				stockPriceText.setText(_stockInfoDetail.get("stockPrice").toString());
			}else{
				stockPriceText.setText("0.000");
			}
			String stockPrice;
			stockPrice = "-";
			try {		
				stockPrice = _stockInfoDetail.get("stockPriceOpen").toString();
				if (_stockInfoDetail.get("stockPriceOpen").toString().equalsIgnoreCase("null")) {stockPrice = "-" ;} 
			} catch (Exception e) {e.printStackTrace();}
			
			// This local hides the field of the same name, so the default view decides the
			// suspension mark from "sspn" alone and leaves this._isTodayStop untouched.
			boolean _isTodayStop = false;
			if (_stockInfoDetail.containsKey("sspn"))
			{
				if (_stockInfoDetail.get("sspn").toString().equalsIgnoreCase("Y"))
					_isTodayStop = true;
			}
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left2);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
			if (stockPrice  == "-") {
				stockPriceOpenText.setText("-");	
			} else{
				stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(stockPrice, 3));
			}
			// This runs after the change text above has been written from the original values. It
			// runs before the 52-week block below, which then finds "-" and colours those rows
			// black.
			if (_stockInfoDetail.containsKey("stockPriceEx")){
				// When the previous close arrives as the text "null", the quote is treated as
				// having no data for today. The change and 52-week entries in _stockInfoDetail
				// become "-" and the percentage becomes "". The same placeholders go into
				// _infoItem, m_StockMoreData and the change fields. The map is changed in place,
				// so later calls see "-" too. stockPriceExText is left as it was in this case.
				if (_stockInfoDetail.get("stockPriceEx").toString().equalsIgnoreCase("null")) {
					_stockInfoDetail.put("stockPriceEx", "-");
					_stockInfoDetail.put("stockPriceChange", "-");
					_stockInfoDetail.put("stockPCTPriceChange", "");
					_stockInfoDetail.put("stockPrice52WHigh", "-");
					_stockInfoDetail.put("stockPrice52WLow", "-");
					if (m_StockMoreData != null) {
						m_StockMoreData.put("mthLow", "-");
						m_StockMoreData.put("mthHigh", "-");
					}
					if (_infoItem == null) {
						_infoItem = new HashMap<String, Object>();
					}
					_infoItem.put("stockPriceChange", "-");
	        		_infoItem.put("stockPCTPriceChange", "");
	        		this._stockPriceChange = "-";
	        		this._stockPCTPriceChange = "";
				} else {
					stockPriceExText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceEx").toString(),3));
				}
			}
			LangSwitchHolder = (TextView)mView.findViewById(R.id.right1title);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91cf"));
			double newValueTemp=0;
			if (_stockInfoDetail.containsKey("stockVolume"))					
				newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockVolume").toString());
			String newText ="";
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3)+cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {	            		
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3);
			}
			
			stockVolumeText.setText(newText);
			LangSwitchHolder = (TextView)mView.findViewById(R.id.right2title);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
			if (_stockInfoDetail.containsKey("stockTurnover"))
				newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockTurnover").toString());
			else
				newValueTemp = 0;
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {	            		
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3);
			}
			stockTurnoverText.setText(newText);
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left3);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("52\u5468\u9ad8"));
			// 52-week high colour: "-", or a price and high that are both zero, give black. A
			// price at or above the high gives green, e.g. 15.2 against 15.0. Anything else keeps
			// the current colour.
			if (_stockInfoDetail.containsKey("stockPrice52WHigh")){
				stock52WHighText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPrice52WHigh").toString(), 3));
				if (_stockInfoDetail.get("stockPrice52WHigh").toString().equalsIgnoreCase("-")) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WHighText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} else if(globalCommonFunction._strToDouble(_stockPrice) == 0 && globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WHigh").toString()) == 0)
				{
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WHighText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} 
				else if (globalCommonFunction._strToDouble(_stockPrice) >= globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WHigh").toString())) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
					stock52WHighText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				}
			}
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left4);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("52\u5468\u4f4e"));
			// Mirror of the high: a price at or below the 52-week low turns the row red.
			if (_stockInfoDetail.containsKey("stockPrice52WLow")){
				stock52WLowText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPrice52WLow").toString(), 3));
				if (_stockInfoDetail.get("stockPrice52WLow").toString().equalsIgnoreCase("-")) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WLowText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} else if(globalCommonFunction._strToDouble(_stockPrice) == 0 && globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WLow").toString()) == 0)
				{
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WLowText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} 
				else if (globalCommonFunction._strToDouble(_stockPrice) <= globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WLow").toString())) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
					stock52WLowText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				}
			}			
			
			if (_stockInfoDetail.containsKey("stockPE")){
				stockPEText.setText(_stockInfoDetail.get("stockPE").toString());
			}
			// Portfolio view only. Example: price 12, average 10, held 1000 gives a gain of 2000
			// on a cost of 10000, i.e. 20%. An exactly zero result shows "-". A zero cost with a
			// non-zero result gives an Infinity percentage.
			if (_dataType == 2) {				
				stockHeldAmountText.setText(format.format(globalCommonFunction._strToDouble(_stockHeldAmount)));
				
				stockAverageInPriceText.setText("$" + globalCommonFunction._fixStrNumDot(format.format(globalCommonFunction._strToDouble(_stockAverageInPrice)), 3));

				float newStockPrice =  globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPrice").toString());
				float mStockAverageInPrice =  globalCommonFunction._strToFloat(_stockAverageInPrice);
				float mStockHeldAmount = globalCommonFunction._strToFloat(_stockHeldAmount);
				float newStockVolumev =  newStockPrice * mStockHeldAmount;
				float stockVolumev =  mStockAverageInPrice * mStockHeldAmount;
				float r =  newStockVolumev - stockVolumev;
				float peercent = (r / stockVolumev) * 100;
				
				if (r == 0.0f) {
					stockIncomeText.setText("-");
					stockIncomeText.setTextColor(Color.BLACK);
				} 
				else if (r<0)
				{
					stockIncomeText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
					stockIncomeText.setText("$" + globalCommonFunction._fixStrNumDot(format2.format(r), 3) + "(" + globalCommonFunction._fixStrNumDot(format2.format(peercent), 2) + "%)");
				}
				else {
					stockIncomeText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
					stockIncomeText.setText("+$" + globalCommonFunction._fixStrNumDot(format2.format(r), 3) + "(+" + globalCommonFunction._fixStrNumDot(format2.format(peercent), 2) + "%)");
				}
			}
			RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
			ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
			
			// without a price change the last turnover value decides the colour
			 double stockPriceChangevv = newValueTemp;
			
			// A present change decides the colour, and zero counts as a rise.
			if (_stockInfoDetail.containsKey("stockPriceChange")){
				stockPriceChangevv = globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPriceChange").toString());
			}
			if (stockPriceChangevv >= 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
			} else {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
			} 
			if (_isTodayStop) {
				stopstock.setVisibility(View.VISIBLE);
			} else {
				stopstock.setVisibility(View.INVISIBLE);
			}	
			
			stockIRText.setText("");
			// The text "null" counts as no dividend. The yield is shown only when the price parses
			// to a non-zero value. Example: dps 0.5 and price 20 give 2.5, shown as 2.5%.
			if (_stockInfoDetail.containsKey("dps") && (!_stockInfoDetail.get("dps").toString().equalsIgnoreCase("null"))) {
				 double stockPricevv =0;
				 
				 try {
					 stockPricevv =  Float.parseFloat(_stockPrice);
				} catch (Exception e) {
					stockPricevv =  0;
					Log.d("StockQuoteFragment", "aaa : _initTextValue() : exception1");
				}
				 
				if (stockPricevv !=0 ) {
					double dps =  Float.parseFloat(_stockInfoDetail.get("dps").toString());
					double newDispdv2 =(dps/stockPricevv)*(double)100;
					newDispdv2 =Math.round(newDispdv2 * (1000)) / (double) 1000;
					stockIRText.setText(globalCommonFunction._fixStrNumDot(String.valueOf(newDispdv2), 3) + "%");					
				}	
			}
			if (_stockInfoDetail.containsKey("stockNumberPerHand")) {
				String newStockNumberPerHand =format.format(globalCommonFunction._strToDouble(_stockInfoDetail.get("stockNumberPerHand").toString()));
				stockNumberPerHandText.setText(newStockNumberPerHand);
			}			
			// Missing price or lot size fall back to "0.0", giving a lot value of 0.
			String stockPrice222 = "0.0";
			if (_stockInfoDetail.containsKey("stockPrice")) {
				stockPrice222 = _stockInfoDetail.get("stockPrice").toString();
			} 
			
			double stockPricev =  globalCommonFunction._strToFloat(stockPrice222);
			String mStockNumberPerHand ="0.0";
			if (_stockInfoDetail.containsKey("stockNumberPerHand")) {
				mStockNumberPerHand = _stockInfoDetail.get("stockNumberPerHand").toString();
			} 
			
			double stockNumberPerHandv =  globalCommonFunction._strToFloat(mStockNumberPerHand);
			double baseAmountv =  stockPricev * stockNumberPerHandv ;
			
			baseAmountv =  Math.round(baseAmountv * (1000)) / (double) 1000;
			
			double value = 0;
			try {
				// Like the SH/SZ view, this parses the text already in stockPriceText, which is
				// "0.000" when the map has no price. A parse failure is caught and leaves value at
				// 0, so the row shows "$0".
				value = Double.parseDouble(stockPriceText.getText().toString()) * Double.parseDouble(mStockNumberPerHand);
			} catch (Exception e) {
				Log.d("parseDouble", stockPriceText.getText().toString());
				Log.d("StockQuoteFragment", "aaa : _initTextValue() : exception2");
			}
			
			value = Math.round(value * (1000)) / (double) 1000 ;
			stockBaseAmountText.setText("$" +format.format(value));
			
			// If any of the mad or rsid entries is missing or not a number, the rest of this block
			// is skipped. That includes the currency code and stockLastUpdateText, and the MA and
			// RSI rows keep whatever the first raw setText wrote.
			try {		
				stockMAText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("mad10").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("mad20").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("mad50").toString(), 3));
				stockRSIText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("rsid10").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("rsid14").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("rsid20").toString(), 3));
				if (_stockInfoDetail.containsKey("currCode"))
					stockCurrCodeText.setText(_stockInfoDetail.get("currCode").toString());
				stockLastUpdateText.setText(_updatetime);
				
			    // Each average is rounded to three places before display, e.g. 12.34567 becomes
			    // 12.346. These texts replace the raw ones written just above.
			    double mad10 = Double.parseDouble(_stockInfoDetail.get("mad10").toString());
				mad10 = Math.round(mad10 * (1000)) / (double) 1000;
			    double mad20 = Double.parseDouble(_stockInfoDetail.get("mad20").toString());
			    mad20 = Math.round(mad20 * (1000)) / (double) 1000;
				double mad50 = Double.parseDouble(_stockInfoDetail.get("mad50").toString());
				mad50 = Math.round(mad50 * (1000)) / (double) 1000;
				
				stockMAText.setText(globalCommonFunction._fixStrNumDot(mad10 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(mad20 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(mad50 + "", 3));
				
				double rsid10 = Double.parseDouble(_stockInfoDetail.get("rsid10").toString());
				rsid10 = Math.round(rsid10 * (1000)) / (double) 1000;
			    double rsid14 = Double.parseDouble(_stockInfoDetail.get("rsid14").toString());
			    rsid14 = Math.round(rsid14 * (1000)) / (double) 1000;
				double rsid20 = Double.parseDouble(_stockInfoDetail.get("rsid20").toString());
				rsid20 = Math.round(rsid20 * (1000)) / (double) 1000;
				stockRSIText.setText(globalCommonFunction._fixStrNumDot(rsid10 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(rsid14 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(rsid20 + "", 3));
				stockLastUpdateText.setText(_updatetime);
			} catch(Exception e) {
				Log.d("StockQuoteFragment", "aaa : _initTextValue() : exception3");
			}
	        
	        if(m_StockMoreData!=null){
	    		switch (Integer.parseInt(m_StockMoreData.get("type").toString())) {
	    		case 1: //normal stock
	    			DisplayNormalStock();
	    			break;
	    		case 2: //CB
	    			DisplayCB();
	    			break;
	    		case 3: //Wrnt
	    			DisplayWrnt();
	    			break;
	    		}
	        }

			RelativeLayout amerLayout = (RelativeLayout)mView.findViewById(R.id.amerlayout);
			// The ADR row is shown only for a non-empty _adrprice.
			if (!_adrprice.equalsIgnoreCase("")) {
				amerLayout.setVisibility(View.VISIBLE);
				TextView amerValueText = (TextView)mView.findViewById(R.id.amer_value);
				amerValueText.setText(globalCommonFunction._fixStrNumDot("" + _adrprice, 3));
				
			} else {
				amerLayout.setVisibility(View.GONE);
			}

			TextView h;
			RelativeLayout layout;		
			if (_stockInfoDetail.containsKey("rstockPrice") && (_stockInfoDetail
					.containsKey("rstockPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockPCTPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockCode"))) {
				
				if (_stockInfoDetail.containsKey("rstockCode")) {
					TextView HStock = (TextView)mView.findViewById(R.id.relatedStock);
					HStock.setText(cBasicUqil.TranlateCn("A\u80a1") + _stockInfoDetail.get("rstockCode").toString() +cBasicUqil.TranlateCn("(\u4eba\u6c11\u5e63)" )); 
					HStock.setTypeface(null, Typeface.NORMAL);
					
					TextView HStockDiff = (TextView)mView.findViewById(R.id.relateddiffStock);
					HStockDiff.setText(cBasicUqil.TranlateCn("H\u80a1\u8f03A\u80a1\u5dee\u5e45"));
					HStockDiff.setTypeface(null, Typeface.NORMAL);
				}
				
				if (_stockInfoDetail.containsKey("rate") && (_stockInfoDetail.get("stockPrice")!=null) ) {
					try {
						TextView a= (TextView)mView.findViewById(R.id.relateddiffprcie);
						// In this view SHPrice takes the related price and HKPrice takes this
						// stock's own price, the reverse of the SH/SZ view. The one divided by
						// rate is still HKPrice and the base is still SHPrice. Parse failures are
						// caught and leave relateddiffprcie as it was.
						Double SHPrice = Double.parseDouble(_stockInfoDetail.get("rstockPrice").toString()); 
						Double HKPrice = Double.parseDouble(_stockInfoDetail.get("stockPrice").toString());
						Double d = Double.parseDouble(_stockInfoDetail.get("rate").toString());
						// percentage difference against the related stock, converted by the exchange rate
						double abc = (((HKPrice/d) -  SHPrice ) /  SHPrice)*100;
						abc = Math.round(abc * (100)) / (double) 100;
						a.setText(globalCommonFunction._fixStrNumDot("" + format.format(abc), 2) + "%");
						a.setTextColor(SetTextColor(abc+""));
						a.setTypeface(null, Typeface.BOLD);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				String plusOrMinusString2 = "";
				if (!_stockInfoDetail.get("rstockPriceChange").toString().contains("-")){
					plusOrMinusString2 = "+";
				}
				
				if (_stockInfoDetail.containsKey("rstockPrice")) {
					h = (TextView)mView.findViewById(R.id.relatedprcie);
					
					h.setText("  "+_stockInfoDetail.get("rstockPrice").toString());					
					
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rstockPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieCh);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  "+plusOrMinusString2+_stockInfoDetail.get("rstockPriceChange").toString());
					
					h.setTypeface(null, Typeface.BOLD);
				}
				// 跌升百分比
				if (_stockInfoDetail.containsKey("rstockPCTPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieChb);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  ("+plusOrMinusString2+_stockInfoDetail
							.get("rstockPCTPriceChange").toString()+")");
					h.setTypeface(null, Typeface.BOLD);
				}
				
				// In the default view the related row is shown only when the saved "ahqoute" value
				// is "1". relateddiffcontainer is not touched on this path.
				layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
cBasicSharePerferenceHelper.m_Context=mActivity;
	        	// The helper's context is assigned from mActivity before the saved value is read.
	        	if (cBasicSharePerferenceHelper.GetSavedStringByKey("ahqoute").equalsIgnoreCase("1"))
		        	layout.setVisibility(View.VISIBLE);
		        else
		        	layout.setVisibility(View.GONE);
	        	
			} else {
				layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
				layout.setVisibility(View.GONE);
				layout = (RelativeLayout) mView.findViewById(R.id.relateddiffcontainer);
				layout.setVisibility(View.GONE);
			}
			
		}      

        // This runs for every view, but only the SH/SZ and default views return early on a null
        // _stockInfoDetail. The SCEI and HSI views therefore need _stockInfoDetail to be non-null
        // by this point.
        if (_stockInfoDetail.containsKey("StockConnect"))
        {
        	// The badge is resized and centred whenever the key is present. A StockConnect value
        	// outside the listed ones leaves the image unchanged. HKCONNECT and HKSHCONNECT share
        	// one badge.
        	ImageView temp = (ImageView) mView.findViewById(R.id.hkstock);
            globalPub = (globalApp) this.mActivity.getApplication();
  		    int width = (int) globalPub.pxFromDp(50);
  		    int height = (int) globalPub.pxFromDp(20);
  		    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
  		    // 0x11 is Gravity.CENTER, i.e. CENTER_HORIZONTAL | CENTER_VERTICAL.
  		    parms.gravity = 0x11;
  		    temp.setLayoutParams(parms);        		   	
  		    if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("SHCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_shconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("SZCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_szconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKCONNECT") || _stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKSHCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_hkconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKSZCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_hkszconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKSHSZCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_hkshszconn);
        }
        
	}

}
