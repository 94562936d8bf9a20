/*
 * Lets the user search stocks by a typed key and a chosen stock class, then open a detail screen
 * for one result. Each key change goes to _onSearchKeyChanged, and a 1500 ms timer delays the
 * search until typing pauses. The search then runs on a worker thread through CXMLTreatment and
 * fills _list. Tapping a real result row copies it into _infoItem and fetches its price data on a
 * second worker thread. Worker threads report back only through mHandler message codes (1, 2, 3,
 * 11, 33), and _isSearching keeps a second search from starting while one is running.
 */
package com.zentetec.on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetec.on.UI.cStockInfoDetailsSH;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.quoteboard.StockActivity;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import m18pool.m18Pool;

public class CSearchBox extends Activity {
	
	private EditText _searchKeyEditText;
	private ImageButton _clearEditTextButton;
	private TextView _stockClassSelectButton;
	/**
	 * Stock class index from the class dialog; -1 means nothing has been chosen yet, so the dialog
	 * opens with no checked item and the search uses "all".
	 */
	private int _iStockClass = -1;
	/**
	 * Row position tapped last; _addItem and the add thread read the row at this index from _list.
	 */
	private int _iCurrentIndex;
	private ProgressDialog _progressDlg = null;
	private String _progressTipsMsg;
	private globalApp globalPub;
	ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	private ListView _listView;
	/**
	 * Number of real search results; it stays 0 while only the blank placeholder rows are shown,
	 * which makes row taps do nothing.
	 */
	private int _itemCount = 0;
	private CXMLTreatment _xmlTreatment;
	private String _searchKey;
	/**
	 * Set by _initList before the search thread starts and cleared by that thread when it ends;
	 * while true, key changes and new searches are ignored.
	 */
	private boolean _isSearching = false;
	
	/**
	 * The stock being added; code and name come from the tapped row, and the add thread adds
	 * price, change, percent, location and type.
	 */
	HashMap<String, Object> _infoItem = new HashMap<String, Object>();
	
	private Timer delayTimer = null;
	private TimerTask delayTimerTask = null;
	/**
	 * Debounce flag that each key change flips and each timer tick reads; see startDelayTimer.
	 */
	private boolean _searchReady = false;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        
        globalPub = (globalApp) this.getApplication();
        

        setContentView(R.layout.searchbox);
        
        // Controls and their listeners must exist before a key change can arrive and reach
        // _searchKeyEditText.
        _initControls();
        
        _xmlTreatment = new CXMLTreatment();
        _xmlTreatment.context = this;

        // Fills the list with blank rows so the list area is not empty before the first search.
        initEmptyList();
        
        ImageView btn_onccfin = (ImageView)findViewById(R.id.jumpappicon);
		if ( btn_onccfin != null)
		{
			btn_onccfin.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					Intent intent = new Intent(); 
					Context context = CSearchBox.this;

					PackageManager packageManager = CSearchBox.this.getApplicationContext().getPackageManager();
					// Looks up a launch intent for the package named in resources; it is null when
					// that app is not installed.
					Intent intent1 = packageManager.getLaunchIntentForPackage(CSearchBox.this.getResources().getString(R.string.onccPackageName)); 

					if(intent1 != null)
					{
						intent1.putExtra("m18", "m18");
						// The launch passes an "m18" extra and brings an existing instance of that
						// app forward by clearing activities above it.
						intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent1);
					}
					else
					{
						// When the app is missing, opens its store page through a market URI; if
						// no activity handles that scheme, the web store page is opened instead.
						try {  
						    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.news.on")));  
						} catch (ActivityNotFoundException anfe) {  
						    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.news.on")));  
						}
					}
				}
			});  
		}

    }
    
    private void initEmptyList()
    {
    	// Builds ten blank rows with empty code and name; rows are appended, so callers clear
    	// _list first when replacing its contents.
    	for ( int i=0; i<10; i++ )
        {
        	HashMap<String, Object> user = new HashMap<String, Object>();
        		user.put("stockCode", "");
				user.put("stockChName", "");
        		_list.add(user);

        }


        SimpleAdapter saImageItems = new SimpleAdapter(this, _list, R.layout.stockinfosimpleclass1, new String[] {"stockCode", "stockChName" }, new int[] {R.id.stockCode, R.id.stockChName} );
        
        _listView = (ListView)findViewById(R.id.stockInfos);
		_listView.setCacheColorHint(Color.TRANSPARENT);
        
        _listView.setAdapter(saImageItems);
        
      //添加选择监听器(当点选时)
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				// Blank placeholder rows leave _itemCount at 0, so only taps on real search
				// results start the add.
				if ( (_itemCount) > 0)
				{
					_iCurrentIndex = position;
					_addItem();
				}
				
			}
      
		});
    }
    
    private void _initControls()
    {
    	_searchKeyEditText = (EditText)findViewById(R.id.searchKeyText);
    	_clearEditTextButton = (ImageButton)findViewById(R.id.searchClearKeyText);
    	_stockClassSelectButton = (TextView)findViewById(R.id.searchClassSelect);
    	
    	// Only afterTextChanged is used; every edit, including a clear from the clear button,
    	// reaches _onSearchKeyChanged.
    	_searchKeyEditText.addTextChangedListener(new TextWatcher()
   		{
   			public void afterTextChanged(Editable s) {         
   				_onSearchKeyChanged();
   			}
   			
   			public void beforeTextChanged(CharSequence s, int start, int count,
   					int after)
   			{
   				
   			}
   			
   			public void onTextChanged(CharSequence s, int start, int before,
   						int count)
   			{
   				
   			}          
   		} );
    	
    	_clearEditTextButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_searchKeyEditText.setText("");
			}
		});  
    	
    	_stockClassSelectButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_showStockClassSelectDialog();
			}
		});
    }
    
    private void _onSearchKeyChanged()
    {
    	// Changes made while a search runs are dropped. Otherwise the flag flips: the first change
    	// sets it true and starts the timer if none is running, and a second change before the
    	// next tick sets it false again.
    	if ( _isSearching == false )
    	{
    		if ( _searchReady == true )
    		{
    			_searchReady = false;
    		}
    		else
    		{
    			_searchReady = true;
    			if ( delayTimer == null )
    			{
    				startDelayTimer();    				
    			}
    		}
    	}

    }
    
    /**
     * The timer ticks every 1500 ms. A tick that finds _searchReady true stops the timer and posts
     * message 11 to run the search on the UI thread. A tick that finds it false sets it true. For
     * example, one change at 0 ms searches at 1500 ms, while two changes before the first tick
     * search at 3000 ms.
     */
    private void startDelayTimer()
    {
    	delayTimer = new Timer();
    	delayTimerTask = new TimerTask(){
			
			public void run()
			{
				if ( _searchReady == true )
				{
					// Clearing the timer fields lets the next key change start a fresh timer in
					// _onSearchKeyChanged.
					delayTimer.cancel();
					delayTimer = null;
					delayTimerTask.cancel();
					delayTimerTask = null;
					_searchReady = false;
					
					Message message = new Message();
	    			message.what = 11;
	    			mHandler.sendMessage(message);
					
				}
				else
				{
					_searchReady = true;
				}
				
			}
			
		};
		
		// 1500毫秒后开始，每隔1500毫秒执行一次run方法
		delayTimer.schedule(delayTimerTask, 1500, 1500);
    }
    
    private void _initList()
    {
    	
    	// Reads the key on the UI thread; a key that is empty after trimming starts no search and
    	// shows no progress box.
    	if ( _isSearching == false )
    	{
    		_searchKey = String.valueOf(_searchKeyEditText.getText());
    		
    		if ( !_searchKey.trim().equalsIgnoreCase("") )
    		{
    			_isSearching = true;
    			
    			// The progress text must be set before _showProgressBox, which reads
    			// _progressTipsMsg.
    			_progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADINGDATA1));
    	    	_showProgressBox();
    	    	
    	    	(new Thread(new myInitListThread() )).start();
    	    	
    		}
    	}
    }
    
    /**
     * Runs on the search thread. If searchStock throws, the return still runs the finally block,
     * so _list keeps its previous rows and message 1 still rebuilds the list with them.
     */
    private void _doInitList()
    {
    	_itemCount = 0;
    	
    	_xmlTreatment.setKey1(_searchKey);
        _xmlTreatment.setKey2(getStockClassStr());
        try
        {
        	_list = _xmlTreatment.searchStock();
        }
        catch(Exception e)
        {
        	return;
        }
        finally
        {
        	Log.i("print item", "print data :" + _list);
        	// Counting here lets row taps work only when real results exist.
        	_itemCount = _list.size();
        	
        	Message message = new Message();
        	message.what = 1;
        	mHandler.sendMessage(message);
        }
    	
    }
    
    /**
     * Maps the dialog index to the class string sent with the search. The indices follow the order
     * of the items array in _showStockClassSelectDialog; for example, index 2 gives "warrant".
     * Both -1 and 0 give "all", and any unknown index falls back to "all".
     */
    private String getStockClassStr()
    {
    	String _sClass = "";
    	
    	switch(_iStockClass)
    	{
    	case -1: // 港/沪/深
    		_sClass = "all";
    		break;
    	case 0: // 港/沪/深
    		_sClass = "all";
    		break;
    	case 1: // 港股
    		_sClass = "HK";
    		break;
    	case 2: // 窩輪
    		_sClass = "warrant";
    		break;
    	case 3: // 牛熊證
    		_sClass = "cbbc";
    		break;
    	case 4: // 沪股
    		_sClass = "SH";
    		break;
    	case 5: // 深股
    		_sClass = "SZ";
    		break;
    	case 6: // 沪股通
    		_sClass = "SHCONNECT";
    		break;
    	case 7: // 港股通（沪）
    		_sClass = "HKCONNECT";
    		break;
    	case 8: // 深股通
    		_sClass = "SZCONNECT";
    		break;
    	case 9: // 港股通（深）
    		_sClass = "HKSZCONNECT";
    		break;
    	default:
    		_sClass = "all";
    	}
    	
    	return _sClass;
    }
    
    /**
     * A new adapter is needed because _doInitList replaces _list with a new list object, which the
     * old adapter does not hold.
     */
    private void _initListRow()
    {
    	SimpleAdapter saImageItems = new SimpleAdapter(this, _list, R.layout.stockinfosimpleclass1, new String[] {"stockCode", "stockChName" }, new int[] {R.id.stockCode, R.id.stockChName} );
        
        ListView listView = (ListView)findViewById(R.id.stockInfos);
     //添加并且显示
        listView.setAdapter(saImageItems);
    }
    
    private void _clearList()
    {
    	if ( _list != null )
    	{
    		_list.clear();
    	}
    }
    
    /**
     * Single-choice list of the ten stock classes, with the current _iStockClass checked.
     */
    private void _showStockClassSelectDialog()
    {
        final String[] items = {cBasicUqil.TranlateCn("港/滬/深"), cBasicUqil.TranlateCn("港股"), cBasicUqil.TranlateCn("窩輪"), cBasicUqil.TranlateCn("牛熊證"), cBasicUqil.TranlateCn("滬股"), cBasicUqil.TranlateCn("深股"), cBasicUqil.TranlateCn("滬股通"), cBasicUqil.TranlateCn("港股通(滬)"), cBasicUqil.TranlateCn("深股通"), cBasicUqil.TranlateCn("港股通(深)")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setSingleChoiceItems(items, _iStockClass, new DialogInterface.OnClickListener()
        {

          public void onClick(DialogInterface dialog, int item)
          {
        	  // Picking the class already chosen only refreshes the label.
        	  if (_iStockClass == item)
              {
          	  dialog.dismiss();
          	  _stockClassSelectButton.setText(cBasicUqil.TranlateCn(items[item]));
              }
              else
              {
            	  _iStockClass = item;
                  dialog.dismiss();
                
                  _stockClassSelectButton.setText(cBasicUqil.TranlateCn(items[item]));
                  
                  String _s = String.valueOf(_searchKeyEditText.getText());
                  Log.d("CsearchBox", "key edit text vaule: " + _s);
                  
                  // After a class change, a blank key resets the list to placeholder rows;
                  // otherwise the key-change path is reused, so the search reruns after the usual
                  // timer delay.
                  if ( _s.trim().equalsIgnoreCase("") )
                  {
                	  _clearList();
                	  initEmptyList();
                	  _itemCount = 0;
                  }
                  else
                  {
                	  _onSearchKeyChanged();
                  }
              }
          }
        });

        builder.setPositiveButton(cBasicUqil.TranlateCn("取消"), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
          }
        });

        builder.setTitle(cBasicUqil.TranlateCn("搜尋股票"));
        builder.show();
    }
    
    /**
     * Shows an indeterminate box with an empty title and the message in _progressTipsMsg; any
     * exception from showing it is ignored.
     */
    private void _showProgressBox()
    {
    	try
        {
      	  this._progressDlg = ProgressDialog.show(this, "", this._progressTipsMsg, true);
            
        }
        catch(Exception e)
        {
            
        }
    }

    private void _killProgressBox()
    {
    	try
        {
            // Dismisses only a box that is still showing on an activity that is not finishing,
            // then drops the reference so a second call does nothing.
            if (this._progressDlg != null && this._progressDlg.isShowing() == true
            		&& !this.isFinishing() )
            {
          	  this._progressDlg.dismiss();
          	  this._progressDlg = null;
            }
        }
        catch(Exception e)
        {
      	  e.printStackTrace();
        }
    }
    
    /**
     * Asks for confirmation showing the stock code of the row at _iCurrentIndex; only the add
     * button goes on to _addItem.
     */
    private void _alertAdd() 
    { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(cBasicUqil.TranlateCn("確定要添加 [ " + _list.get(_iCurrentIndex).get("stockCode") + " ] 到查詢記錄嗎?")).setTitle(cBasicUqil.TranlateCn("提示"));

		builder.setPositiveButton(cBasicUqil.TranlateCn("添加"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_addItem();
			}
		});

		builder.setNegativeButton(cBasicUqil.TranlateCn("取消"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alertDlg = builder.create();
		alertDlg.show();
    }
    
    /**
     * Runs on the UI thread when a result row is tapped. It prepares _xmlTreatment with the row's
     * code and the type derived from the row's location, then fetches the rest on a worker thread.
     */
    private void _addItem()
    {
    	_progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_ADD_DATA_PROCESSING1));
    	this._showProgressBox();
    	
		// Marks the app object so the search record is updated.
		globalPub._doUpdateSearchRecord = true;
		
		if ( _infoItem == null )
		{
			_infoItem = new HashMap<String, Object>();
		}
		
		_infoItem.clear();
		
		// Each copy is guarded separately, so a row missing a field still leaves the other fields
		// and lets the add go on.
		try
		{
			_infoItem.put("stockCode", this._list.get(_iCurrentIndex).get("stockCode"));
		}
		catch(Exception e)
		{
			
		}
		
		try
		{
			_infoItem.put("stockChName", this._list.get(_iCurrentIndex).get("stockChName"));
		}
		catch(Exception e)
		{
			
		}
		
		if ( _xmlTreatment != null)
		{
			_xmlTreatment.context = this;
		}
		
		try 
	    {
			_xmlTreatment.setKey1(this._list.get(_iCurrentIndex).get("stockCode").toString());
	    } 
	    catch (Exception e) 
	    {
		}
		try 
	    {
			// The row's location value is turned into a stock type by m18Pool.GetStockType and
			// passed to the lookup through setType.
			_xmlTreatment.setType(m18Pool.GetStockType(this._list.get(_iCurrentIndex).get(m18Pool.kLocation).toString()));
	    } 
	    catch (Exception e) 
	    {
		}
		
		(new Thread(new myAddItemThread() )).start();
		
    	
    }
    
    /**
     * Runs on the add thread. A read failure shows a toast and leaves _items empty, so the first
     * check below fails and the method returns without posting any message.
     */
    private void _initAddItem()
    {
    	HashMap<String, Object> _items = new HashMap<String, Object>();
		
		try
		{
			_items = _xmlTreatment.readStockBaseInfoSimple();
			
			// Records the type that the lookup reports under the location key, so the location
			// check below can pass.
			_items.put(m18Pool.kLocation, "" + this._xmlTreatment.m_StockType);
		}
		catch(Exception e)
		{
			this.showToast("Read remote XML error.");
			
		}
		
		// key1 = 股種		sub1 = m_StockPrice		sub2 = m_StockPriceChange		sub3 = m_StockPCT
		if ( !globalPub.verifyItemData(_items, m18Pool.kLocation + "|" + "stockPrice|stockPriceChange|stockPCTPriceChange") )
		{
			this.showToast(cBasicUqil.TranlateCn("數據不完整，未被添加"));
			return;
		}
		
		_infoItem.put("stockPrice", _items.get("stockPrice"));
		_infoItem.put("stockPriceChange", _items.get("stockPriceChange"));
		_infoItem.put("stockPCTPriceChange", _items.get("stockPCTPriceChange"));
		_infoItem.put(m18Pool.kLocation, _items.get(m18Pool.kLocation));
		_infoItem.put("type", "item");
		
		// The merged item must have code, name, all three price fields and type; if any is
		// missing, message 3 shows a failure toast on the UI thread.
		if ( !globalPub.verifyItemData(_infoItem, "stockCode|stockChName|stockPrice|stockPriceChange|stockPCTPriceChange|type") )
		{
			Message message = new Message();
			message.what = 3;
			mHandler.sendMessage(message);

			return;
		}
		
		// Shares the finished item through the app object before message 2 opens the detail
		// screen.
		globalPub.stockInfoBase = _infoItem;
		globalPub.job = 103;
		
		
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message);
    }
    
    /**
     * Handles, on the UI thread, the messages posted by the timer and the worker threads: 1
     * rebuilds the list, 2 opens the added stock, 3 reports a failed add, 11 starts a search, and
     * 33 dismisses the progress box.
     */
    public Handler mHandler = new Handler()
    {
		
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				{
					_initListRow();
					
					break;
				}
				case 2:
				{
					InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(_searchKeyEditText.getWindowToken(), 0);
					
					if ( _infoItem != null )
					{
						if ( !_infoItem.containsKey("stockCode") || !_infoItem.containsKey("stockChName") )
						{
							showToast(cBasicUqil.TranlateCn("数据未载入"));
							
							break;
						}
					}
					
					

					
					// Sends 231 to the main handler and 99 to the parent handler, each only when
					// that handler is set in the app object.
					Message message = new Message();
					message.what = 231;
					if ( globalPub.main1Handler != null )
					{
						globalPub.main1Handler.sendMessage(message);
					}

					if ( globalPub.parentHandler != null )
					{
						Message message1 = new Message();
						message1.what = 99;
						globalPub.parentHandler.sendMessage(message1);
					}
					
					if ( _infoItem.containsKey("stockCode") && _infoItem.containsKey("stockChName") )
					{
						globalPub.parentHandler = null;
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						
						// The section is derived from the item's "location" value and chooses the
						// target screen.
						_infoItem.put("ksection", m18Pool.GetSection(_infoItem.get("location").toString()));

						
						// StockActivity is the default target; section 1998 keeps it, 1999 and
						// 2004 switch to cStockInfoDetailsSH with the SH or SZ sub-activity name,
						// and other sections keep the default.
						intent.setClass(CSearchBox.this, StockActivity.class);
						
						switch(Integer.parseInt(_infoItem.get("ksection").toString()))
						{
						case 1998:
							intent.setClass(CSearchBox.this,  StockActivity.class);
							break;
						case 1999:
							intent.setClass(CSearchBox.this, cStockInfoDetailsSH.class);
							bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSH);
							break;
						case 2004:
							intent.setClass(CSearchBox.this, cStockInfoDetailsSH.class);
							bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSZ);
							break;
						default:
							break;
						}
						 
						Log.i("test", "_infoItem : " + _infoItem);
						
						bundle.putString("_stockCode", _infoItem.get("stockCode").toString() );
						bundle.putString("_stockChName", _infoItem.get("stockChName").toString() );
						bundle.putInt("dataType", 1);
						intent.putExtras(bundle);
						
						startActivity(intent);
					}
					
					
					// Drops the search state before finishing, since this screen is closed after
					// it opens the detail screen.
					_infoItem = null;
					
					_list = null;
					
					_xmlTreatment = null;
					
					CSearchBox.this.finish();
					
					break;
				}
				case 3:
				{
					showToast(cBasicUqil.TranlateCn("股票信息未被添加"));
					
					break;
				}

				case 11:
				{
					_initList();
					
					break;
				}

				case 33:
				{
					_killProgressBox();
					
					break;
				}
				
			}
			
		}
		
	};
	
	/**
	 * Runs _initAddItem on the add thread and dismisses the progress box whether the add succeeds
	 * or fails.
	 */
	class myAddItemThread implements Runnable
	{

		public void run() 
		{
			try
			{
				_initAddItem();
			}
			catch(Exception e)
			{
				_killProgressBox();
			}
			finally
			{
				_killProgressBox();
			}
		
		}
	}
	
	/**
	 * Runs the search and then always clears _isSearching and posts 33. The 33 is posted after the
	 * 1 that _doInitList posts, so the list is rebuilt before the progress box is dismissed.
	 */
	class myInitListThread implements Runnable
	{

		public void run()
		{
			try
			{
				_doInitList();
			}
			catch(Exception e)
			{
				_isSearching = false;
			}
			finally
			{
				_isSearching = false;
				
				Message message = new Message();
    			message.what = 33;
    			mHandler.sendMessage(message);
			}
			
			

		}

	}
    
    public void showToast(final String _s)
    {
    	// The add thread calls this too, so the toast is shown on the UI thread.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			Toast.makeText(CSearchBox.this, _s, Toast.LENGTH_SHORT).show();
    		}
    	});
    }
    
    private void showAlert1(String s)
	{
		new AlertDialog.Builder(CSearchBox.this).setPositiveButton(cBasicUqil.TranlateCn("确认"), new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		}).setTitle(cBasicUqil.TranlateCn("提示")).setMessage(s).show();
	}
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Reports resume and pause to the app object, which appears to track this activity's
    	// lifecycle.
    	globalApp appg = (globalApp)getApplication();
		appg.onActivityResumed(this);
        
        try 
	    {
        	globalApp data = (globalApp) getApplication();
        	
        	
        	// Calls the app object's setLocal and GetTextConvertor on each resume; any exception
        	// from them is swallowed so the resume still completes.
        	data.setLocal();
        	
        	data.GetTextConvertor();
	    } catch (Exception e) {}
    }

    
    @Override
	protected void onPause()
	{
		super.onPause();
		
		globalApp appg = (globalApp)getApplication();
		appg.onActivityPaused(this);
	}

    
    
}
