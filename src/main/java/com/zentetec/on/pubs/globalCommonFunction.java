package com.zentetec.on.pubs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.sectornews.gson.Article2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** Number, date and stock-code helpers of the older screens. */
public class globalCommonFunction {

	private static final String TAG = "globalCommonFunction";

	/** 360 video rows of the opened list; the lists clear them before a new page. */
	public static HashMap<String, Object> m_360VdoMapping;
	public static ArrayList<HashMap<String, Object>> m_360VdoMapList;

	private Context m_Context;

	public globalCommonFunction(Context _ctx) {
		m_Context = _ctx;
	}

	public float pxFromDp(float _dp) {
		return _dp * m_Context.getResources().getDisplayMetrics().density;
	}

	public static double _strToDouble(String _s) {
		try {
			return Double.parseDouble(_s.trim().replace(",", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public static float _strToFloat(String _s) {
		return (float) _strToDouble(_s);
	}

	public static int _strToInt(String _s) {
		return (int) _strToDouble(_s);
	}

	/** The number with _dot decimals; text that is no number is returned as it is. */
	public static String _fixStrNumDot(String _s, int _dot) {
		try {
			return new BigDecimal(_s.trim().replace(",", "")).setScale(_dot, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return _s;
		}
	}

	/** As _fixStrNumDot, with thousands separators. */
	public static String _fixStrPriceNumDot(String _s, int _dot) {
		try {
			BigDecimal v = new BigDecimal(_s.trim().replace(",", "")).setScale(_dot, RoundingMode.HALF_UP);
			return String.format("%,." + _dot + "f", v);
		} catch (Exception e) {
			return _s;
		}
	}

	/** A large amount in 萬 (10^4) or 億 (10^8), with _dot decimals. */
	public static String formatStockPriceValue(String _s, int _dot) {
		double v = _strToDouble(_s);
		double a = Math.abs(v);
		if (a >= 100000000d) return _fixStrNumDot(String.valueOf(v / 100000000d), _dot) + "億";
		if (a >= 10000d) return _fixStrNumDot(String.valueOf(v / 10000d), _dot) + "萬";
		return _fixStrNumDot(String.valueOf(v), _dot);
	}

	public static String formatStockPriceValue(String _s, int _dot, String _unit) {
		return formatStockPriceValue(_s, _dot) + _unit;
	}

	/** A percentage with _dot decimals and "%"; blank for no value. */
	public static String formatPercentageValue(String _s, int _dot) {
		if (_s == null || _s.trim().length() == 0) return "";
		return _fixStrNumDot(_s, _dot) + "%";
	}

	/** A percentage value with two decimals, without the sign "%". */
	public static String getPencentageValue(String _s) {
		if (_s == null || _s.trim().length() == 0) return "";
		return _fixStrNumDot(_s, 2);
	}

	/** The layout weight of a rise, no-change or fall count. */
	public static float handleSectorStatusWeight(String _s) {
		return _strToFloat(_s);
	}

	/** "yyyymmdd..." as "yyyy-mm-dd". */
	public static String _strDate(String _s) {
		if (_s == null || _s.length() < 8 || _s.indexOf('-') >= 0) return _s;
		return _s.substring(0, 4) + "-" + _s.substring(4, 6) + "-" + _s.substring(6, 8);
	}

	/** "yyyymmddhhmm..." as "yyyy-mm-dd hh:mm". */
	public static String _strDateTime(String _s) {
		if (_s == null || _s.length() < 12) return _strDate(_s);
		return _strDate(_s) + " " + _s.substring(8, 10) + ":" + _s.substring(10, 12);
	}

	/** The time part "hh:mm" of an update time "yyyy-mm-dd hh:mm[:ss]" (or "yyyymmddhhmm"). */
	public static String _strDateCut(String _s) {
		if (_s == null) return _s;
		int sp = _s.indexOf(' ');
		if (sp >= 0) {
			String t = _s.substring(sp + 1);
			return t.length() > 5 ? t.substring(0, 5) : t;
		}
		if (_s.length() >= 12) return _s.substring(8, 10) + ":" + _s.substring(10, 12);
		return _s;
	}

	/** A Hong Kong stock code padded with zeros to five digits. */
	public static String _fullStockCode(String _s) {
		String s = _s.trim();
		while (s.length() < 5) s = "0" + s;
		return s;
	}

	/** "SH" or "SZ" for a six-digit mainland code (6... Shanghai, else Shenzhen), otherwise "HK". */
	public static String getStockType2(String _s) {
		String s = _s.trim();
		if (s.length() == 6) return s.startsWith("6") || s.startsWith("9") ? "SH" : "SZ";
		return "HK";
	}

	/** The exchange suffix shown after a mainland code: ".SH" or ".SZ". */
	public static String getStockType(String _s) {
		String t = getStockType2(_s);
		return t.equals("HK") ? "" : "." + t;
	}

	/** False when the language setting (TsCnSetting) is "1", simplified Chinese. */
	public static boolean isTraditionalChinese(Context _ctx) {
		cBasicSharePerferenceHelper.m_Context = _ctx;
		return !"1".equals(cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting"));
	}

	/** Red for a negative text, green otherwise, through the rise/fall colour setting. */
	public static void setSignTextColor(Context _ctx, TextView _tv, String _s) {
		if (_s != null && _s.startsWith("-")) _tv.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
		else _tv.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
	}

	/** Pixels for a size drawn for a screen _designWidth wide, at this screen's width. */
	public static int calcPx(Context _ctx, double _designWidth, double _size) {
		return (int) (_ctx.getResources().getDisplayMetrics().widthPixels * _size / _designWidth);
	}

	public static DisplayMetrics getScreenInfo(Context _ctx) {
		return _ctx.getResources().getDisplayMetrics();
	}

	public static void showAlert(Context _ctx, String _msg) {
		new AlertDialog.Builder(_ctx).setMessage(_msg).setPositiveButton("確定", null).show();
	}

	/** Calls the URL once (a tracking hit) on a worker thread. */
	public static void requestFromURL(final String _url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(_url).openConnection();
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
					Log.d(TAG, "requestFromURL " + e);
				}
			}
		}).start();
	}

	/** One row as a one-row list, for the content screen. */
	public static ArrayList<HashMap<String, Object>> getCurrentMapList(HashMap<String, Object> _row) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(_row);
		return list;
	}

	/** The rows of _data whose "type" is _type (all rows for a null _type), for the content screen. */
	public static ArrayList<HashMap<String, Object>> getCurrentMapList(ArrayList<HashMap<String, Object>> _data, String _type, String _section) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> row : _data) {
			if (_type == null || _type.equals(row.get("type"))) list.add(row);
		}
		return list;
	}

	/** Appends a new page of rows to the shown rows. */
	public static ArrayList<HashMap<String, Object>> addDataToOri(ArrayList<HashMap<String, Object>> _ori, ArrayList<HashMap<String, Object>> _data) {
		if (_ori == null) return _data;
		_ori.addAll(_data);
		return _ori;
	}

	/** Adds the article's 360 video row from m_360VdoMapping, when one is mapped to its id. */
	public static HashMap<String, Object> update360VideoMap(Article2 _article, HashMap<String, Object> _map) {
		if (m_360VdoMapping != null && _article.getArticleId() != null && m_360VdoMapping.containsKey(_article.getArticleId()))
			_map.put("vdo360", m_360VdoMapping.get(_article.getArticleId()));
		return _map;
	}
}
