/*
 * Binds each row of a stock list to the stockinfoclass4 layout, filling in code, name, a main
 * figure, price change and percentage change from the row's HashMap. The inherited _listType
 * controls an optional badge: 28 shows it when the nominal price is at or above yearHigh, and 29
 * shows it when the price is at or below yearLow. The constructor's dataType chooses what the main
 * figure is and whether a low-high range line appears. Views are recycled, so getView resets
 * visibilities and text sizes before setting them for the current row.
 */
package com.zentetec.UI.ext;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;

public class C52HighLowListAdapter extends CMyListAdapter {

	/**
	 * Chooses the main figure: 0, 1 and 5 show the nominal price, 2 shows sharesTraded, 3 shows
	 * turnover and 4 shows the day's high or low; 0 and 5 also show a range line.
	 */
	int _dataType = 0;
	public C52HighLowListAdapter(Context context,ArrayList<HashMap<String, Object>> list,int listtype, int dataType) {
		super(context,list,listtype);
		_dataType=dataType;
	
	}

	/**
	 * Each row map must hold securityCode, securityNameGCCS, nominalPrice, yearHigh, yearLow,
	 * percentageChange and priceChange, plus the keys the chosen dataType reads. A missing key
	 * gives null, and the toString call then throws NullPointerException.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
 
		// Only a newly inflated view gets a new holder; a recycled view brings back the holder
		// stored in its tag.
		if(convertView==null){

		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.stockinfoclass4,null);

		CMyViewHolder holder = new CMyViewHolder();
		convertView.setTag(holder);
		}

		// These lookups run on every call, not only after inflation, so the holder always points
		// at this view's own children.
		CMyViewHolder holder = (CMyViewHolder)convertView.getTag();
		holder.stockCodeText = (TextView)convertView.findViewById(R.id.stockCode);
		holder.stockChNameText = (TextView)convertView.findViewById(R.id.stockChName);
		holder.stockPriceText = (TextView)convertView.findViewById(R.id.stockPrice);
		holder.stockPriceChangeText = (TextView)convertView.findViewById(R.id.stockPriceChange);
		holder.stockPCTPriceChangeText = (TextView)convertView.findViewById(R.id.stockPercentageChange);
		holder.stockPriceStatusRL = (RelativeLayout)convertView.findViewById(R.id.stockStatusMark);
        holder.stockPriceHighLow = (TextView)convertView.findViewById(R.id.stockPriceHighLow);
        holder.stockPriceLabel = (TextView)convertView.findViewById(R.id.stockPriceLabel);

        holder.txtHighLowLabel = (TextView)convertView.findViewById(R.id.txtHighLowLabel);


		String securityCode = _list.get(position).get("securityCode").toString();
		String securityName = _list.get(position).get("securityNameGCCS").toString();
		// securityShortName is read only when securityNameGCCS is empty.
		if (securityName==null || securityName.equals(""))
			securityName = _list.get(position).get("securityShortName").toString();
		holder.stockCodeText.setText(securityCode);
		holder.stockChNameText.setText(securityName);
        String strStockPrice ="";


        // These three values feed only the badge test; cases 0, 1 and 5 parse nominalPrice again
        // for display.
        double stockNominalPrice = globalCommonFunction._strToDouble(_list.get(position).get("nominalPrice").toString());
        double stockYearHigh = globalCommonFunction._strToDouble(_list.get(position).get("yearHigh").toString());
        double stockYearLow = globalCommonFunction._strToDouble(_list.get(position).get("yearLow").toString());

        if (_listType==28) {

            // Example: a nominalPrice of 10.5 against a yearHigh of 10.2 shows the badge, and
            // equal values show it too. INVISIBLE keeps the label's space, so the row layout does
            // not shift.
            if (stockNominalPrice >= stockYearHigh) {

                holder.txtHighLowLabel.setVisibility(View.VISIBLE);
                holder.txtHighLowLabel.setText(cBasicUqil.TranlateCn("52周高"));
                holder.txtHighLowLabel.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(103,200,176)));
            } else {
                holder.txtHighLowLabel.setVisibility(View.INVISIBLE);
            }
        }
        else if (_listType==29) {
            // The test uses <=, so a price equal to yearLow, such as 3.2 against 3.2, still shows
            // the low badge.
            if (stockNominalPrice <= stockYearLow) {
                holder.txtHighLowLabel.setVisibility(View.VISIBLE);
                holder.txtHighLowLabel.setText(cBasicUqil.TranlateCn("52周低"));
                holder.txtHighLowLabel.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(245,106,109)));
            } else {
                holder.txtHighLowLabel.setVisibility(View.INVISIBLE);
            }

        }
        else
        {
            holder.bnppImageView.setVisibility(View.INVISIBLE);
            holder.bnppImageView.setImageResource(0);
        }

        // The range line and its caption are reset to GONE because a recycled view may still show
        // them from a row of dataType 0 or 5.
        holder.stockPriceStatusRL.setVisibility(View.VISIBLE);
		holder.stockPriceHighLow.setVisibility(View.GONE);
		holder.stockPriceLabel.setVisibility(View.GONE);

        String strStockNominalPrice = "";

		switch(_dataType)
		{
			case 0:
                stockNominalPrice = globalCommonFunction._strToDouble(_list.get(position).get("nominalPrice").toString());
				// The parsed double is turned back into text through StringBuilder, so
				// _fixStrNumDot receives Java's rendering of the double with 3, not the raw map
				// string.
				strStockNominalPrice = globalCommonFunction._fixStrNumDot(new StringBuilder().append(
						stockNominalPrice).toString(), 3);
				String strStockPriceLow = _list.get(position).get("lowPrice").toString();
				strStockPriceLow = globalCommonFunction._fixStrNumDot(strStockPriceLow, 3);
				String strStockPriceHigh = _list.get(position).get("highPrice").toString();
				strStockPriceHigh = globalCommonFunction._fixStrNumDot(strStockPriceHigh, 3);
				holder.stockPriceHighLow.setVisibility(View.VISIBLE);
				// Shows the day's range as low, a hyphen, then high, for example 9.8-10.5.
				holder.stockPriceHighLow.setText(new StringBuilder(String.valueOf(strStockPriceLow)).append("-").append(strStockPriceHigh).toString());
			holder.stockPriceLabel.setVisibility(View.VISIBLE);
			holder.stockPriceLabel.setText(cBasicUqil.TranlateCn("日波幅"));

			break;

			case 1:
                stockNominalPrice = globalCommonFunction._strToDouble(_list.get(position).get("nominalPrice").toString());
                strStockNominalPrice = globalCommonFunction._fixStrNumDot(new StringBuilder().append(
						stockNominalPrice).toString(), 3);

			break;
			case 2:
				// The figure goes through formatStockPriceValue with 2 and is used unchanged as
				// the main price text.
				String sharesTraded = _list.get(position).get("sharesTraded").toString();
				strStockPrice = globalCommonFunction.formatStockPriceValue(sharesTraded,2);
				strStockNominalPrice = strStockPrice;
				break;
			case 3:
				String turnover = _list.get(position).get("turnover").toString();
				strStockPrice = globalCommonFunction.formatStockPriceValue(turnover,2);
				strStockNominalPrice = strStockPrice;
				break;
			case 4:
                // For list types other than 28 and 29, strStockNominalPrice stays empty and the
                // price column shows nothing.
                if(_listType==28){

                    strStockPrice = _list.get(position).get("highPrice").toString();
                    strStockPrice = globalCommonFunction._fixStrNumDot(strStockPrice, 3);
                    strStockNominalPrice = strStockPrice;

                }
                else if (_listType == 29) {

                    strStockPrice = _list.get(position).get("lowPrice").toString();
				strStockPrice = globalCommonFunction._fixStrNumDot(strStockPrice, 3);
				strStockNominalPrice = strStockPrice;
			}
		break;
			case 5:

                stockNominalPrice = globalCommonFunction._strToDouble(_list.get(position).get("nominalPrice").toString());
                strStockNominalPrice = globalCommonFunction._fixStrNumDot(new StringBuilder().append(
                        stockNominalPrice).toString(), 3);

				String strStockPriceLowYear = _list.get(position).get("yearLow").toString();
				strStockPriceLowYear = globalCommonFunction._fixStrNumDot(strStockPriceLowYear, 3);
				String strStockPriceHighYear = _list.get(position).get("yearHigh").toString();
				strStockPriceHighYear = globalCommonFunction._fixStrNumDot(strStockPriceHighYear, 3);
				holder.stockPriceHighLow.setVisibility(View.VISIBLE);
				// Same layout as case 0, but with yearLow and yearHigh and the 52周波幅 caption.
				holder.stockPriceHighLow.setText(new StringBuilder(String.valueOf(strStockPriceLowYear)).append("-").append(strStockPriceHighYear).toString());
				holder.stockPriceLabel.setVisibility(View.VISIBLE);
				holder.stockPriceLabel.setText(cBasicUqil.TranlateCn("52周波幅"));

				break;

		}

		double stockPriceChange = globalCommonFunction._strToDouble(_list.get(position).get("percentageChange").toString());
        String strStockPCTPriceChange = globalCommonFunction._fixStrNumDot(new StringBuilder().append(
				stockPriceChange).toString(), 3);
        // The percentage text gets a % sign and is later wrapped in brackets, so a formatted 1.25
        // shows as (1.25%).
        strStockPCTPriceChange += "%";

		// stockPriceChange is reused here, so from this point it holds priceChange. The colour
		// choice below therefore follows the absolute change, not the percentage.
		stockPriceChange = globalCommonFunction._strToDouble(_list.get(position).get("priceChange").toString());
        String strStockPriceChange = globalCommonFunction._fixStrNumDot(new StringBuilder().append(
				stockPriceChange).toString(), 3);



		holder.stockPriceText.setText(strStockNominalPrice);
        // The range text shrinks to 10 only when the name has more than 7 characters and at least
        // one character in U+FF00 to U+FFFF. Both sizes are set, so a recycled view never keeps
        // the smaller one by mistake.
        if (areAnyFullWidth(securityName) && securityName.length()> 7)
            holder.stockPriceHighLow.setTextSize(10F);
        else
            holder.stockPriceHighLow.setTextSize(12F);
		holder.stockPriceChangeText.setText(strStockPriceChange);
        holder.stockPCTPriceChangeText.setText("("+strStockPCTPriceChange+")");

		switch(_dataType){
			case 0:
			case 1:
			case 5:
				// Zero counts as a rise, so an unchanged price gets the green colour and the raise
				// icon.
				if ( stockPriceChange>= 0) {
					holder.stockPriceText
							.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
					holder.stockPriceStatusRL
							.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise));
				} else {
					holder.stockPriceText
							.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
					holder.stockPriceStatusRL
							.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop));
				}

				holder.stockPriceStatusRL.setVisibility(View.VISIBLE);
				break;
			case 2:
			case 3:
			// These figures carry no direction, so they are drawn in black and the status mark is
			// removed from the layout.
			case 4:
				holder.stockPriceText
						.setTextColor(Color.BLACK);
				holder.stockPriceStatusRL.setVisibility(View.GONE);
				break;
			default:
				break;

		}

		return convertView;

	}

    /**
     * Returns true at the first char whose high byte is 0xFF, that is, in the range U+FF00 to
     * U+FFFF. For example, U+FF11 gives 0xFF11 & 0xFF00 = 0xFF00 and matches, while U+4E2D gives
     * 0x4E00 and does not. An empty string returns false, and a null name throws.
     */
    public boolean areAnyFullWidth(String name) {
        boolean isFullWid = false;
        for (char c : name.toCharArray()) {
            if ((c & 0xff00) == 0xff00) {
                isFullWid = true;
                break;

            }
        }
        return isFullWid;
    }

}
