package com.zentetec.on.quoteboard;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills the quote panel from the map fields. Both Display methods write the same views with
 * different titles, so the last one called decides what the panel shows.
 */
public class StockQuoteFragment extends BaseFragment {
    protected HashMap<String, Object> _stockInfoDetail = null;
    protected ArrayList<HashMap<String, Object>> _statusItemsList = null;

    public String _totalPriceValue = "-";
    public HashMap<String, Object> m_StockMoreData = null;

    protected String _dividend, _eps,_updatetimeO,_stockPriceChange;
    HashMap<String,Object> _infoItem;
    private View mView;

    /**
     * Needs at least 41 entries. Entries 0 to 39 are the cells of five columns of 8, and entry 40
     * carries the grid's "date". If entry 40 has no "date", nothing is drawn.
     */
    protected void _initUpDownStatus() {
        int _c = _statusItemsList.size();
        if (_c >= 41) {
            // Cuts the update time down to 8 digits so it can be compared as a number with the
            // grid date. For example, "yyyy/MM/dd hh:mm" becomes "yyyyMMdd".
            if (_updatetimeO != null && _updatetimeO.length() > 8) {
                _updatetimeO = _updatetimeO.replaceAll("/", "");
                _updatetimeO = _updatetimeO.substring(0, 8);
            }
            String _sDate = "";
            if (_c >= 41) {                
                if (!_statusItemsList.get(40).containsKey("date")){
                    return;
                }
                
                _sDate = _statusItemsList.get(40).get("date").toString();
            }

            int _v01 = globalCommonFunction._strToInt(_updatetimeO);
            int _v02 = globalCommonFunction._strToInt(_sDate);
            float _pc = globalCommonFunction._strToFloat(_stockPriceChange);

            int _pStatus;

            if (_pc > 0)
                _pStatus = 1;
            else if (_pc == 0)
                _pStatus = 0;
            else
                _pStatus = -1;

			// Today's cell is filled in only when the update date is later than the grid date.
			boolean _bNeedProcess = (_v01 > _v02) ? true : false;
			
			// Capping at 40 keeps entry 40, the date, from being drawn as a cell.
			if (_c > 40) _c = 40;
			boolean _bColEmpty = false;
			HashMap<String,Object> _infoItem;
			
			if (_bNeedProcess == true) {
				int _countEmpty = 0;
				// This checks the last cell of each column, at indices 7, 15, 23, 31 and 39. "-2"
				// there marks a slot still waiting for today's result. If any of these cells has
				// no value, or none of them holds "-2", the first column end (index 7) takes
				// today's status instead.
				for (int i = 1; i <= 5; i++) {
					_infoItem = (HashMap<String,Object>)_statusItemsList.get((i * 8) - 1);
					if (_infoItem.containsKey("itemvalue") == false) {
						_bColEmpty = true;
						break;
					}
					String _strBias = _infoItem.get("itemvalue").toString();
		
					if (_strBias.equalsIgnoreCase("-2")) {
						_countEmpty += 1;	
					}
				}			
				if (_countEmpty == 0)
					_bColEmpty = true;			
			}
			
            boolean _b = false;
            boolean _bFirstStop = false;
            
            for (int i = 0; i < _c; i++) {
                _infoItem = (HashMap<String,Object>)_statusItemsList.get(i);

				String _str = (!_infoItem.containsKey("itemvalue")) ? "null" : _infoItem.get("itemvalue").toString();
				int _iStatus = -10;
                
				//				-10 is no result  -1 is down   0 is stop   1 is up
				if (_str.equalsIgnoreCase("null"))
					_iStatus = -10;
				else if (_str.equalsIgnoreCase("0"))
					_iStatus = 0;
				else if (_str.equalsIgnoreCase("-1"))
					_iStatus = -1;
				else if (_str.equalsIgnoreCase("1"))
					_iStatus = 1;
				else
					_iStatus = -10;

				// 欄位無資料時, 用今天的升跌
				if (_bColEmpty == true) {
					// Only the first column end is replaced. Once _b is set, later column ends are
					// left alone.
					if (_b == false) {
						if ((i + 1) % 8 == 0) {
							_b = true;
							_iStatus = _pStatus;	
						}
					}
				}
				
				if (_bNeedProcess == true) {
					if (_b == false) {
						if ((i + 1) % 8 == 0) {							
							// A "-2" that is not taken here is drawn as no result (-10), because
							// the mapping above has no case for it.
							if (_str.equalsIgnoreCase("-2")) {
								_b = true;
								_iStatus = _pStatus;	
							}
						}
					}	
				}			

				// _bFirstStop turns true one pass after _b. So the cell that got today's status
				// stays visible, and only the column ends after it are marked -11 and hidden.
				if (_bFirstStop == true)
                    if ((i + 1) % 8 == 0)
                   	 	_iStatus = -11;
				
				// statusItems must hold at least 40 view ids, one for each drawn cell.
				ImageView _imageView = (ImageView) mView.findViewById(statusItems[i]);
				
				switch (_iStatus) {
					case 1:
						_imageView.setImageResource(R.drawable.icon_18road_box_raise);
						break;
					case 0:
						_imageView.setImageResource(R.drawable.icon_18road_box_stop);
						break;
					case -1:
						_imageView.setImageResource(R.drawable.icon_18road_box_drop);
						break;
					case -10:
						_imageView.setImageResource(R.drawable.icon_18road_box_rest);
						break;
					case -11:
						_imageView.setVisibility(View.GONE);
						break;
				}

                if (_b == true)
                    _bFirstStop = true;
            }
        }
    }
    

    
    /**
     * Any minus sign anywhere in the text gives red. Everything else gives green, including "0",
     * "" and text without digits. Both colours pass through getStockColorcode.
     */
    public int SetTextColor(final String text) {
        if (text.contains("-") == true) {
            return globalApp.getStockColorcode(Color.rgb(0xda, 0x00, 0x00));
        }
       return globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00));
    }

    public void DisplayNormalStock() {
        ImageView temp = (ImageView) mView.findViewById(R.id.hkstock);
        temp.setImageResource(R.drawable.bt_hk);

        TextView _Right3Title = (TextView) mView.findViewById(R.id.right3title);
        TextView _Right4Title = (TextView) mView.findViewById(R.id.right4title);
        _Right3Title.setText(cBasicUqil.TranlateCn("市盈率(倍)"));
        _Right4Title.setText(cBasicUqil.TranlateCn("息率"));

        TextView _monthHighTitle = (TextView) mView.findViewById(R.id.stntitle);
        TextView _monthHigh = (TextView) mView.findViewById(R.id.stn);
        _monthHigh.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        _monthHighTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        _monthHigh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        _monthHigh.setText(globalCommonFunction._fixStrNumDot("" + m_StockMoreData.get("mthHigh").toString(), 3));
        _monthHighTitle.setText(cBasicUqil.TranlateCn("一個月高"));

        TextView _monthLowTitle = (TextView) mView.findViewById(R.id.epstitle);
        TextView _monthLow = (TextView) mView.findViewById(R.id.eps);
        _monthLowTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        _monthLow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        _monthLow.setText(globalCommonFunction._fixStrNumDot("" + m_StockMoreData.get("mthLow").toString(), 3));
        _monthLowTitle.setText(cBasicUqil.TranlateCn("一個月低"));
        _monthLow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        TextView yearInterestTitle = (TextView) mView.findViewById(R.id.epstitle1);
        TextView yearInterest = (TextView) mView.findViewById(R.id.eps1);
        yearInterestTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        yearInterest.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        yearInterestTitle.setText(cBasicUqil.TranlateCn("全年每股盈利"));
        yearInterest.setText("");
        double tmp, a;
        // _eps must parse as a number here, because this line is outside the try. Rounding keeps 3
        // decimals, so 1.23456 becomes 1.235.
        tmp = Math.round(Double.parseDouble(_eps) * 1000) / 1000.0;
        // The pattern groups by thousands and drops trailing zeros, so 1234567.5 becomes
        // "1,234,567.5".
        DecimalFormat _formator3 = new DecimalFormat("##,###,###,###,###.###");
        try {
            yearInterest.setText(globalCommonFunction._fixStrNumDot(_formator3.format(tmp),3) + "元");
        } catch (Exception e) {
            Log.d("StockQuoteFragment", "aaa : DisplayNormalStock() : exception1");
        }
        TextView totalstockTile = (TextView) mView.findViewById(R.id.totalSumtitle);
        TextView totalstock = (TextView) mView.findViewById(R.id.totalSum);
        totalstockTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalstock.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        totalstockTile.setText(cBasicUqil.TranlateCn("發行股數"));

        // "-" is shown as it is, then replaced with "0" so the market value parse below gives 0
        // instead of throwing. The field keeps "0", so a later call shows "0" shares.
        if (_totalPriceValue.equalsIgnoreCase("-")) {
            totalstock.setText(_totalPriceValue);
            _totalPriceValue = "0";
        } else {
            a = Double.parseDouble(_totalPriceValue);
            a = Math.round(a * 1000) / 1000.0;
            // 億 is 10^8 and 萬 is 10^4. For example, 2,500,000,000 becomes 25億, and 123,456 becomes
            // 12.3456, which rounds to 12.346萬.
            if (a >= 100000000) {
                a /= 100000000.0;
                a = Math.round(a * 1000) / 1000.0;
                totalstock.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("億")); 
            } else if (a >= 10000) {
                a /= 10000;
                a = Math.round(a * 1000) / 1000.0;
                totalstock.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("萬"));
            } else {
                a = Math.round(a * 1000) / 1000.0;
                totalstock.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3));
            }
        }

        TextView totalValueTile = (TextView) mView.findViewById(R.id.dividendtitle);
        TextView totalValue = (TextView) mView.findViewById(R.id.dividend);
        totalValueTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // The title is set after the price lookup. A missing "stockPrice" or an unparseable value
        // therefore only logs, and both views keep their earlier text.
        try {
            String price = _stockInfoDetail.get("stockPrice").toString();
            totalValueTile.setText(cBasicUqil.TranlateCn("總市值"));
            // Market value is shares times price. For example, 2,000,000 × 12.5 = 25,000,000,
            // which shows as 2,500萬.
            a = Double.parseDouble(_totalPriceValue) * Double.parseDouble(price);
            if (a >= 100000000) {
                a /= 100000000.0;
                a = Math.round(a * 1000) / 1000.0;
                totalValue.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("億"));
            } else if (a >= 10000) {
                a /= 10000;
                a = Math.round(a * 1000) / 1000.0;
                totalValue.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("萬"));
            } else {
                a = Math.round(a * 1000) / 1000.0;
                totalValue.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3));
            }
        } catch (Exception e) {
            Log.d("StockQuoteFragment", "aaa : DisplayNormalStock() : exception2");
        }

        TextView yearearnTitle = (TextView) mView.findViewById(R.id.dividendtitle1);
        TextView yearearn = (TextView) mView.findViewById(R.id.dividend1);
        yearearnTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        yearearn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        yearearnTitle.setText(cBasicUqil.TranlateCn("全年每股派息"));
        // _dividend goes to the view without a numeric parse, so "-" or other text is shown as it
        // is.
        yearearn.setText(globalCommonFunction._fixStrNumDot(_dividend, 3) + cBasicUqil.TranlateCn("元"));

    }

    /**
     * Shows the fields for this instrument type. "stkPrice", "cbbcCPrice", "cnvRatio" and
     * "maturity" must be present. The three prices must be numeric, and "maturity" must have at
     * least 8 characters. Nothing here is inside a try, so a bad value throws.
     */
    public void DisplayCB() {
        ImageView temp = (ImageView) mView.findViewById(R.id.hkstock);
        temp.setImageResource(R.drawable.btn_cbbc);

        TextView _Right3Title = (TextView) mView.findViewById(R.id.right3title);
        TextView _Right3 = (TextView) mView.findViewById(R.id.stockPE);
        TextView _Right4Title = (TextView) mView.findViewById(R.id.right4title);
        TextView _Right4 = (TextView) mView.findViewById(R.id.stockIR);
        _Right3Title.setText(cBasicUqil.TranlateCn("行使價"));
        _Right4Title.setText(cBasicUqil.TranlateCn("收回價"));

        double a;
        DecimalFormat _formator = new DecimalFormat("##,###,###,###,###.###");
        a = Double.parseDouble(m_StockMoreData.get("stkPrice").toString());
        a = Math.round(a * 1000) / 1000.0;
        _Right3.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));

        a = Double.parseDouble(m_StockMoreData.get("cbbcCPrice").toString());
        a = Math.round(a * 1000) / 1000.0;
        _Right4.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));

        TextView _monthHighTitle = (TextView) mView.findViewById(R.id.stntitle);
        TextView _monthHigh = (TextView) mView.findViewById(R.id.stn);
        _monthHigh.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        _monthHighTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        _monthHigh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The "-" placeholder is shown as it is rather than parsed.
        if (!m_StockMoreData.get("mthHigh").toString().equalsIgnoreCase("-")) {
            a = Double.parseDouble(m_StockMoreData.get("mthHigh").toString());
            a = Math.round(a * 1000) / 1000.0;
            _monthHigh.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));
        } else
            _monthHigh.setText(m_StockMoreData.get("mthHigh").toString());
        _monthHighTitle.setText(cBasicUqil.TranlateCn("一個月高"));

        TextView _monthLowTitle = (TextView) mView.findViewById(R.id.epstitle);
        TextView _monthLow = (TextView) mView.findViewById(R.id.eps);
        _monthLowTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        _monthLow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        _monthLow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (!m_StockMoreData.get("mthLow").toString().equalsIgnoreCase("-")) {
            a = Double.parseDouble(m_StockMoreData.get("mthLow").toString());
            a = Math.round(a * 1000) / 1000.0;
            _monthLow.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));
        } else
            _monthLow.setText(m_StockMoreData.get("mthLow").toString());
        _monthLowTitle.setText(cBasicUqil.TranlateCn("一個月低"));

        TextView yearInterestTitle = (TextView) mView.findViewById(R.id.epstitle1);
        TextView yearInterest = (TextView) mView.findViewById(R.id.eps1);
        yearInterestTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        yearInterest.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        yearInterestTitle.setText(cBasicUqil.TranlateCn("換股比率"));

        a = Double.parseDouble(m_StockMoreData.get("cnvRatio").toString());
        a = Math.round(a * 1000) / 1000.0;
        yearInterest.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));

        TextView totalstockTile = (TextView) mView.findViewById(R.id.totalSumtitle);
        TextView totalstock = (TextView) mView.findViewById(R.id.totalSum);
        totalstockTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalstock.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        totalstockTile.setText(cBasicUqil.TranlateCn("槓桿比率"));

        yearInterestTitle.setText(cBasicUqil.TranlateCn("換股比率"));

        // "gearing" and "premium" are optional. When either is absent, its view keeps whatever
        // text it had before.
        if (m_StockMoreData.containsKey("gearing")) {
            a = Double.parseDouble(m_StockMoreData.get("gearing").toString());
            a = Math.round(a * 1000) / 1000.0;
            totalstock.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));
        }

        TextView totalValueTile = (TextView) mView.findViewById(R.id.dividendtitle);
        TextView totalValue = (TextView) mView.findViewById(R.id.dividend);
        totalValueTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        totalValueTile.setText(cBasicUqil.TranlateCn("溢價"));

        if (m_StockMoreData.containsKey("premium")) {
            a = Double.parseDouble(m_StockMoreData.get("premium").toString());
            a = Math.round(a * 1000) / 1000.0;
            totalValue.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3) + "%");
        }

        TextView yearearnTitle = (TextView) mView.findViewById(R.id.dividendtitle1);
        TextView yearearn = (TextView) mView.findViewById(R.id.dividend1);
        yearearnTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        yearearn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        yearearnTitle.setText(cBasicUqil.TranlateCn("到期日"));

        // maturity is yyyyMMdd, shown as yyyy/MM/dd
        yearearn.setText(m_StockMoreData.get("maturity").toString().substring(0, 4) + "/"
                + m_StockMoreData.get("maturity").toString().substring(4, 6) + "/"
                + m_StockMoreData.get("maturity").toString().substring(6, 8));
    }
}
