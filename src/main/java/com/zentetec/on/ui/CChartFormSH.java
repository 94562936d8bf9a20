/*
 * Offers only the daily line chart, read from a location-specific path. _initControls hides three
 * time buttons and the second root button after the parent wires them. _doSwitchChart repeats the
 * parent's selection logic, except that the daily URL uses another host with _location in its
 * path. onCreate calls both through overriding, so they replace the parent's behaviour.
 */
package com.zentetec.on.UI;

import android.view.View;

import com.zentetec.on.R;
import com.zentetec.on.utils.general.cBasicUqil;

public class CChartFormSH extends CChartForm {

	@Override
	public void _initControls() {
		super._initControls();
		
		// With these hidden, the only reachable choice is root 1 with index 1.
		_chartTypeButton02.setVisibility(View.GONE);
		_chartTypeButton03.setVisibility(View.GONE);
		_chartTypeButton04.setVisibility(View.GONE);
		
		_chartTypeRootButton02.setVisibility(View.GONE);
	}

	/**
	 * Duplicates the parent's method instead of calling super, so changes to the parent's URL
	 * rules must be copied here.
	 */
	@Override	
	public void _doSwitchChart() {

		showToast(cBasicUqil.TranlateCn("圖表載入中"));
		
		_chartTypeRootButton01.setImageResource(R.drawable.chartmenu_01_l);
		_chartTypeRootButton02.setImageResource(R.drawable.chartmenu_02_l);

		_chartTypeButton01.setImageResource(R.drawable.timemenu_01_l);
		_chartTypeButton02.setImageResource(R.drawable.timemenu_02_l);
		_chartTypeButton03.setImageResource(R.drawable.timemenu_03_l);
		_chartTypeButton04.setImageResource(R.drawable.timemenu_04_l);

		String _sUrl = "";
		if (_chartTypeRoot == 1) {
			_chartTypeButton01.setVisibility(View.VISIBLE);

			_chartTypeRootButton01
					.setImageResource(R.drawable.chartmenu_01_l_o);

			switch (_chartTypeButtonIndex) {
			case 1:
				_chartTypeButton01
						.setImageResource(R.drawable.timemenu_01_l_o);
				// "location" in the template is replaced by _location, which is never null
				// (default "sh"). Example: "sh" and code 600000 give
				// ".../fin/chart/sh/delay/d1/600000_d1.png".
				_sUrl = "http://203.0.113.11/fin/chart/location/delay/d1/"
						.replace("location", _location)
						+ _stockCode + "_d1.png";				
				break;
			case 2:
				_chartTypeButton02
						.setImageResource(R.drawable.timemenu_02_l_o);
				// The remaining cases keep the parent's URLs, though the hidden buttons leave them
				// unreachable.
				_sUrl = "http://203.0.113.10/fin/chart/" + "delay/m1/"
						+ _stockCode + "_m1.png";				
				break;
			case 3:
				_chartTypeButton03
						.setImageResource(R.drawable.timemenu_03_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/m3/" + _stockCode + "_m3.png";
				break;

			case 4:
				_chartTypeButton04
						.setImageResource(R.drawable.timemenu_04_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/m6/" + _stockCode + "_m6.png";
				break;

			}
		} else {
			_chartTypeButton01.setVisibility(View.GONE);
			_chartTypeButton04.setVisibility(View.VISIBLE);

			_chartTypeRootButton02
					.setImageResource(R.drawable.chartmenu_02_l_o);

			switch (_chartTypeButtonIndex) {
			case 2:
				_chartTypeButton02
						.setImageResource(R.drawable.timemenu_02_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/candle/m1/" + _stockCode
						+ "_m1.png";
				break;
			case 3:
				_chartTypeButton03
						.setImageResource(R.drawable.timemenu_03_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/candle/m3/" + _stockCode
						+ "_m3.png";
				break;

			case 4:
				_chartTypeButton04
						.setImageResource(R.drawable.timemenu_04_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/candle/m6/" + _stockCode
						+ "_m6.png";
				break;

			}
		}

		_initChartImage(_sUrl);
	}
}
