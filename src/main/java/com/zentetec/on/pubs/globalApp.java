package com.zentetec.on.pubs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.zentetec.on.cBasicSharePerferenceHelper;

import m18pool.m18JsonParser;

/**
 * The application state that the older screens share: the opened stock, the news list handed to
 * the content screen, screen sizes and one Volley queue. The screens reach it by casting
 * getApplication(), so the app's Application class extends it.
 */
public class globalApp extends MultiDexApplication {

	private static final String TAG = "globalApp";

	/** The rows of the news item that the content screen opens. */
	public static ArrayList<HashMap<String, Object>> listToContentData;

	public CStockInfo stockInfo = new CStockInfo();
	public int job;
	public int _screenWidth;
	public int _screenHeight;
	public int m_screenWidth;
	public int m_screenHeight;
	public Handler parentHandler;
	public ArrayList<HashMap<String, Object>> _newsList;
	public ArrayList<HashMap<String, Object>> _tempList;
	public ArrayList<HashMap<String, Object>> m_DataList;
	public ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	public boolean inForeground;
	public Context context;
	public int _clientWidth;
	public int _clientHeight;
	public Handler main1Handler;
	public HashMap<String, Object> stockInfoBase;
	public boolean _doUpdateSearchRecord;
	public int _userLoginStatus;
	private int currentFrameIndex;
	private int lastFrameIndex;

	/** False after a reader failed to load its data. */
	public boolean successStatus = true;

	private RequestQueue requestQueue;

	/** The older screens read their settings and size their blocks to the screen from the start, before any of them measures it. */
	@Override
	public void onCreate() {
		super.onCreate();
		cBasicSharePerferenceHelper.m_Context = this;
		_clientHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();
	}

	public void setSuccessStatus(boolean _status) {
		successStatus = _status;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
		return requestQueue;
	}

	/** Keeps the stock that is being opened, with the job (page) number that opens it. */
	public void AddStock(int _job, String _stockCode) {
		job = _job;
		stockInfo.stockCode = _stockCode;
	}

	/** Rise and fall colours and icons: this app draws them as given. */
	public static int getStockColorcode(int _color) {
		return _color;
	}

	public static int getPortfolioColorcode(int _color) {
		return _color;
	}

	public static int getStockColor(int _drawableId) {
		return _drawableId;
	}

	/** The tab (frame) shown by the main screen; the one before it is kept as the last index. */
	public void setCurrentFrameIndex(int _idx) {
		lastFrameIndex = currentFrameIndex;
		currentFrameIndex = _idx;
	}

	public int getCurrentFrameIndex() {
		return currentFrameIndex;
	}

	public int getLastFrameIndex() {
		return lastFrameIndex;
	}

	/** Block 02 gets the screen height that blocks 01 and 03 leave. */
	public void _initViewInfo(LinearLayout _block01, LinearLayout _block02, LinearLayout _block03) {
		_block02.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				_clientHeight - _block01.getLayoutParams().height - _block03.getLayoutParams().height));
	}

	/** As _initViewInfo, with a top banner in block 03. */
	public void _initViewInfoTopBanner(LinearLayout _block01, LinearLayout _block02, LinearLayout _block03) {
		_initViewInfo(_block01, _block02, _block03);
	}

	/** As _initViewInfo, for the sideways chart screen (the client size is measured sideways there). */
	public void _initViewInfoHori(LinearLayout _block01, LinearLayout _block02, LinearLayout _block03) {
		_initViewInfo(_block01, _block02, _block03);
	}

	/** Block 02 gets the screen height that block 01 leaves. */
	public void _initViewInfoFor2(LinearLayout _block01, LinearLayout _block02) {
		_block02.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				_clientHeight - _block01.getLayoutParams().height));
	}

	public float pxFromDp(float _dp) {
		return _dp * getResources().getDisplayMetrics().density;
	}

	/** Ad view (0) and click (1) log of a zone; ads make no network call here, so it is logged. */
	public void ADLog(String _zone, int _type) {
		Log.d(TAG, "ADLog " + _zone + " " + _type);
	}

	/** The location (stats) hit of an opened quote, logged as the page views are. */
	public void UpdateLocation(String _url, String _query) {
		Log.d(TAG, "UpdateLocation " + _url + "?" + _query);
	}

	/** The top bar's Hong Kong index data, loaded by LoadTopJsHKData. */
	public JSONArray topJsHKData;

	/** Loads the top bar's Hong Kong index data once (when automatic refresh is turned off). */
	public void LoadTopJsHKData() {
		new Thread(new Runnable() {
			public void run() {
				topJsHKData = new m18JsonParser().getJSONArrayFromUrl("http://quotes.example/js/mobile/real/index/hk_index_mobile_r.js");
			}
		}).start();
	}

	/** Page-view log of the older screens. */
	public void UrchinLog(String _path) {
		Log.d(TAG, "UrchinLog " + _path);
	}

	/** With _removeBad, drops the rows that lack a field named in _fields ("a|b|c"). */
	public void verifyListData(ArrayList<HashMap<String, Object>> _list, String _fields, boolean _removeBad) {
		for (int i = _list.size() - 1; i >= 0; i--) {
			if (_removeBad && !verifyItemData(_list.get(i), _fields)) _list.remove(i);
		}
	}

	public boolean verifyItemData(HashMap<String, Object> _item, String _fields) {
		for (String f : _fields.split("\\|")) {
			if (!_item.containsKey(f) || _item.get(f) == null) return false;
		}
		return true;
	}

	/** Applies the language setting (TsCnSetting "1": simplified, else traditional Chinese) to the resources. */
	public void setLocal() {
		cBasicSharePerferenceHelper.m_Context = this;
		Configuration config = getResources().getConfiguration();
		config.locale = "1".equals(cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting"))
				? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/** Readies the text conversion (cBasicUqil.TranlateCn) to read the language setting. */
	public void GetTextConvertor() {
		cBasicSharePerferenceHelper.m_Context = this;
	}

	/** A short ad script is a tracking call only; ads make no network call here, so it is logged. */
	public void GetTrackingTask(String _adScript) {
		Log.d(TAG, "GetTrackingTask " + _adScript);
	}

	/** Called as a screen opens; the screens in this app need nothing more set up. */
	public void SetDataInCall() {
	}

	public void onActivityResumed(Activity activity) {
		inForeground = true;
	}

	public void onActivityPaused(Activity activity) {
		inForeground = false;
	}

	public int getWindowWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
