/*
 * Shows the user's stock portfolio as a list with a total market value and total earnings. Rows
 * come from a JSON string cached in shared preferences or, if that is empty or unreadable, from a
 * cookie the server sets when an off-screen WebView loads a page. Each row's code is looked up
 * through the shared CXMLTreatment for name and price, then setListData computes values, re-caches
 * the rows and posts them to the adapter on the UI thread. Parsing and lookups run on worker
 * threads, and a progress dialog covers each load. Adding a stock posts it to the server, clears
 * the cache and reloads from the cookie once the confirmation dialog is dismissed.
 */
package com.zentetec.on.portfolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.StockActivity;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioFragment  extends Fragment {
	
	/**
	 * Formatted total value and total earnings text built by setListData, blank when nothing is
	 * held.
	 */
	String _strHeld;
	String _strEarn;
	/**
	 * Raw total earnings from the last setListData, used only to choose the earnings text colour.
	 */
	double _totalEarn;
	/**
	 * One helper shared by every load thread; the key and stock type are set on it just before
	 * each lookup.
	 */
	CXMLTreatment _xmlTreatment;
	ListView _listView;
	PortfolioAdapter _adapter;
	View _view;
	EditText _editTextCode;
	WebView _webView;
	/**
	 * Rows from the last setListData; item clicks index into it by list position.
	 */
	JSONArray _listData;
	/**
	 * Attached to the logout button in onCreateView, so setOnClickListener must be called before
	 * the view is created or the button gets null.
	 */
	View.OnClickListener listener;
    /**
     * Null when no progress dialog is shown; _killProgressBox sets it back to null after
     * dismissing.
     */
    ProgressDialog 		_progressDlg 	= null;
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _xmlTreatment = new CXMLTreatment();
        // Set here because onCreateView starts a load that uses this helper.
        _xmlTreatment.context = getActivity ();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	_view = inflater.inflate(R.layout.portfolio_fragment, container, false);
    	
    	// set listview
    	_adapter = new PortfolioAdapter(getActivity(), new JSONArray());
    	// The adapter starts empty; rows arrive later from setListData.
    	_listView = (ListView)_view.findViewById(R.id.lv_portfolio);
    	_listView.setAdapter(_adapter);
    	
    	// load data webview
    	loadCookiesWithSavedString();
    	
    	// listview long click listener
		_listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			// Returning true consumes the long press so a normal item click is not also delivered.
			public boolean onItemLongClick (AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				getActivity().openOptionsMenu();
				return true;
			};
		});
		
		// listview click listener
		_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,long id) {
				// Copies the clicked row's code, name, amount held and average price into the
				// extras for StockActivity; any lookup failure is only logged.
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(getActivity(), StockActivity.class);
					bundle.putString("_stockCode", _listData.getJSONObject(position).getString("stockCode"));
					bundle.putString("_stockChName", _listData.getJSONObject(position).getString("stockChName"));
					bundle.putString("stockHeldAmount", _listData.getJSONObject(position).getString("stockHeldAmount"));
					bundle.putString("stockAverageInPrice", _listData.getJSONObject(position).getString("stockAverageInPrice"));
					bundle.putInt	("dataType", 2);	// 2:portfolio view
					intent.putExtras(bundle);
		    		startActivity(intent);
				} 
				catch (Exception e) { e.printStackTrace(); }
			}
		});
		
		// edittext
		_editTextCode = (EditText)_view.findViewById(R.id.editTextCode);
		_editTextCode.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        	if (s.toString().equals("") == true){
	        		_editTextCode.setBackgroundResource(R.drawable.edittxt_search_num);
	        	}
	        	else {
	        		_editTextCode.setBackgroundResource(R.drawable.edittxt_search_num_empty);
	        	}
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start,int before, int count) {}
	       
	    }); 
		
		// logout button
		ImageView btnLogout = (ImageView)_view.findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(listener);
		
		// add button
		ImageView btnJoin = (ImageView)_view.findViewById(R.id.btnJoin);
		btnJoin.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The progress dialog is shown on the UI thread before the worker starts, because
    			// the submit blocks on a network call.
    			_showProgressBox();
    			new Thread(new Runnable() {
    	    		@Override
    	    		public void run() {
    	    			if (_editTextCode.getText().toString().equals("") == true){
    	    				showDialog(getActivity().getResources().getString(R.string.txt_enter_stock), new OnClickListener(){
    	    					public void onClick(DialogInterface dialog, int id){dialog.dismiss();}
    	    				}, null);
    	    				_killProgressBox();
    	    			}
    	    			else {
    	    				// savePortfolioBuy dismisses the progress dialog and shows the result
    	    				// itself; the input is then cleared and the keyboard hidden, whatever
    	    				// the outcome.
    	    				savePortfolioBuy(_editTextCode.getText().toString());
    	    				getActivity().runOnUiThread(new Runnable(){
    	    					@Override
    	    					public void run() {
    	    						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	    						imm.hideSoftInputFromWindow(_editTextCode.getWindowToken(), 0);
    	    						_editTextCode.clearFocus();
    	    						_editTextCode.setText("");
    	    					}
    	    				});
    	    			}
    	    		}
    			}).start();
    		};
    	});
		
		ImageView barFacebook = (ImageView)_view.findViewById(R.id.barFacebook);
		barFacebook.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
			  // Opens the page in whatever app handles ACTION_VIEW for the link.
			  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/money18"));
			  startActivity(intent);
		    }
		});
		
		return _view;
	}
    
    public void setOnClickListener(View.OnClickListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Rebuilds the list from the cached JSON rows, looking up each code's current name and price
     * on a worker thread; an empty or missing cache goes straight to loadCookies.
     */
    public void loadCookiesWithSavedString() {
    	
    	_showProgressBox();
    	final String str = cBasicSharePerferenceHelper.GetSavedStringByKey("USER_FAVORITE_STOCK");
    	if (str == null || str.equalsIgnoreCase("") == true){
			loadCookies();
    	}
    	else {
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					// If the cached text is not a valid JSON array, the fallback to
    					// loadCookies runs on the UI thread because it creates a WebView.
    					JSONArray savedData = new JSONArray(str);
    					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    					
    					for (int i = 0; i < savedData.length(); i++){
    						HashMap<String, Object> _item = new HashMap<String, Object>();

    						String stockCode = savedData.getJSONObject(i).getString("stockCode");
    						_item.put("stockCode", stockCode);
    						_item.put("stockHeldAmount", savedData.getJSONObject(i).getString("stockHeldAmount"));
    						_item.put("stockAverageInPrice", savedData.getJSONObject(i).getString("stockAverageInPrice"));
    						
    						// Only code, amount and average price are taken from the cache; name
    						// and price are fetched again for each row.
    						_xmlTreatment.setKey1 (stockCode);
    						_xmlTreatment.m_StockType = 1998;
    						
    						// generate stock name/price/flag
    						try {
    							HashMap<String, Object> _infoItemTemp = _xmlTreatment.readStockBaseInfoSimple();
    							
    							if (_infoItemTemp != null && _infoItemTemp.size() > 0){
									// The CN locale reads the name from the "stocksChName" key
									// instead of "stockChName".
									if( Locale.getDefault().getCountry().equalsIgnoreCase("CN")){
										_item.put("stockChName", _infoItemTemp.get("stocksChName").toString());
									}else{
										_item.put("stockChName", _infoItemTemp.get("stockChName").toString());
									}
									_item.put("stockPrice" 			, _infoItemTemp.get("stockPrice"));
									_item.put("stockPriceChange" 	, _infoItemTemp.get("stockPriceChange"));
									_item.put("stockPCTPriceChange" , _infoItemTemp.get("stockPCTPriceChange"));
									_item.put("type" 				, "item");
								}
								else{
									// An empty lookup result still keeps the row, with a not-found
									// name and empty price strings, so setListData leaves it out
									// of the totals.
									_item.put("stockChName", getActivity().getResources().getString(R.string.stock_not_find));
									_item.put("stockPrice" 		, "");
									_item.put("stockPriceChange" 	, "");
									_item.put("stockPCTPriceChange" , "");
									_item.put("type" 				, "item");
								}
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						
    						list.add(_item);
    					}
    					// setListData also overwrites the cache with these rows and their freshly
    					// computed values.
    					setListData(list);
    				} catch (Exception e) {
    					getActivity().runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							loadCookies();
    						}
    					});
    				}
    			}
    		}).start();
    	}
    }
    
    /**
     * Loads the cookie page in a new off-screen WebView; when it finishes, a worker thread reads
     * the portfolio cookie, saves the user PID and builds rows from the records it holds.
     */
    public void loadCookies() {
    	
    	_showProgressBox();
    	// The timestamp query makes each request URL differ, down to the second.
    	String url = "https://money18.on.cc/cgi-bin/hkexIVT/get_cookie.cgi?t=" + new SimpleDateFormat("ddMMyyyyhhmmss").format(new Date());
    	if (_webView != null){
    		// The previous WebView is destroyed before it is replaced, so repeated reloads do not
    		// keep old instances.
    		_webView.destroy();
    	}
    	_webView = new WebView(getActivity());
    	WebViewClient wvc = new WebViewClient(){
    		// Returning true stops the WebView from following any navigation away from the
    		// requested URL.
    		public boolean shouldOverrideUrlLoading(WebView view, String url) { return true; }
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {super.onPageStarted(view, url, favicon);}
    		public void onPageFinished(WebView view, String url) {new Thread(new Runnable() { @Override public void run() {
    			
	    			CookieManager mgr = CookieManager.getInstance();
	    			String cookie_string = mgr.getCookie("money18.on.cc");
	    			// Without the portfolio cookie, only the progress dialog is dismissed and the
	    			// current list is left as it was.
	    			if (cookie_string != null && cookie_string.indexOf("IVT_PF_COOKIE") >= 0){
	    				Log.i("PortfolioFragment", "(IVT_PF_COOKIE)>=0");
	    				
	    				// PID
	    				String _userPID = "";
	    				String _strContent = "";
	    				// For content "PID~A~B~1234567:00005,1000,60.5|00700,200,350", the fourth
	    				// field splits at the colon into PID "1234567" and records
	    				// "00005,1000,60.5|00700,200,350".
	    				if( cookie_string.split("~").length >= 4 ){
	        				// IVT_PF_COOKIE=PID~ALL_FLAG~REC_CNT~1234567:80000,00700,360.0000|
	        				_strContent = cookie_string.split("~")[3];
	        				
	        				int _idx = _strContent.indexOf(":");
	        				// A fourth field with no colon is taken as the whole PID, with no
	        				// records.
	        				if( _idx < 0 ){
	        					_userPID = _strContent;
	        					_strContent = "";
	        				} 
	        				else {
	        					_userPID = _strContent.substring(0, _idx);
	        					_strContent = _strContent.substring (_idx+1);
	        				}
	    				}
	    				
	        			// save PID
	        			cBasicSharePerferenceHelper.SaveStringWithKeyAndValue("USER_PID", _userPID);
	        			
	        			// The PID was saved above even when empty, for example when the cookie has
	        			// fewer than four "~" fields.
	        			Log.i("PortfolioFragment", "PID " + _userPID);
	        			Log.i("PortfolioFragment", "cookie_string " + _strContent);
	    				StringTokenizer _tokens = new StringTokenizer(_strContent, "|");
	    				final int _c = _tokens.countTokens();
	    				
	    				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	    				for (int i = 0; i < _c; i++) {
	    					
	    					String _str = _tokens.nextToken();
	    					HashMap<String, Object> _item = new HashMap<String, Object>();
	    					StringTokenizer _tokensSub = new StringTokenizer (_str, ",");
	    					
	    					// Each "|" record needs at least code, amount held and average price;
	    					// shorter records are skipped and extra fields ignored.
	    					if (_tokensSub.countTokens() >= 3) {
	    						
	    						// The code is trimmed and normalised by _fullStockCode before it
	    						// is stored and looked up.
	    						final String stockCode = globalCommonFunction._fullStockCode(_tokensSub.nextToken().trim());
	    						_item.put("stockCode", stockCode);
	    						_item.put("stockHeldAmount", _tokensSub.nextToken());
	    						_item.put("stockAverageInPrice", _tokensSub.nextToken());
	    						
	    						_xmlTreatment.setKey1 (stockCode);
	    						_xmlTreatment.m_StockType = 1998;
	    						
	    						// generate stock name/price/flag
	    						try {
	    							HashMap<String, Object> _infoItemTemp = _xmlTreatment.readStockBaseInfoSimple();
	    							if (_infoItemTemp != null && _infoItemTemp.size() > 0){
	    								
										if( Locale.getDefault().getCountry().equalsIgnoreCase("CN")){
											_item.put("stockChName", _infoItemTemp.get("stocksChName").toString());
										}else{
											_item.put("stockChName", _infoItemTemp.get("stockChName").toString());
										}
										_item.put("stockPrice" 			, _infoItemTemp.get("stockPrice"));
										_item.put("stockPriceChange" 	, _infoItemTemp.get("stockPriceChange"));
										_item.put("stockPCTPriceChange" , _infoItemTemp.get("stockPCTPriceChange"));
										_item.put("type" 				, "item");
									}
									else{
										_item.put("stockChName", getActivity().getResources().getString(R.string.stock_not_find));
										_item.put("stockPrice" 		, "");
										_item.put("stockPriceChange" 	, "");
										_item.put("stockPCTPriceChange" , "");
										_item.put("type" 				, "item");
									}
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    							_item.put("stockChName", getActivity().getResources().getString(R.string.stock_not_find));
	    							_item.put("stockPrice" 		, "");
	    							_item.put("stockPriceChange" 	, "");
	    							_item.put("stockPCTPriceChange" , "");
	    							_item.put("type" 				, "item");
	    						}
	    						list.add(_item);
	    					}
	    				}
	    				// Called even with no records, which clears the list, blanks the totals
	    				// and caches an empty array.
	    				setListData(list);
	    				
	    			}
	    			else {
	    				
	    				Log.i("PortfolioFragment", "(IVT_PF_COOKIE)<0");
	    				getActivity().runOnUiThread(new Runnable(){
	    					@Override
	    					public void run() {
	    						_killProgressBox();
	    					}
	    				});
	    			}
    			}
    		}).start();}
    	};
    	_webView.setWebViewClient(wvc);
    	_webView.loadUrl(url);
    }
    
    /**
     * Computes per-row and total values, stores the rows as JSON in _listData and the cache, then
     * updates the adapter and totals on the UI thread; every row must hold a "stockPrice" entry,
     * empty when unknown.
     */
    public void setListData(ArrayList<HashMap<String, Object>> list){


    	try {
			
    		List<JSONObject> jsonObj = new ArrayList<JSONObject>();
			double _totalHeld = 0;
			double _totalCost = 0;
			// This local shadows the field of the same name; the field is assigned separately
			// further down.
			double _totalEarn = 0;
			double _totalEarnPCT = 0;
						
			for (HashMap<String, Object> data : list) {
				
				double held = getDouble("stockHeldAmount", data);
				// Example: 1000 held at average 50 with price 55 gives cost 50000, value 55000,
				// earn 5000 and earn percentage 10.
				double cost = held * getDouble("stockAverageInPrice", data);
				held = held * getDouble("stockPrice", data);
				double	earn = 0;
				double	earnPCT = 0;
				
				// A row with no price keeps a value of 0 (getDouble turns "" into 0) and reports
				// no earnings, so its cost cannot show as a loss.
				if (data.get("stockPrice").toString().equalsIgnoreCase("") == true){
					earn = 0;
					earnPCT = 0;
				}
				else {
					earn = held - cost;
					// Both zero checks guard the percentage against division by zero.
					if (held == 0 || cost == 0){
						earnPCT = 0;
					}
					else {
						earnPCT = 100 * (earn / cost);
					}
				}
				
				data.put("StockHeldValue", held);	// market price value
				data.put("StockCost", cost);		// cost
				data.put("StockEarn", earn);		// earning
				data.put("StockEarnPCT", earnPCT);	// earning in %
				
				// Only priced rows count toward the totals, so the total percentage compares like
				// with like.
				if (data.get("stockPrice").toString().equalsIgnoreCase("") == false){
					_totalHeld += held;
					_totalCost += cost;
				}
				
				// Each row map, now including the computed fields, becomes one JSON object in the
				// list.
				JSONObject obj = new JSONObject(data);
			    jsonObj.add(obj);
			}
			
			// total earn
			_totalEarn = _totalHeld - _totalCost;
			
			// total earn in %
			if (_totalHeld == 0 || _totalCost == 0){
				_totalEarnPCT = 0;
			}
			else {
				_totalEarnPCT = 100 * (_totalEarn / _totalCost);
			}
			
			_listData = new JSONArray(jsonObj);
			// The next view creation reads this cache through loadCookiesWithSavedString.
			cBasicSharePerferenceHelper.SaveStringWithKeyAndValue("USER_FAVORITE_STOCK", _listData.toString());
			
			
			// Totals are formatted to three decimals and the percentage to two, for example
			// "5000.000 (10.00%)" after formatting; with nothing held they are blanked.
			if (_totalHeld > 0){
				_strHeld = _totalHeld + "";
				_strHeld = globalCommonFunction._fixStrPriceNumDot(_strHeld, 3);
				_strEarn = _totalEarn + "";
				_strEarn = globalCommonFunction._fixStrPriceNumDot(_strEarn, 3);
				_strEarn = _strEarn + " (" + globalCommonFunction._fixStrNumDot(_totalEarnPCT + "", 2) + "%)";
				
				this._totalEarn = _totalEarn;
			}
			else {
				_strHeld = "";
				_strEarn = "";
				this._totalEarn = 0;
			}
			
			// Adapter and TextView updates are posted to the UI thread because this method is
			// called from worker threads.
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					
					try {
						if (_adapter != null){
							_adapter.setData(_listData);
							_adapter.notifyDataSetChanged();
							// The field is named through the outer instance because the local of
							// the same name cannot be captured by this Runnable.
							setTotalValue(_strHeld, _strEarn, PortfolioFragment.this._totalEarn);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Runs even if the adapter update throws, so the progress dialog is dismissed
					// either way.
					_killProgressBox();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			_killProgressBox();
		}
		
    }
    
    /**
     * Empty strings hide the TextViews with INVISIBLE, keeping their layout space and leaving zero
     * placeholders in them.
     */
    public void setTotalValue(String strHeld, String strEarn, double earn){
    	
    	TextView txtHeldValue = (TextView)(_view.findViewById(R.id.txtHeldValue));
    	TextView txtEarnValue = (TextView)(_view.findViewById(R.id.txtEarnValue));
    	
    	if (strHeld.equals("") == true){
    		txtHeldValue.setText("$0.000");
    		txtHeldValue.setVisibility(View.INVISIBLE);
    	}
    	else {
    		txtHeldValue.setText(strHeld);
    		txtHeldValue.setVisibility(View.VISIBLE);
    	}
    	
    	if (strEarn.equals("") == true){
    		txtEarnValue.setText("$0.000 (0.00%)");
    		txtEarnValue.setVisibility(View.INVISIBLE);
    	}
    	else {
    		txtEarnValue.setText(strEarn);
    		txtEarnValue.setVisibility(View.VISIBLE);
    	}
    	
		// Positive earnings use green and negative use red, each passed through
		// getPortfolioColorcode; exactly zero stays plain white.
		if (earn > 0){
			txtEarnValue.setTextColor(globalApp.getPortfolioColorcode(Color.rgb(0, 255, 0)));
		}
		else if (earn < 0){
			txtEarnValue.setTextColor(globalApp.getPortfolioColorcode(Color.rgb(255, 0, 0)));
		}
		else {
			txtEarnValue.setTextColor(Color.rgb(255, 255, 255));
		}
		
    }
    
    /**
     * Runs on a worker thread; posts the code with the saved PID and shows a dialog chosen by the
     * reply.
     */
    private void savePortfolioBuy(String strStock){
    	
    	try {
    		
        	String response = this._xmlTreatment.saveUserFavoriteRecord(getPID(), strStock, "", "", "", "", "", "", null, null);
		
			_killProgressBox();
			
			// Replies are compared case-insensitively after removing line breaks, so a trailing
			// newline still matches.
			if (response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("SUCCESS") == true){
				// Emptying the cache makes the reload after the dialog come from the server rather
				// than the stale cached rows.
				cBasicSharePerferenceHelper.SaveStringWithKeyAndValue("USER_FAVORITE_STOCK", "");
				showDialog(getActivity().getResources().getString(R.string.txt_list_updated), new OnClickListener(){
					public void onClick(DialogInterface dialog, int id){dialog.dismiss();} 
			    }, new DialogInterface.OnDismissListener() {
			          public void onDismiss(final DialogInterface dialog) {
			        	  loadCookies();
			          }
			    });
			}
			else if (response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("WARN_EXCESS_SEC_CODE_MAX:20") == true){
				showDialog(getActivity().getResources().getString(R.string.txt_list_limit), new OnClickListener(){
					public void onClick(DialogInterface dialog, int id){dialog.dismiss();} 
			    }, null);
			}
			else if (response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("ERR_SECURITY_CODE_NOT_EXIST") == true){
				showDialog(getActivity().getResources().getString(R.string.txt_stock_incorrect), new OnClickListener(){
					public void onClick(DialogInterface dialog, int id){dialog.dismiss();} 
			    }, null);
			}
			else {	
				showDialog(response, new OnClickListener(){
					public void onClick(DialogInterface dialog, int id){dialog.dismiss();} 
			    }, null);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			_killProgressBox();
			// Any exception, including a null reply, is reported in a dialog as its text.
			showDialog(e.toString(), new OnClickListener(){
				public void onClick(DialogInterface dialog, int id){dialog.dismiss();} 
		    }, null);
		}
    }
    
    /**
     * Builds and shows an alert on the UI thread, so it can be called from worker threads; the
     * dismiss listener may be null.
     */
    private void showDialog(final String _msg, final OnClickListener onClickListener, final DialogInterface.OnDismissListener onDismissListener){
    	
    	getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			
    			Dialog dialog = new AlertDialog.Builder(getActivity()).
    					setMessage (_msg).
    					setPositiveButton(getActivity().getResources().getString(R.string.confirm), null).show();
    		    // The dismiss listener is attached after show, and fires when the confirm button
    		    // closes the dialog.
    		    dialog.setOnDismissListener(onDismissListener);
    		}
    	});
    }
    
    /**
     * Creates a dialog only if none is showing, so back-to-back calls such as onCreateView then
     * loadCookies show a single dialog.
     */
    protected void _showProgressBox() {
    	if(this._progressDlg == null || !this._progressDlg.isShowing()){
    		this._progressDlg = ProgressDialog.show(getActivity(), "", 
    				cBasicUqil.TranlateCn(this.getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
    	}
    }
    
    /**
     * Exceptions while dismissing are only logged.
     */
    protected void _killProgressBox() {
    	try{
    		if( this._progressDlg != null && this._progressDlg.isShowing() )	{
    			this._progressDlg.dismiss();
	    		this._progressDlg=null;
	    	}
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Missing keys, null values and non-numeric text all give 0; for example "" or "abc" yields 0
     * and "60.5" yields 60.5.
     */
    protected double getDouble(String key, HashMap<String, Object> data){
    	
    	double d = 0;
    	if (data != null){
    		try {
    			d = Double.parseDouble(data.get(key).toString());
    		} catch (Exception e) {
    			d = 0;
    		}
    	}
    	return d;
    }
    
    /**
     * Returns the PID saved by loadCookies; an exception while reading gives an empty string.
     */
    public String getPID(){
		String strPID = "";
		try {
				strPID = cBasicSharePerferenceHelper.GetSavedStringByKey("USER_PID");
		}
		catch(Exception e){ }
		return strPID;
	}
}
