/*
 * Shows one bottom banner from an OpenX ad response and routes its clicks. loadbanner releases the
 * previous ad, then asks OpenX for a zone; onDataReady reads ad.target, maps it with targetToType
 * and hands the JSON to the matching do* method. Each of those methods builds a fresh child
 * controller that fills the shared _bannerLayout and reports height through _CallbackInterface.
 * The Lorvera, VPON and AdMob paths, and house ads with eb: targets, first call lgLog, which loads
 * the ad's logUrl in a hidden WebView. handleHouseadClick turns a clicked URL's scheme into an
 * Intent.
 */
package com.elrilor.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.zentetec.on.pubs.globalApp;
import com.elrilor.OpenX;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class passes itself as the listener to each child controller, so their failures and house-ad
 * clicks come back to onAdFail and handleHouseadClick here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BannerMainController extends OpenX implements OpenX.OnOpenXOperationListener{
	
	/**
	 * These are the codes targetToType returns and onDataReady switches on.
	 */
	private static final int TYPE_UNKNOWN = -1;
	
	private static final int TYPE_LORVERA = 0;
	
	private static final int TYPE_VPON = 1;
	private static final int TYPE_ADMOB = 2;
	private static final int TYPE_FLURRY = 3;
	private static final int TYPE_HOUSEAD = 4;
	
	/**
	 * The constructor sets this field and _bannerLayout; release calls removeAllViews on the
	 * layout without a null check, so the layout passed in must not be null.
	 */
	private Context _context;
	
	private LinearLayout _bannerLayout;
	/**
	 * lgLog clears the old view before creating a new one, so at most one log view is held; it
	 * stays null until the first lgLog call.
	 */
	private WebView _lglogview;
	
	/**
	 * Each field is replaced by a new instance on every matching ad, and is kept so that release
	 * can free the last one created.
	 */
	private VponBottomBannerController _vpon;
	private AdmobBottomBannerController _admob;
	private HouseadBottomBannerController _housead;
	
	/**
	 * This callback may be null; it is passed to every child controller. Set it before loadbanner,
	 * or the first ad's height goes unreported.
	 */
	private OpenX.ADheightInterface  _CallbackInterface;
	
	public BannerMainController(Context context, LinearLayout layout) {
		super(context);
		this._context = context;
		this._bannerLayout = layout;
		
		this._bannerLayout.setOnClickListener(null);
	}
	
	/**
	 * release runs first so that views and controllers from the previous ad are gone before the
	 * new request; the response arrives later in onDataReady.
	 */
	public void loadbanner(String _zoneid){
		release();
		super.loadOpenX(_zoneid);
	}
	
	public void setADCenter(){
		if(_bannerLayout != null){		    
		    // These params replace any params the layout already had, including margins; the
		    // gravity takes effect only inside a LinearLayout parent.
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    params.gravity = Gravity.CENTER;
		    _bannerLayout.setLayoutParams(params);
	   }
	}
	public void setADHeightInterface(OpenX.ADheightInterface _in){
		 _CallbackInterface = _in;
	}

	@Override
	protected void onDataReady(JSONObject _data) throws JSONException, NullPointerException {
				
		// getJSONObject throws JSONException if "ad" is missing, while optString returns an empty
		// string when "target" is absent.
		String _target = decodeString(_data.getJSONObject("ad").optString("target"));
		
		switch(targetToType(_target)) {
		
		
		case TYPE_LORVERA:		
			Log.d("opx", "banner TYPE_LORVERA) " + _target);
			dohotmob(_data);
			break;
		case TYPE_ADMOB:
			Log.d("opx", "banner TYPE_ADMOB) " + _target);
			doadmob(_data);
			break;
		case TYPE_FLURRY:

			break;
		case TYPE_VPON:
			Log.d("opx", "banner TYPE_VPON) " + _target);
			dovpon(_data);
			break;
		case TYPE_HOUSEAD:
			Log.d("opx", "banner TYPE_HOUSEAD) " + _target);
			dohousead(_data);
			break;
		case TYPE_UNKNOWN:
			// No child controller runs for an unknown target, so this height of 0 is the only
			// report the host receives for it.
			if(_CallbackInterface != null){
				_CallbackInterface.callback(0);	
			}
			Log.d("opx", "banner unknown target) " + _target);
			break;
		}
		
	}

	@Override
	protected void onDataReady_multiple(JSONObject[] _data_multiple)
			throws JSONException, NullPointerException {
		
	}

	/**
	 * Rules run top to bottom and the first match wins, so "lorvera_" is found anywhere in the
	 * string before any exact match is tried. Examples: "lorvera_direct" gives LORVERA, "VPON" gives
	 * VPON, "eb:x" gives HOUSEAD, "xyz" gives UNKNOWN.
	 */
	@Override
	protected int targetToType(String _target) {
		
		int ret = TYPE_HOUSEAD;
		
		if (_target.contains("lorvera_")) {
			ret = TYPE_LORVERA;
		} 
		else if (_target.equalsIgnoreCase("vpon")) {
			ret = TYPE_VPON;
		} 
		else if (_target.equalsIgnoreCase("_blank")) {
			ret = TYPE_HOUSEAD; 
		} 
		else if (_target.contains("db:")) {
			ret = TYPE_HOUSEAD;
		}
		else if (_target.contains("advert:")) {
			ret = TYPE_HOUSEAD;
		}
		else if (_target.contains("eb:")) {
			ret = TYPE_HOUSEAD;
		}		
		else if (_target.equalsIgnoreCase("admob")) {
			ret = TYPE_ADMOB;
		} 
		else if (_target.equalsIgnoreCase("yahoo")) {
			ret = TYPE_FLURRY;
		}
		else {
			ret = TYPE_UNKNOWN;
		}
		
		return ret;
	}
	
	/*==============================================================
	 *	Housead 
	 *=============================================================*/
	private void dohousead(JSONObject _data) throws JSONException, NullPointerException {
	
		_housead = new HouseadBottomBannerController(_context, this);
		
		String _target = decodeString(_data.getJSONObject("ad").optString("target"));
		String htmlcode_key = "html";
		// An eb: target sends its log request and takes its markup from "htmltemplate" instead of
		// "html".
		if (_target.contains("eb:")){
			lgLog(_data);
			htmlcode_key = "htmltemplate";
		}
		
		// adcode stays null when the key is absent or its value is empty, and the controller
		// receives that null.
		String adcode = null;
		if(_data.getJSONObject("ad").has(htmlcode_key) && !_data.getJSONObject("ad").optString(htmlcode_key).isEmpty()){
			adcode = decodeString(_data.getJSONObject("ad").optString(htmlcode_key));
		}
		
		try{
			// _stockCode is inherited from OpenX; a NullPointerException while loading is printed
			// rather than thrown to the caller.
			_housead.loadBottomBanner(_bannerLayout, adcode, _target, _CallbackInterface, _stockCode);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		
	}
	
	/*==============================================================
	 *	Lorvera
	 *=============================================================*/
	private void dohotmob(JSONObject _data) throws JSONException, NullPointerException {
		lgLog(_data);
		//make log
		String _target = decodeString(_data.getJSONObject("ad").optString("target"));
		if(_target.equalsIgnoreCase("lorvera_direct")){
			
		}else if(_target.equalsIgnoreCase("lorvera_network")){
			
		}
	}
	
	/*==============================================================
	 *	VPON
	 *=============================================================*/
	private void dovpon(JSONObject _data) throws JSONException, NullPointerException  {
		lgLog(_data);
		//make log
		_vpon = new VponBottomBannerController(_context, this);
		_vpon.loadBottomBanner(_bannerLayout, _CallbackInterface);
	}

	/*==============================================================
	 *	Admob
	 *=============================================================*/
	private void doadmob(JSONObject _data) throws JSONException, NullPointerException  {
		lgLog(_data);
		//make log
		_admob = new AdmobBottomBannerController(_context, "ca-app-pub-0000000000000000/0000000000", this);
		// AdSize.BANNER is the standard 320x50 dp banner size.
		_admob.loadBottomBanner(_bannerLayout, AdSize.BANNER, _CallbackInterface);
			       
	}

	/*==============================================================
	 *	Release
	 *=============================================================*/
	@Override
	public void release() {
		// removeAllViews clears whatever the last child controller added before each controller
		// releases its own resources.
		super.release();
		
		_bannerLayout.removeAllViews();
		
		if(_housead != null){
			_housead.release();
		}
		if(_admob != null) {
         	_admob.release();
         }
        if(_vpon != null){
			_vpon.release();
		}
        
        // _lglogview is null before the first lgLog call; the catch keeps a NullPointerException
        // from clearWebView from ending release.
        try{
        	clearWebView(_lglogview);
        }catch(NullPointerException e){
        	e.printStackTrace();
        }
	}
	
	public void lgLog(JSONObject _data) throws JSONException {
		// The log view is rebuilt on each call, with file access off and JavaScript on. Nothing
		// here adds it to a layout; loading the URL is what issues the request.
		String logUrl = decodeString(_data.getJSONObject("ad").optString("logUrl"));
		
		if(_lglogview != null){
			try{
	        	clearWebView(_lglogview);
	        }catch(NullPointerException e){
	        	e.printStackTrace();
	        }
		}
		_lglogview = new WebView(_context.getApplicationContext());
		_lglogview.getSettings().setAllowFileAccess(false);
		_lglogview.getSettings().setJavaScriptEnabled(true);
		try{
			_lglogview.loadUrl(logUrl);
			Log.d("opx", "banner lglog) " + logUrl);
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onAdFail() {
		// This falls back to a fixed zone id; loadbanner releases the failed ad before requesting
		// it.
		loadbanner("1806");
	}
	
	/*
	 *  Click Handler
	 */
	@Override
	public boolean handleHouseadClick(String _url) {
		// The method returns true even when no scheme matches or starting the activity fails.
		boolean ret = true;
		
		Log.d("opx", "house ad click) " + _url);

		try {
			if (_url.startsWith("http://") || _url.startsWith("https://")) {
				Uri uri = Uri.parse(_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				_context.startActivity(intent);
			}
			else if (_url.startsWith("http-inhouse://")) {
				Intent intent = new Intent();
				intent.setClass(_context, com.zentetec.on.UI.cAdWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", _url.replace("http-inhouse", "http"));
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
			else if (_url.startsWith("https-inhouse://")) {
				Intent intent = new Intent();
				intent.setClass(_context, com.zentetec.on.UI.cAdWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", _url.replace("https-inhouse", "https"));
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
			else if (_url.startsWith("video://")) {
				Intent intent = new Intent();
				intent.setClass(_context, com.zentetec.on.UI.CVideoForm.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoUrl", _url.replaceAll("video://", "http://"));
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
			else if (_url.indexOf("stock://") >= 0) {

				String _stockCodeURL= _url.replace("stock://", "");

				Intent intent = new Intent();
				intent.setClass(_context, com.zentetec.on.quoteboard.StockActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("_stockCode", _stockCodeURL);
				bundle.putString("_stockChName", "");
				bundle.putInt("dataType", 1);
				intent.putExtras(bundle);
				_context.startActivity(intent);

				// A failed cast to globalApp throws after StockActivity has already started, and
				// the outer catch logs it.
				globalApp gb = (globalApp)_context.getApplicationContext();
				if ( gb != null )
					gb.AddStock(1998, _stockCodeURL);

			} 
			else if (_url.startsWith("market:")) {
				String marketName = "";
				if( _url.contains("details?id=") )
					marketName = _url.replace("market://details?id=", "");
				else
					marketName = _url.replace("market://", "");
				
				_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+marketName))); 
			}	
			//影音廣告
			else if (_url.toLowerCase(Locale.US).indexOf("videoshare://") >= 0){
				Intent intent = new Intent();
				intent.setClass(_context, com.zentetec.on.UI.CVideoForm.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoUrl", _url.replaceAll("videoshare://", "http://").replaceAll("videoShare://", "http://"));
				bundle.putString("sharead", "true");
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
			//電話
			else if (_url.startsWith("telephone://")) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				String _telURL = _url.replace("telephone://", "tel://");
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(_telURL)); 
				_context.startActivity(intent);
			}
			else if (_url.startsWith("tel://")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(_url)); 
				_context.startActivity(intent);
			}
			//WebView
			else if (_url.startsWith("webview://")){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( _url.replace("webview://", "http://")));
				_context.startActivity(browserIntent);
			}
			//Safari
			else if (_url.startsWith("safari://")){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( _url.replace("safari://", "http://")));
				_context.startActivity(browserIntent);
			}
			else if( _url.indexOf("play.google.com") >= 0 ){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( _url ));
				_context.startActivity(browserIntent);
			}
			
		} catch (Exception ex ) {
			// Any exception, including a missing handler for an Intent, is logged here so that a
			// click never throws to the caller.
			Log.e("opx", "house ad click failed) " + _url, ex);
		}

		return ret;
	}
	
}
