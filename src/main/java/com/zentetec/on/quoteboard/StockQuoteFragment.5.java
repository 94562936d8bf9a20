package com.zentetec.on.quoteboard;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.gson.Auction;
import com.zentetec.on.utils.general.TimeFormatUtils;
import com.zentetec.on.utils.general.cBasicUqil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import m18pool.m18JsonParser;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock quote screen. Loads the exchange rate, connection type, auction and
 * daily/warrant data over Volley and fills the stock quote views.
 */
public class StockQuoteFragment extends BaseFragment{

	/**
	 * Static, so every instance shares the last value. An empty value selects the "hk" location.
	 */
	private static String mSubActivity = "";
	private View mView;
	private Activity mActivity;

	protected globalApp globalPub;
	
	/**
	 * Runs the given action once on a new thread. Callers must post any view work back to the UI
	 * thread themselves.
	 */
	protected class LoadDataThread extends Thread {
		
		ThreadAction callback;
		
		public LoadDataThread(ThreadAction _action){
			callback = _action;		
		}
		
		@Override
		public void run() {
			callback.InsideThreadAction();
		}
	}
	public interface ThreadAction {
		abstract void InsideThreadAction();
	}
	
	protected String 	_stockCode;
	protected HashMap<String, Object>	_stockInfoDetail = null;
	public boolean _isProcessing = false;
	boolean isRateLoadedFinished = false;
	boolean isRateLoaded = false;
	public String _totalPriceValue = "-";

	public HashMap<String, Object> m_StockMoreData = null;
	private void getRmbRate(){
		
		try {
			m18JsonParser jParser = new m18JsonParser();

			// Gives day, month, year, then a 12-hour hour, minute and second, so 14:07:09 ends in
			// "020709". The value changes every second, so each request URL differs.
			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
			String format = dateFormat.format(new Date());

			// Set when a request is issued, not when it finishes.
			isVolleyLoaded = true;
			isRateLoaded = true;
			String url = "http://quotes.example/js/daily/ah/rmb_rate.js?t=";			

			url = url + format;
			Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);

			RequestQueue queue = globalPub.getRequestQueue();

			StringRequest req = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
							try {
								// The body is JavaScript wrapping one JSON object. Everything
								// before the first "{" is dropped and every ";" is removed,
								// including any inside string values, so the body must contain a
								// "{".
								String s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
								JSONObject _jObj = new JSONObject(s);						
								// _stockInfoDetail starts as null and is not checked here, so it
								// must be set before the rate is requested.
								_stockInfoDetail.put("rate", _jObj.get("rate").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Daily data is requested whether or not the rate loaded, on both the
							// success and the error path.
							isRateLoadedFinished = true;
							getDailyData();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							isRateLoadedFinished = true;
							getDailyData();
						}
					});

			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void CheckIsSZConnected(){

		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
		String format = dateFormat.format(new Date());
		
		isVolleyLoaded = true;
		String mLocation = "hk";
		// An unmatched or empty sub-activity falls back to "hk".
		if ( mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH) ) 
			mLocation = "sh";
		else if ( mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ) ) 
			mLocation = "sz";
		String url = "http://quotes.example/js/daily/[location]_type/[stockCode]_t.js".replace("[location]", mLocation); 
		// With location "sz" and code "00700" this gives ".../sz_type/00700_t.js?t=" followed by
		// the timestamp.
		url = url.replace("[stockCode]", _stockCode);
		url = url + "?t="+format;
		Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);

		RequestQueue queue = globalPub.getRequestQueue();

		StringRequest req = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
						String s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
						
						try {
							JSONObject _jObj = new JSONObject(s);
							Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : _jObj.get(\"type\").toString() = " + _jObj.get("type").toString());
							// The connection type is dropped when no detail map exists yet, but
							// completion is still signalled.
							if (_stockInfoDetail != null)
								_stockInfoDetail.put("StockConnect", _jObj.get("type").toString());
						} catch (JSONException e1) {
							
							// On a parse failure initListFinalHandle runs twice, here and again
							// after the catch, so the receivers of its messages see each one
							// twice.
							initListFinalHandle();
							e1.printStackTrace();
						}
						

						initListFinalHandle();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						initListFinalHandle();
					}
				});

		queue.add(req);
	}
	
	private void getAuction(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
		String format = dateFormat.format(new Date());
		
		isVolleyLoaded = true;
		String url = "http://quotes.example/js/mobile/real/hk/quote/[stockCode]_r.js"; 
		url = url.replace("[stockCode]", _stockCode);
		url = url + "?t="+format;
		Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);

		RequestQueue queue = globalPub.getRequestQueue();

		StringRequest req = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);					
						

							String s;
							Auction obj;
						try {
							s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
							Gson gson = new Gson(); 
							obj = gson.fromJson(s, Auction.class);
							
							if(obj != null)
							{
								// These are exact string matches, so "0.00" or "0.0" count as real
								// auction figures. Both getters must return non-null.
								if (obj.getIep().equalsIgnoreCase("0.000") || obj.getIev().equalsIgnoreCase("0"))
								{								
									mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
											auctionContainer.setVisibility(View.GONE);
											ImageView stopstock = (ImageView) mView.findViewById(R.id.hkex);
											stopstock.setVisibility(View.GONE);
										}
									});
									
										// No auction figures: show the volatility control panel only while the cooling-off period is running
										new LoadDataThread(new ThreadAction() {
											
											@SuppressWarnings("deprecation")
											@Override
											public void InsideThreadAction() {
												// This runs on a background thread. Every view
												// change inside it goes through runOnUiThread, and
												// setAuction posts its own work there as well.
												Date testDate = TimeFormatUtils.getServerTimestamp();
												if ( obj.getVcmTrigger() != null ){
													
													// Both bounds are inclusive and compared against the
													// server timestamp, not the device clock.
													if ( testDate.getTime() >= TimeFormatUtils.ChangeVCMToTime(obj.getVcmTrigger().getCoolingOffStartTime()).getTime() &&
															testDate.getTime() <= TimeFormatUtils.ChangeVCMToTime(obj.getVcmTrigger().getCoolingOffEndTime()).getTime()){
														Log.d("timetest","start time: " + obj.getVcmTrigger().getCoolingOffStartTime() + " end time: " + obj.getVcmTrigger().getCoolingOffEndTime());
														mActivity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
																auctionContainer.setVisibility(View.VISIBLE);
																ImageView stopstock = (ImageView) mView.findViewById(R.id.hkex);
																stopstock.setImageResource(R.drawable.bt_hkex);
																stopstock.setVisibility(View.VISIBLE);
															}
														});
														
														String[][] mTableContent = { {cBasicUqil.TranlateCn("參考價格"), globalCommonFunction._fixStrNumDot(obj.getVcmTrigger().getVcmReferencePrice(),3),cBasicUqil.TranlateCn("上下限價格"), globalCommonFunction._fixStrNumDot(obj.getVcmTrigger().getVcmLowerPrice(),3) + "-" + globalCommonFunction._fixStrNumDot(obj.getVcmTrigger().getVcmUpperPrice(),3)},
																				{cBasicUqil.TranlateCn("冷靜期開始"),subStringLastEight(obj.getVcmTrigger().getCoolingOffStartTime()),cBasicUqil.TranlateCn("冷靜期完結"), subStringLastEight(obj.getVcmTrigger().getCoolingOffEndTime())}}; 
														setAuction("市場波動調節機制", mTableContent);
													}else
													{
														mActivity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
																auctionContainer.setVisibility(View.GONE);
																ImageView stopstock = (ImageView) mView.findViewById(R.id.hkex);
																stopstock.setVisibility(View.GONE);
															}
													});
														}
													
												}
											}
										}).start();

								}								
								else
								{
									((LinearLayout) mActivity.findViewById(R.id.auctioncontainer)).setVisibility(View.VISIBLE);
									
									// The closing-auction layout needs both the reference price
									// and the order imbalance. With only one of them, or neither,
									// the single-row morning layout is used.
									if ( obj.getReferencePrice() != null && obj.getOrderImbalance() != null){
										String[][] mTableContent = { {cBasicUqil.TranlateCn("參考平衡價格"), obj.getIep(),cBasicUqil.TranlateCn("參考平衡成交量"), globalCommonFunction.formatStockPriceValue(obj.getIev(), 3)},
																{cBasicUqil.TranlateCn("參考價格"),globalCommonFunction.formatStockPriceValue(obj.getReferencePrice().getReferencePrice(), 3),cBasicUqil.TranlateCn("上下限價格"), 
																 globalCommonFunction.formatStockPriceValue(obj.getReferencePrice().getLowerPrice(), 3) + "-" + globalCommonFunction.formatStockPriceValue(obj.getReferencePrice().getUpperPrice(), 3)},
																{cBasicUqil.TranlateCn("買賣盤方向"), obj.getOrderImbalance().getOrderImbalanceDirection().toString().equalsIgnoreCase("B") ? cBasicUqil.TranlateCn("買方") : obj.getOrderImbalance().getOrderImbalanceDirection().toString().equalsIgnoreCase("S") ? cBasicUqil.TranlateCn("賣方") : "", cBasicUqil.TranlateCn("買賣盤差額"), globalCommonFunction.formatStockPriceValue(obj.getOrderImbalance().getOrderImbalanceQuantity(),3)}};
										
										setAuction("收市競價交易時段", mTableContent);
									}else{
										String[][] mTableContent = { {cBasicUqil.TranlateCn("參考平衡價格"), obj.getIep(),cBasicUqil.TranlateCn("參考平衡成交量"), globalCommonFunction.formatStockPriceValue(obj.getIev(), 3)}
															   };
										
										setAuction("早市競價交易時段", mTableContent);
									}								
								}
								
								
								
							}
							else{	
								LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
								auctionContainer.setVisibility(View.GONE);						
							}
						} catch (Exception e) {
							// As above, a failure here signals completion twice.
							initListFinalHandle();
						}								

						initListFinalHandle();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						initListFinalHandle();
					}
				});

		queue.add(req);		


	}
	/**
	 * Keeps the last 8 characters, so a 12-character value keeps characters 5 to 12. Exactly 8 is
	 * returned unchanged, and fewer than 8 throws IllegalArgumentException.
	 */
	private String subStringLastEight(String in_date){
		if(in_date.length() != 8)
		{
			if(in_date.length() > 8){				
				in_date = in_date.substring(in_date.length()-8);				
			}else{
				throw new IllegalArgumentException("word has less than 3 characters!");
			}
		}
		
		return in_date;
	}
	private void setAuction(final String inTitle,final String[][] mTableContent){
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				TextView m_auctTitle = (TextView) mActivity.findViewById(R.id.auctionTitle);
				m_auctTitle.setText( cBasicUqil.TranlateCn(inTitle));
				m_auctTitle.setTextColor(Color.rgb(218, 0, 0));
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				llp.setMargins(15, 0, 15, 0); 
				
				m_auctTitle.setLayoutParams(llp);
				
				TableLayout tl = (TableLayout) mActivity.findViewById(R.id.auctionTable);		
				// Existing rows are cleared first, so a repeated call replaces the table instead
				// of appending to it.
				tl.removeAllViews();
				for (int i = 0; i < mTableContent.length; i++) {
					TableRow tr = new TableRow(mActivity);
					tr.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					for (int j = 0; j < mTableContent[i].length; j++) {
						TextView cell = new TextView(mActivity);
						cell.setText(mTableContent[i][j]);
						cell.setTextSize(13);
						cell.setTextColor(Color.parseColor("#000000"));
						cell.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						TableRow.LayoutParams ttp = new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						ttp.setMargins(15, 0, 15, 0);  
						cell.setLayoutParams(ttp);
						
						// Odd columns (1 and 3) hold values and are right-aligned. Even columns
						// hold labels.
						if (j % 2 != 0)
							cell.setGravity(Gravity.RIGHT);
						tr.addView(cell);
					}

					tl.addView(tr, new TableLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
				
			}
		});
	}
	/**
	 * Clears the busy flag before notifying, so a handler that reacts to these messages can start
	 * a new load.
	 */
	private void initListFinalHandle(){

		_isProcessing = false;		
		_sendMessage( 21 );
		_sendMessage( 161 );
	}
	
	JSONObject jsonDaily;
	
	
	private void getDailyData(){
		m18JsonParser jParser = new m18JsonParser();
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
		String format = dateFormat.format(new Date());

		String url = "http://quotes.example/js/daily/hk/quote/"  + _stockCode + "_d.js?t=";
				
		url = url + format;
		Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);
		// Creating volley request obj
		RequestQueue queue = globalPub.getRequestQueue();

		StringRequest req = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
						
						try {
							response = response.substring(response.indexOf("{"), response.length());
							response = response.replace(";", "");	
							response = response.trim();
						} catch (Exception e1) {
							e1.printStackTrace();
						}	
						
						try {
							
							// On a parse failure the field keeps its previous value instead of
							// being cleared.
							jsonDaily = new JSONObject(response);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}								
						
						getStockMoreData(jsonDaily, dateFormat, format, jParser);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						// jsonDaily is the field here. It still holds the last object parsed by an
						// earlier load, or null if none succeeded, in which case getStockMoreData
						// only signals completion.
						getStockMoreData(jsonDaily, dateFormat, format, jParser);
						

						// getStockMoreData may already have signalled completion, so this can be a
						// second signal.
						initListFinalHandle();
					}
				});

		queue.add(req);
	}
	
	private void getStockMoreData(JSONObject jsonDaily,SimpleDateFormat dateFormat, String format, m18JsonParser jParser) {
		try {
			
			if ( jsonDaily == null ) {
				StockQuoteFragment.this.initListFinalHandle();
				return;
			}
			// get() throws JSONException for any missing required key. The outer catch then
			// signals completion, and no later key is stored.
			String StockName = jsonDaily.get("name").toString();

			int _datatype = 1;

			// A new map replaces the previous one on every call, so no extras from an earlier
			// stock carry over.
			m_StockMoreData = new HashMap<String, Object>(); 
			m_StockMoreData.put("type", "1");
			// "#" is tested first, so a name containing both "#" and "@" is treated as type 2.
			// Names with neither are type 1.
			if ( StockName.contains("#")){
				m_StockMoreData.put("type", "2");
				_datatype = 2;
			}else if ( StockName.contains("@")){
				m_StockMoreData.put("type", "3");
				_datatype = 3;
			}



			m_StockMoreData.put("mthHigh", jsonDaily.get("mthHigh").toString());
			m_StockMoreData.put("mthLow", jsonDaily.get("mthLow").toString());
			m_StockMoreData.put("cbbcCPrice", jsonDaily.get("cbbcCPrice").toString());
			m_StockMoreData.put("stkPrice", jsonDaily.get("stkPrice").toString());
			m_StockMoreData.put("maturity", jsonDaily.get("maturity").toString());
			m_StockMoreData.put("cnvRatio", jsonDaily.get("cnvRatio").toString());

			// These codes are optional and only stored when present, unlike the keys above.
			if (jsonDaily.has("usCode"))
				m_StockMoreData.put("usCode", jsonDaily.get("usCode").toString());
			
			if (jsonDaily.has("uaCode"))
				m_StockMoreData.put("uaCode", jsonDaily.get("uaCode").toString());

			_stockInfoDetail.put("currCode", jsonDaily.get("currCode").toString());
			_stockInfoDetail.put("rsid10", jsonDaily.get("rsi10").toString());
			_stockInfoDetail.put("rsid14", jsonDaily.get("rsi14").toString());
			_stockInfoDetail.put("rsid20", jsonDaily.get("rsi20").toString());
			_stockInfoDetail.put("mad10", jsonDaily.get("ma10").toString());
			_stockInfoDetail.put("mad20", jsonDaily.get("ma20").toString());
			_stockInfoDetail.put("mad50", jsonDaily.get("ma50").toString());

			switch (_datatype){
			case 1: //stock
							// This URL has no timestamp, and the body is parsed as plain JSON
							// keyed by the stock code.
							String url = "http://203.0.113.10/fin/daily/issued_shares/"  + _stockCode + "_is.js"; 
					Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);
					RequestQueue queue = globalPub.getRequestQueue();

					StringRequest req = new StringRequest(url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
									JSONObject json;	
									try {
										json = new JSONObject(response.trim());							
										if( json != null )
											_totalPriceValue = json.get(_stockCode).toString();											
									} catch (JSONException e) {
										e.printStackTrace();
									}								

									getAdr();							
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									getAdr();
									initListFinalHandle();
								}
							});

					queue.add(req);

					break;
			case 2: //Warrant
			case 3: //CBBC
				// For warrants and CBBCs the code is also copied into the detail map.
				if (jsonDaily.has("usCode"))
					_stockInfoDetail.put("usCode", jsonDaily.get("usCode").toString() );

				//get warrant data
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("ddMMyyyyhhmmss");
				String format2 = dateFormat.format(new Date());
				String url2 = "http://quotes.example/js/mobile/real/warrant/" + _stockCode + "_w.js?t=";
				url2 = url2 + format2;
				Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url2);

				RequestQueue queue2 = globalPub.getRequestQueue();

				StringRequest req2 = new StringRequest(url2,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
								
								String s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
								JSONObject jsonW;
								try {
									jsonW = new JSONObject(s.trim());
									// Gearing and premium are added to the map created for this
									// load. A missing key leaves both unset, because the exception
									// stops before the second put.
									m_StockMoreData.put("gearing", jsonW.get("gearing").toString());
									m_StockMoreData.put("premium", jsonW.get("premium").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								initListFinalHandle();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								initListFinalHandle();
							}
						});

				queue2.add(req2);
				break;
			}									
		} catch (Exception e) {
			e.printStackTrace();
			initListFinalHandle();
		}
	}

	private boolean isVolleyLoaded = false;
	
}
