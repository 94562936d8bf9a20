/*
 * Loads a user's stock holdings and shows them as a list with per-stock and total profit figures;
 * subclasses supply the adapter and the add/delete actions. Holdings come first from a JSON string
 * saved in preferences, and otherwise from a cookie that a hidden WebView collects. Both paths run
 * on a worker thread, add price data to each row through the shared CXMLTreatment, and end in
 * setListData. setListData works out the gains, saves the rows back under the same preference key,
 * and pushes the data and totals to the adapter and the parent fragment on the UI thread.
 */
package com.zentetec.on.portfolio.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class ListFragment extends Fragment
{
	/**
	 * Rows in the form the adapter renders; setListData replaces it and writes it back to
	 * preferences.
	 */
	ListView _listView;
	JSONArray _listData;
	ListAdapter _adapter;
	View _view;
	WebView _webView;
	ProgressDialog _progressDlg = null;
	AlertDialog _alertDlg = null;
	/**
	 * Shared by both loading threads: setKey1 and m_StockType must be set before each
	 * readStockBaseInfoSimple call.
	 */
	CXMLTreatment _xmlTreatment;
	PortfolioFragment_backup parent;
	/**
	 * Formatted portfolio totals handed to parent.setTotalValue; they are empty strings when the
	 * total held value is not positive.
	 */
	String _strHeld;
	String _strEarn;
	double _totalEarn;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing or unparseable "list" argument leaves an empty array, so _listData is never
		// null after onCreate.
		if(this.getArguments() != null && this.getArguments().containsKey("list"))
		{
			try
			{
				_listData = new JSONArray(this.getArguments().getString("list"));
			}
			catch(JSONException ex)
			{
				_listData = null;
			}
		}
		if(_listData == null)
		{
			_listData = new JSONArray();
		}
		_xmlTreatment = new CXMLTreatment();
		_xmlTreatment.context = this.getActivity();
		// The cast throws if this fragment is not nested inside a PortfolioFragment_backup.
		parent = (PortfolioFragment_backup) this.getParentFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		 _view = inflater.inflate(R.layout.portfolio_list_fragment, container, false);
		_listView = (ListView) _view.findViewById(R.id.lv_portfolio);
		_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A long press on any row only opens the activity's options menu; the row position
				// is ignored.
				getActivity().openOptionsMenu();
				return true;
			}
		});
		initial();
		return _view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
        	// initial runs each time the fragment becomes visible, as well as once from
        	// onCreateView.
        	initial(); 
        }
	}
	abstract protected void initial();
	abstract protected void addBtnOnClick();
	abstract protected void delBtnOnClick(String stockCode);
	/**
	 * _adapter must already be set by the subclass; only _listView is null-checked here.
	 */
	public void setEditMode(boolean isEditMode)
	{
		// The pixel offset of the first visible child is captured before the adapter changes, so
		// the scroll position can be restored afterwards.
		int top = 0;
		if (_listView != null && _listView.getChildCount() > 0) {
		    // Get the item top of the visible first item
		    top = _listView.getChildAt(0).getTop();
		}
		_adapter.setEditMode(isEditMode);
		_adapter.notifyDataSetChanged();
		try
		{
			if(isEditMode)
			{
				_listView.setSelectionFromTop(0, 0);
			}
			else
			{
				// The position is taken one back, matching the extra leading row that edit mode
				// adds (PerformanceAdapter.getCount returns length + 1 while editing).
				_listView.setSelectionFromTop(_listView.getFirstVisiblePosition() - 1, top);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public String getPID()
	{
		String pID = "";
        try
        {
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            userInfo = _xmlTreatment.readLocalUserInfo();
            // A missing "userPID" entry makes toString throw; the empty catch then leaves pID as
            // "".
            pID = (userInfo != null && userInfo.size() > 0) ? userInfo.get("userPID").toString() : "";
        }
        catch(Exception e) {}
        return pID;
	}
	public void loadCookiesWithSavedString()
	{
		// The progress box opened here is dismissed by setListData, or by the no-cookie branch of
		// loadCookies.
		_showProgressBox();
		final String str = cBasicSharePerferenceHelper.GetSavedStringByKey("USER_FAVORITE_STOCK");
		if(str != null && !str.equalsIgnoreCase(""))
		{
		    Thread t = new Thread(new Runnable()
		    {
		    	@Override
		        public void run()
		        {
		    		try
		    		{
      	  		        // Saved entries are the full rows written by setListData, but only the
      	  		        // code, the held amount and the average price are reused; prices are read
      	  		        // again for each stock.
      	  		        JSONArray savedData = new JSONArray(str);
      	  		        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
      				  	for (int i = 0; i < savedData.length(); i++)
		    			{
      				  		HashMap<String, Object> _item = new HashMap<String, Object>();
			    			String stockCode = savedData.getJSONObject(i).getString("stockCode");
			    			_item.put("stockCode", stockCode);
			    			_item.put("stockHeldAmount", savedData.getJSONObject(i).getString("stockHeldAmount"));
			    			_item.put("stockAverageInPrice", savedData.getJSONObject(i).getString("stockAverageInPrice"));
			    			_xmlTreatment.setKey1(stockCode);
			    			_xmlTreatment.m_StockType = 1998;
			    			try
			    			{
			    				HashMap<String, Object> _infoItemTemp = _xmlTreatment.readStockBaseInfoSimple();
			    				// An empty lookup still produces a row: the name becomes the
			    				// not-found text and the price fields become "", which setListData
			    				// then leaves out of the totals.
			    				if(_infoItemTemp != null && _infoItemTemp.size() > 0)
			    				{
				    				_item.put("stockChName", _infoItemTemp.get("stockChName"));
				    				_item.put("stockPrice", _infoItemTemp.get("stockPrice"));
				    				_item.put("stockPriceChange", _infoItemTemp.get("stockPriceChange"));
				    				_item.put("stockPCTPriceChange", _infoItemTemp.get("stockPCTPriceChange"));
				    				_item.put("type", "item");
			    				}
			    				else
			    				{
				    				_item.put("stockChName", getActivity().getResources().getString(R.string.stock_not_find));
				    				_item.put("stockPrice", "");
				    				_item.put("stockPriceChange", "");
				    				_item.put("stockPCTPriceChange", "");
				    				_item.put("type", "item");
			    				}
			    			}
			    			catch (Exception e)
			    			{
			    				e.printStackTrace();
			    			}
				    		list.add(_item);
		    			}
				  		setListData(list);
		    		}
		    		catch(Exception e)
		    		{
		    			// Any parse or JSON failure in the saved data falls back to the cookie
		    			// path.
		    			loadCookies();
		    		}
		         }
		    });
		    t.start();
		}
		else
		{
			loadCookies();
		}
	}
	public void loadCookies()
	{
		_showProgressBox();
		// The formatted time is appended as a query value, so each request URL differs.
		String url = "https://portfolio-data.example/cgi-bin/hkexIVT/get_cookie.cgi?t=" + new SimpleDateFormat("ddMMyyyyhhmmss").format(new Date());
        _webView = new WebView(getActivity());
        WebViewClient wvc = new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true stops the WebView from following any other URL; only the first
                // page load is completed.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            	super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
           	    // Cookie parsing and the stock lookups run off the UI thread; only the result is
           	    // posted back, through setListData or runOnUiThread.
           	    Thread t = new Thread(new Runnable()
           	    {
           	        public void run()
           	        {
     	  		        int _idx = 0;
     			        CookieManager mgr = CookieManager.getInstance();
    			        String cookie_string = mgr.getCookie("portfolio-data.example");
       			        if(cookie_string != null && cookie_string.indexOf("IVT_PF_COOKIE") >= 0)
     			        {
       			        	Log.i("ListFragment", "(IVT_PF_COOKIE)>=0 " + cookie_string);
     			
        			        // Worked example: "X=a:5,100,12.3|700,200,300.5;Y=b" keeps the text
        			        // after the first ':', cuts it at ';' (and at '~' if present), and
        			        // leaves "5,100,12.3|700,200,300.5". That splits on '|' into two
        			        // entries. With no ':' the index is -1 and substring(0) keeps the
        			        // whole string.
        			        _idx = cookie_string.indexOf(":");
     			        	String _strContent = cookie_string.substring(_idx + 1);
     	
     			        	_idx = _strContent.indexOf(";");
     				        if (_idx > 0)
     			            _strContent = _strContent.substring(0, _idx);
     				
     				        _idx = _strContent.indexOf("~");
     				        if (_idx > 0)
     				        	_strContent = _strContent.substring(0, _idx);
     			
     				        StringTokenizer _tokens = new StringTokenizer(_strContent, "|");
     				        int _c = _tokens.countTokens();
     				        
     				        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
     				        for (int i = 0; i < _c; i++)
     				        {
     				        	String _str = _tokens.nextToken();
     				        	HashMap<String, Object> _item = new HashMap<String, Object>();
     				        	StringTokenizer _tokensSub = new StringTokenizer(_str, ",");
     				        	// An entry needs at least code, held amount and average price, in
     				        	// that order; entries with fewer comma fields are skipped, and
     				        	// extra fields are ignored.
     				        	if(_tokensSub.countTokens() >= 3)
     				        	{
         				        	String stockCode = globalCommonFunction._fullStockCode(_tokensSub.nextToken().trim());
     				        		_item.put("stockCode", stockCode);
     				        		_item.put("stockHeldAmount", _tokensSub.nextToken());
     				        		_item.put("stockAverageInPrice", _tokensSub.nextToken());
     				        		_xmlTreatment.setKey1(stockCode);
     				        		_xmlTreatment.m_StockType = 1998;
     				        		try
     				        		{
     				        			HashMap<String, Object> _infoItemTemp = _xmlTreatment.readStockBaseInfoSimple();
     				        			if(_infoItemTemp != null && _infoItemTemp.size() > 0)
     				        			{
             				        		_item.put("stockChName", _infoItemTemp.get("stockChName"));
             				        		_item.put("stockPrice", _infoItemTemp.get("stockPrice"));
             				        		_item.put("stockPriceChange", _infoItemTemp.get("stockPriceChange"));
             				        		_item.put("stockPCTPriceChange", _infoItemTemp.get("stockPCTPriceChange"));
             				        		_item.put("type", "item");
     				        			}
     				        			else
     				        			{
             				        		_item.put("stockChName", getActivity().getResources().getString(R.string.stock_not_find));
             				        		_item.put("stockPrice", "");
             				        		_item.put("stockPriceChange", "");
             				        		_item.put("stockPCTPriceChange", "");
             				        		_item.put("type", "item");
     				        			}
     				        		}
     				        		catch (Exception e)
     				        		{
     				        			e.printStackTrace();
     				        		}
     				        		list.add(_item);
     				        	}
     				        }
     			            setListData(list);
     			        }
     			        else
     			        {
     			        	// Without the expected cookie, the UI switches the tab host to tab
     			        	// index 3, hides the toolbar and total bar, and dismisses the progress
     			        	// box.
     			        	getActivity().runOnUiThread(new Runnable()
     			        	{
     			        	     @Override
     			        	     public void run()
     			        	     {
     			        	    	FragmentTabHost mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);
     		        	            if(mTabHost != null)
     		        	            {
     		        	            	mTabHost.setCurrentTab(3);
     		        	            }
      			        	        LinearLayout mToolbar = (LinearLayout) getActivity().findViewById(R.id.toolbar);
      			        	        if(mToolbar != null)
      			        	        {
      			        	        	mToolbar.setVisibility(View.GONE);
      			        	        }
 		        	        		RelativeLayout totalValueBar = (RelativeLayout) getActivity().findViewById(R.id.totalValueBar);
 		        	        		if(totalValueBar != null){
 		        	        			totalValueBar.setVisibility(View.GONE);
 		        	        		}
      			        	        _killProgressBox();
     			        	     }
     			        	});
     			        }
           	        }
           	    });
           	    t.start();
            }
        };
        _webView.setWebViewClient(wvc);
        _webView.loadUrl(url);
	}
	/**
	 * Runs on a worker thread; only the adapter and parent updates are posted to the UI thread.
	 */
	public void setListData(ArrayList<HashMap<String, Object>> list)
	{
		try
		{
    		List<JSONObject> jsonObj = new ArrayList<JSONObject>();
    		double totalHeld = 0;
    		double totalCost = 0;
    		for (HashMap<String, Object> data : list)
    		{
    			// Example: amount 100, average price 10, price 12 gives cost 1000, held value
    			// 1200, earn 200 and earnPCT 20.
    			double held = getDouble("stockHeldAmount", data);
    			double cost = held * getDouble("stockAverageInPrice", data);
    			held = held * getDouble("stockPrice", data);
    			double earn = 0;
    			double earnPCT = 0;
    			// A row with an empty price keeps earn and earnPCT at 0 and is left out of the
    			// totals. A row with no stockPrice key at all makes toString throw, which goes to
    			// the outer catch and leaves the list unchanged.
    			if(!data.get("stockPrice").toString().equalsIgnoreCase(""))
    			{
    				earn = held - cost;
    				// The percentage is computed only when both value and cost are non-zero, which
    				// avoids dividing by zero.
    				if(held != 0 && cost != 0)
    				{
    					earnPCT = earn / cost * 100;
	    			}
    			}
    			data.put("StockHeldValue", held);
    			data.put("StockCost", cost);
    			data.put("StockEarn", earn);
    			data.put("StockEarnPCT", earnPCT);
    			if(!data.get("stockPrice").toString().equalsIgnoreCase(""))
    			{
    				totalHeld += held;
    				totalCost += cost;
    			}
    			
    			JSONObject obj = new JSONObject(data);
    			jsonObj.add(obj);
			}
    		double totalEarn = totalHeld - totalCost;
    		double totalEarnPCT = 0;
    		if(totalHeld != 0 && totalCost != 0)
			{
				totalEarnPCT = totalEarn / totalCost * 100;
			}
    		_listData = new JSONArray(jsonObj);
    		// This writes the preference key that loadCookiesWithSavedString reads, so the next
    		// load can skip the cookie path.
    		cBasicSharePerferenceHelper.SaveStringWithKeyAndValue("USER_FAVORITE_STOCK", _listData.toString());
    		if(totalHeld > 0)
    		{
        		_strHeld = globalCommonFunction._fixStrPriceNumDot(totalHeld + "", 3);
        		_strEarn = globalCommonFunction._fixStrPriceNumDot(totalEarn + "", 3) + " (" + globalCommonFunction._fixStrNumDot(totalEarnPCT + "", 0) + "%)";
        		_totalEarn = totalEarn;
    		}
    		else
    		{
    			_strHeld = "";
    			_strEarn = "";
    			_totalEarn = 0;
    		}
    		getActivity().runOnUiThread(new Runnable()
        	{
        	     @Override
        	     public void run()
        	     {
        	    	try
        	    	{
            			// The adapter and parent totals are updated only when a subclass has set
            			// _adapter, but the progress box is dismissed either way.
            			if(_adapter != null)
            			{
                			_adapter.setData(_listData);
                			_adapter.notifyDataSetChanged();
                			parent.setTotalValue(_strHeld, _strEarn, _totalEarn);
            			}
        	    	}
        			catch (Exception e)
        			{
         				e.printStackTrace();
        			}
        			_killProgressBox();
        	     }
        	});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			_killProgressBox();
		}
	}
	protected double getDouble(String key, HashMap<String, Object> data)
	{
		double d = 0;
		if(data != null)
		{
			try
			{
				// A missing key (null toString) or non-numeric text is caught and gives 0.
				d = Double.parseDouble(data.get(key).toString());
			}
			catch(Exception e) {}
		}
		return d;
	}
	public void _showProgressBox()
	{
    	// A new dialog is created only when none is showing, so the nested calls from
    	// loadCookiesWithSavedString and loadCookies do not stack dialogs.
    	if(_progressDlg == null || !_progressDlg.isShowing())
    	{
    		_progressDlg = ProgressDialog.show(getActivity(), "", 
    		 cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true); 
    	}
	}
	public void _killProgressBox()
	{
		try
		{
	    	if(_progressDlg != null && _progressDlg.isShowing())
	    	{
	    		_progressDlg.dismiss();
	    		// The field is cleared after dismissal so the next _showProgressBox creates a
	    		// fresh dialog.
	    		_progressDlg = null;
	    	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void showDialog(String _msg)
	{
        // While an alert is already showing, a further message is dropped rather than queued.
        if(_alertDlg == null || !_alertDlg.isShowing())
        {
        	_alertDlg = new AlertDialog.Builder(getActivity())
	        	.setMessage(_msg)
	        	.setPositiveButton(getActivity().getResources().getString(R.string.confirm), null)
	        	.show();
        }
	}
	public void showDialog(String _msg, DialogInterface.OnClickListener listener)
	{
		// The positive button runs the caller's listener; the negative button only closes the
		// dialog.
		if(_alertDlg == null || !_alertDlg.isShowing())
		{
			_alertDlg = new AlertDialog.Builder(getActivity())
				.setMessage(_msg)
				.setPositiveButton(getActivity().getResources().getString(R.string.confirm), listener)
				.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null)
				.show();
		}
	}
}
