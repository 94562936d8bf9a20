/*
 * Signs a user in to a remote service, loads the portfolio the service returns and stores it
 * locally, then hands control back to the main screen. On create it binds the tab bar and buttons,
 * restores any saved user name and password through CXMLTreatment, and syncs the tab icons with
 * the frame index kept in globalApp. Pressing login starts a worker thread that calls _userLogin.
 * That method checks the input and makes a GET and then a POST with one DefaultHttpClient. It
 * parses a cookie into _list, enriches the list and writes two XML files. The worker reports
 * outcomes to the UI by posting codes to mHandler, whose case 21 closes this form through
 * switchToMainForm.
 */
package com.zentetec.on.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zentetec.on.CSearchBox;
import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.cTopIndxActivity;
import com.zentetec.on.general.AnimationImageView;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalStrings;
import com.zentetec.on.utils.general.cBasicUqil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import m18NewSection.cNewsListForm;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlSerializer;

public class CLoginForm extends cTopIndxActivity {
	/**
	 * Portfolio entries, each a map keyed stockCode, stockHeldAmount and stockAverageInPrice after
	 * parsing; initListFromXML replaces it with maps that also carry name and price fields.
	 */
	private ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	
	private ImageButton _refreshButton;
	private ImageButton _searchButton;
	private AnimationImageView _tipsButton;
	private EditText _userNameText;
	private EditText _userPasswordText;
	private Button _loginButton;
	
	private ImageButton _menuItem_1;
	private ImageButton _menuItem_2;
	private ImageButton _menuItem_3;
	private ImageButton _menuItem_4;
	private ImageButton _menuItem_5;

	CXMLTreatment _xmlTreatment;
	String _userName;
	String _userPassword;
	
	private globalApp globalPub;
	
    private LinearLayout _layoutBlock01;
    private LinearLayout _layoutBlock02;
    private LinearLayout _layoutBlock03;
    
    /**
     * Created while the activity is constructed, so it handles messages on the main thread, and
     * the worker posts codes here to show dialogs or leave the form. 21 leaves the form. 22
     * follows a rejected or cookie-less login, 23 any exception in the network or parse steps, and
     * 24 a failure in initListFromXML. 25 and 26 follow an empty user name or password.
     */
    public Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 21:
    			switchToMainForm();
    			break;
    		case 22:
    			showAlert1("\ufffd\u7bb1\u540d\u6216\u5bc6\ufffd\ufffd\ufffd, \ufffd\u91cd\u65b0\ufffd\u5165\u3002");
    			break;
    		case 23:
    			showAlert1("\u767b\u5165\ufffd\ufffd, \u53ef\u80fd\u662f\ufffd\ufffd\u6216\ufffd\u7a0b\u4f3a\u670d\u5668\u539f\u56e0\u3002");
    			break;
    		case 24:
    			showAlert1("\ufffd\ufffd\ufffd\u5165\u6709\ufffd\ufffd, \u539f\u56e0\u53ef\u80fd\u662f\ufffd\ufffd\u4e0d\u80fd\ufffd\u5165\u6216\u683c\u5f0f\u6709\ufffd\ufffd\u3002");
    			break;
    		case 25:
    			showAlert1("\ufffd\ufffd\u5165\ufffd\u5b50\ufffd\u7bb1\u540d\u3002");
    			break;
    		case 26:
    			showAlert1("\ufffd\ufffd\u5165\u5bc6\ufffd\u3002");
    			break;
    		}
    	}
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginframe);
		
		this.globalPub = (globalApp) getApplication();
		_xmlTreatment = new CXMLTreatment();
		_xmlTreatment.context = this;
		// _initControls must run first, because _initUserInfo writes into the text fields it looks
		// up.
		_initControls();
		_initUserInfo();
	}
	
	private void _initViewInfo() {
		this._layoutBlock01 = (LinearLayout) this.findViewById(R.id.block01);
		this._layoutBlock02 = (LinearLayout) this.findViewById(R.id.block02);
		this._layoutBlock03 = (LinearLayout) this.findViewById(R.id.block03);
		
		this.globalPub._initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
	}

	private void _testList() {
		showAlert1(String.valueOf(_list.size()));
		showAlert1("L:" + this.globalPub._list.size());
	}
	
	private void _initControls() {
		_refreshButton = (ImageButton) findViewById(R.id.refreshButton);
		_searchButton = (ImageButton) findViewById(R.id.searchButton);
		_tipsButton = (AnimationImageView) findViewById(R.id.tipsButton);
		_tipsButton.setAnimationImages(globalStrings.tipsAnimation);
		_tipsButton.startAnimation();
		_userNameText = (EditText) findViewById(R.id.userName);
		_userPasswordText = (EditText) findViewById(R.id.userPassword);
		_loginButton = (Button) findViewById(R.id.loginButton);
		
		// Refresh only shows an alert with the translated label.
		_refreshButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				showAlert1(cBasicUqil.TranlateCn("刷新"));
			}
		});	
		
		_searchButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				Intent intent = new Intent();
				intent.setClass(CLoginForm.this, CSearchBox.class);
				startActivity(intent);
			}
		});
		
		// Opens the news list with a fixed section, title and zone passed as extras.
		_tipsButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
                Intent intent = new Intent();
                intent.setClass(CLoginForm.this, cNewsListForm.class);
                Bundle bundle = new Bundle();
                bundle.putString("sectionIdx", "lit");
                bundle.putString("sectionTitle", "貼市貼士");
                bundle.putInt("kLRECZone", 2958);
                bundle.putInt("section", 1);
                intent.putExtras(bundle);
                startActivity(intent);
			}
		});
		
		_loginButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
                CLoginForm.this._doUserLogin();
			}
		});
		
		// Each tab records its index in globalApp and lets doFrameSwitch restyle the bar; index 1
		// also closes this form through _doForm.
		_menuItem_1 = (ImageButton) findViewById(R.id.menuItem_1);
		_menuItem_1.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				globalPub.setCurrentFrameIndex(1);
				doFrameSwitch();
			}
		});
		
		_menuItem_2 = (ImageButton) findViewById(R.id.menuItem_2);
		_menuItem_2.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				globalPub.setCurrentFrameIndex(2);
				doFrameSwitch();
			}
		});

		_menuItem_3 = (ImageButton) findViewById(R.id.menuItem_3);
		_menuItem_3.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				globalPub.setCurrentFrameIndex(3);
				doFrameSwitch();
			}
		});
		
		_menuItem_4 = (ImageButton) findViewById(R.id.menuItem_4);
		_menuItem_4.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				globalPub.setCurrentFrameIndex(4);
				doFrameSwitch();
			}
		});

		_menuItem_5 = (ImageButton) findViewById(R.id.menuItem_5);
		_menuItem_5.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				globalPub.setCurrentFrameIndex(5);
				doFrameSwitch();
			}
		});
		
		// Syncs the icons once at startup with whatever index globalApp already holds.
		doFrameSwitch();
	}
	
	/**
	 * Does nothing when the current index equals the last one. Otherwise the current tab gets its
	 * selected icon, swapped for the _cn variant when the saved TsCnSetting equals 1. The last tab
	 * gets its _o icon, and _doForm runs. Example: current 3, last 2 gives the news icon on tab 3
	 * and portfo_o on tab 2. Indexes outside 1 to 5 change no icon.
	 */
	private void doFrameSwitch() {
		int _idx = globalPub.getCurrentFrameIndex();
		int _idxLast = globalPub.getLastFrameIndex();
		if (_idx != _idxLast ) {
			if (_idx == 1 ) {
				_menuItem_1.setImageResource(R.drawable.tab_bar_record);
			} else if (_idx == 2 ) {
				_menuItem_2.setImageResource(R.drawable.tab_bar_portfo);
			} else if (_idx == 3 ) {
				_menuItem_3.setImageResource(R.drawable.tab_bar_news);
			} else if (_idx == 4 ) {
				_menuItem_4.setImageResource(R.drawable.tab_bar_top20);
			} else if (_idx == 5 ) {
				_menuItem_5.setImageResource(R.drawable.tab_bar_more);
			}
			
			// The helper reads through this static context, so it is pointed at this activity
			// before GetSavedStringByKey is called.
			cBasicSharePerferenceHelper.m_Context = this; /* Reset this value for Global Share Perference Usage */
			if(cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting") != null && cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting").equalsIgnoreCase("1") ) {
				if (_idx == 1 ) {
					_menuItem_1.setImageResource(R.drawable.tab_bar_record_cn);
				} else if (_idx == 2 ) {
					_menuItem_2.setImageResource(R.drawable.tab_bar_portfo_cn);
				} else if (_idx == 3 ) {
					_menuItem_3.setImageResource(R.drawable.tab_bar_news_cn);
				} else if (_idx == 4 ) {
					_menuItem_4.setImageResource(R.drawable.tab_bar_top20_cn);
				} else if (_idx == 5 ) {
					_menuItem_5.setImageResource(R.drawable.tab_bar_more_cn);
				}
			}
			
			if (_idxLast == 1 ) {
				_menuItem_1.setImageResource(R.drawable.tab_bar_record_o);
			} else if (_idxLast == 2 ) {
				_menuItem_2.setImageResource(R.drawable.tab_bar_portfo_o);
			} else if (_idxLast == 3 ) {
				_menuItem_3.setImageResource(R.drawable.tab_bar_news_o);
			} else if (_idxLast == 4 ) {
				_menuItem_4.setImageResource(R.drawable.tab_bar_top20_o);
			} else if (_idxLast == 5 ) {
				_menuItem_5.setImageResource(R.drawable.tab_bar_more_o);
			}
			
			_doForm();
		}
	}
	
	/**
	 * Only index 1 leaves this form; other indexes just keep the restyled tab bar.
	 */
	private void _doForm() {
		if (globalPub.getCurrentFrameIndex()==1) {
			switchToMainForm();
		}
	}
	    
    /**
     * Guards _doUserLogin so that repeated taps do not start a second worker while one is running;
     * it is cleared in the worker's finally block.
     */
    private boolean _isProcessing = false;

    /**
     * A failed read is swallowed and leaves the empty map, so the fields stay blank. A non-empty
     * map must hold both userName and userPassword, because toString is called on each.
     */
    private void _initUserInfo() {
		HashMap<String, Object> _itemInfo = new HashMap<String, Object>();

		try {
			_itemInfo = _xmlTreatment.readLocalUserInfo();
		} catch (Exception e) {
		}
		finally {
			if (_itemInfo != null && _itemInfo.size() > 0) {
				_userName = _itemInfo.get("userName").toString();
				_userPassword = _itemInfo.get("userPassword").toString();
				_userNameText.setText(_userName);
				_userPasswordText.setText(_userPassword);
			}				
		}
    }
    
    private String _progressTipsMsg;
    private ProgressDialog _progressDlg = null;

    /**
     * Shows the progress dialog on the UI thread and then runs _userLogin on a worker. Whatever
     * path _userLogin takes, the finally block dismisses the dialog and clears _isProcessing. It
     * posts 21 only when _userLoginStatus is 1.
     */
    private void _doUserLogin() {
    	if (_isProcessing) {
    		return;
    	} else	 {
    		_isProcessing = true; 
    	}
    	
		_progressTipsMsg = cBasicUqil.TranlateCn(this.getResources().getString(R.string.TIPS_LOGIN_AND_LOADING_DATA1));
        _showProgressBox();
    	Thread _procTread = new Thread(){
     		public void run(){
     			try{
     				_userLogin();
     			} finally {
     				_killProgressBox();
     				if (globalPub._userLoginStatus == 1) {
            			Message message = new Message();
            			message.what = 21;
            			mHandler.sendMessage(message);
     				}
     				_isProcessing = false;
     			}
     		}
     	};
 		_procTread.start();
    }

    /**
     * Runs on the worker thread. Each failure posts one code to mHandler and returns before the
     * status reaches 1. The status is reset to 0 only after both fields pass the blank check, so a
     * blank field leaves any earlier status unchanged.
     */
    private void _userLogin() {

    	_list.clear();

		// Input that holds only whitespace counts as empty in the checks below.
		this._userName = String.valueOf(this._userNameText.getText());
		this._userPassword = String.valueOf(this._userPasswordText.getText());
        Message message = new Message();
		
		if (_userName.trim().equalsIgnoreCase("")) {
			message.what = 25;
			mHandler.sendMessage(message);
			return;
		} 
		else if (_userPassword.trim().equalsIgnoreCase("")) {
			message.what = 26;
			mHandler.sendMessage(message);
			return;
		} 
		else {
			this.globalPub._userLoginStatus = 0;
		}
		
		String _strUrl = "";
		String _strContent = "";
		
        _strUrl = "https://finance.example/cgi-bin/mem_fin/login.cgi";
        // URLEncoder.encode escapes each value for the query string; for example, a space becomes
        // a plus sign.
        _strUrl += "?email=" + URLEncoder.encode(this._userName);
        _strUrl += "&password=" + URLEncoder.encode(this._userPassword);
        
    	// One client serves both requests, so cookies set by the GET are kept and sent with the
    	// POST, and the cookie store read in step 3 holds what both responses set.
    	DefaultHttpClient _httpclient = new DefaultHttpClient();
    	try {
    		//[1] Send Login Data(Get Way)
	        HttpGet _httpget = new HttpGet(_strUrl);
	        HttpResponse _response = _httpclient.execute(_httpget);
	        HttpEntity _entity = _response.getEntity();
	        byte[] buffer = new byte[1024];
	        InputStream _is = _entity.getContent();
	        // A single read of at most 1024 bytes is compared with SUCCESS, ignoring case and
	        // surrounding whitespace. An empty body makes numBytes -1; the String constructor then
	        // throws, which ends in code 23.
	        int numBytes = _is.read(buffer);
	        _is.close();
	        if (!new String(buffer, 0, numBytes).trim().equalsIgnoreCase("SUCCESS")) {
				_httpclient.getConnectionManager().shutdown();
            	message.what = 22;
    			mHandler.sendMessage(message);
    			return;
	        }
	        
            //[2] Send Login Data(Post Way) and Obtain Individual PF Data
	        HttpPost _httppost = new HttpPost("https://finance.example/cgi-bin/hkexIVT/get_cookie.cgi");
	        HttpResponse _httpResponse = _httpclient.execute(_httppost);
	        HttpEntity _httpEntity = _httpResponse.getEntity();
	        if (!new String(buffer, 0, numBytes).trim().equalsIgnoreCase("SUCCESS")) {
				_httpclient.getConnectionManager().shutdown();
            	message.what = 22;
    			mHandler.sendMessage(message);
    			return;
	        }

	        //[3] Parse The Cookie
	        boolean _isEmpty = false;
	        _strContent = "";
	        
	        // The last cookie named IVT_PF_COOKIE, in any letter case, supplies the text after its
	        // first colon, and a value with no colon marks the result empty. Example:
	        // u:5,100,12.5|700,200,3.1 leaves 5,100,12.5|700,200,3.1.
	        List<Cookie> cookies = _httpclient.getCookieStore().getCookies();
	        if(cookies.isEmpty()) {
				_isEmpty = true;
	        	Log.d("cookies", "_isEmpty=true");
	        } else {
	        	for(int j = 0; j < cookies.size(); j++) {
	        		if (cookies.get(j).getName().equalsIgnoreCase("IVT_PF_COOKIE")) {
	        			_strContent = cookies.get(j).getValue();
	        			int _idx = _strContent.indexOf(":");
	        			if (_idx < 0 ) {
	        				_isEmpty = true;
	        			}
	        			_strContent = _strContent.substring(_idx+1);
	        		}
	        		
		        	Log.d("cookies", "_strContent = " + _strContent);
	        	}
	        }
	        
	        // No cookies, no colon, or only whitespace after the colon each end as code 22.
	        if (_isEmpty || _strContent.trim().equalsIgnoreCase("")) {
	        	_httpclient.getConnectionManager().shutdown();
            	message.what = 22;
    			mHandler.sendMessage(message);
    			return;
	        }
	        _httpclient.getConnectionManager().shutdown();

	        //[4] Parse The _strContent
	        StringTokenizer _tokens = new StringTokenizer(_strContent, "|");
	        int _c = _tokens.countTokens();
	        
	        for(int i=0;i<_c; i++) {
	        	String _str = _tokens.nextToken();
	        	HashMap<String, Object> _item = new HashMap<String, Object>();
	        	StringTokenizer _tokensSub = new StringTokenizer(_str, ",");
	        	_item.put("stockCode", this._fullStockCode(_tokensSub.nextToken().trim()));
	        	_item.put("stockHeldAmount", _tokensSub.nextToken());
	        	_item.put("stockAverageInPrice", _tokensSub.nextToken());
	        	
	        	_list.add(_item);
	        }
	        // Set only after every entry has parsed, so a partial parse is never counted as logged
	        // in.
	        this.globalPub._userLoginStatus = 1;
			
		} catch (Exception e) {
			_httpclient.getConnectionManager().shutdown();
			message.what = 23;
			mHandler.sendMessage(message);
			return;
		}
		
		// These run outside the try after the status is already 1, so the user info file records
		// 1.
		initListFromXML();
		saveListToXMLFile();
		saveUserInfoToXMLFile();
    }

    /**
     * Builds a fresh list that drops entries with blank codes. The rest keep their three parsed
     * fields and gain name, price, change and percentage change, read through CXMLTreatment for
     * that code. _list and globalApp's list are replaced only when the whole loop succeeds. Any
     * exception leaves both unchanged and posts 24.
     */
    public void initListFromXML() {
    	
    	ArrayList<HashMap<String, Object>> _listNew = new ArrayList<HashMap<String, Object>>();

    	_xmlTreatment.context = this;
		try {
	        int _c = _list.size();
	        for(int i=0;i<_c; i++) {
	        	String _s = _list.get(i).get("stockCode").toString().trim();
	        	if (!_s.equalsIgnoreCase("")) {
					HashMap<String, Object> _infoItemNew = new HashMap<String, Object>();
	
					_infoItemNew.put("stockCode", _list.get(i).get("stockCode"));
					_infoItemNew.put("stockHeldAmount", _list.get(i).get("stockHeldAmount"));
					_infoItemNew.put("stockAverageInPrice", _list.get(i).get("stockAverageInPrice"));
	
					// setKey1 selects the stock that readStockBaseInfoSimple looks up, so it must
					// come first.
					_xmlTreatment.setKey1(_s);
					
	                HashMap<String, Object> _infoItemTemp = _xmlTreatment.readStockBaseInfoSimple();
	                
					_infoItemNew.put("stockChName", _infoItemTemp.get("stockChName"));
					_infoItemNew.put("stockPrice", _infoItemTemp.get("stockPrice"));
					_infoItemNew.put("stockPriceChange", _infoItemTemp.get("stockPriceChange"));
					// The percentage is wrapped in parentheses, so 1.2% becomes (1.2%), and a
					// missing value gives (null) through string concatenation.
					_infoItemNew.put("stockPCTPriceChange", "(" + _infoItemTemp.get("stockPCTPriceChange") + ")");
					
					_listNew.add(_infoItemNew);
	        	}
	        }
			
			_list = _listNew;
			this.globalPub._list = _listNew;
			
	    } catch (Exception e) {
			Message message = new Message();
			message.what = 24;
			mHandler.sendMessage(message);        	
	    }
    }
    
    private void saveListToXMLFile() {
    	// Write replaces the file's previous content on each login.
    	Write("stock_favorite.xml", writeListXml());
    }
    
    /**
     * Emits one stock element for each entry whose code is not blank, and engName is always empty.
     * Price fields go through _textOf, but stockHeldAmount and stockAverageInPrice must be present
     * or toString throws. Any error is rethrown unchecked.
     */
    private String writeListXml() {
    	XmlSerializer serializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	try {
	    	serializer.setOutput(writer);
	    	serializer.startDocument("UTF-8", false);
	    	serializer.startTag("", "stockList");
		    int count = _list.size();
	    	for (int i = 0; i < count; i++) {
	    		Map<String, Object> _item = _list.get(i);
	    		String _s = _item.get("stockCode").toString();
	    		if (!_s.trim().equalsIgnoreCase("")) {
		    		serializer.startTag("", "stock");
		    			serializer.startTag("", "code");
		    				serializer.text(_item.get("stockCode").toString());
		    			serializer.endTag("", "code");
		    			serializer.startTag("", "chiName");
		    				serializer.text(_textOf(_item.get("stockChName")));
		    			serializer.endTag("", "chiName");
		    			serializer.startTag("", "engName");
		    				serializer.text("");
		    			serializer.endTag("", "engName");
		    			serializer.startTag("", "price");
		    				serializer.text(_textOf(_item.get("stockPrice")));
		    			serializer.endTag("", "price");
		    			serializer.startTag("", "change");
		    				serializer.text(_textOf(_item.get("stockPriceChange")));
		    			serializer.endTag("", "change");
		    			serializer.startTag("", "pct_change");
		    				serializer.text(_textOf(_item.get("stockPCTPriceChange")));
		    			serializer.endTag("", "pct_change");
		    			serializer.startTag("", "stockHeldAmount");
	    					serializer.text(_item.get("stockHeldAmount").toString());
	    				serializer.endTag("", "stockHeldAmount");
	    				serializer.startTag("", "stockAverageInPrice");
	    					serializer.text(_item.get("stockAverageInPrice").toString());
	    				serializer.endTag("", "stockAverageInPrice");
		    		serializer.endTag("", "stock");
	    		}
	    	}
	    	serializer.endTag("", "stockList");
	    	serializer.endDocument();
	    	return writer.toString();
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    }
    
    private String _textOf(Object _o) {
    	return _o == null ? "" : _o.toString();
    }
    
    /**
     * Left-pads with zeros to five characters: 5 becomes 00005 and 2318 becomes 02318. Codes of
     * five or more characters come back unchanged.
     */
    private String _fullStockCode(String _stockCode) {
    	String _s = "";
    	
    	int _c = 5 - _stockCode.length();
    	for(int i = 0; i < _c; i++) {
    		_s += "0";
    	}
    	return _s + _stockCode;
    }
    
    /**
     * Only the first back press, not auto-repeats, resets the login status and leaves. Returning
     * false lets the system apply its default handling to every key as well.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			globalPub._userLoginStatus = 0;
			switchToMainForm();
		}
		return false;
	}

	/**
	 * Finishes this activity, sets globalApp to frame 2 and posts code 25 to the handler that
	 * globalApp keeps in main1Handler.
	 */
	private void switchToMainForm() {
		finish();
		globalPub.setCurrentFrameIndex(2);
        Message message = new Message();
        message.what = 25;
        globalPub.main1Handler.sendMessage(message);
	}
	
    private void saveUserInfoToXMLFile() {
    	Write("userSettings.xml", writeUserInfoXml());
    }
    

    /**
     * Records the name and password last read from the fields, and the login status as 1 or 0.
     */
    private String writeUserInfoXml() {
    	XmlSerializer serializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	try {
	    	serializer.setOutput(writer);
	    	serializer.startDocument("UTF-8", false);
	    	serializer.startTag("", "userInfo");
		    		serializer.startTag("", "user");
	    			serializer.startTag("", "userName");
    				serializer.text(_userName);
			    	serializer.endTag("", "userName");
	    			serializer.startTag("", "userPassword");
    				serializer.text(_userPassword);
			    	serializer.endTag("", "userPassword");
		    		serializer.startTag("", "userLoginStatus");
		    		if (globalPub._userLoginStatus == 1) 
		    			serializer.text("1");
		    		else
		    			serializer.text("0");
			    	serializer.endTag("", "userLoginStatus");
		    		serializer.endTag("", "user");
	    	serializer.endTag("", "userInfo");
	    	serializer.endDocument();
	    	return writer.toString();
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}    	
    }
    
	/**
	 * Writes txt to a private file in the app's files directory with the platform default charset,
	 * replacing any earlier content. Returns false if opening or writing fails.
	 */
	public boolean Write(String path, String txt) {
		boolean written = false;
		OutputStream os;
			try {
				os = openFileOutput(path, MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(os);
				osw.write(txt);
				osw.close();
				os.close();
				written = true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		return written;
	}

	
    private void _showProgressBox() {
    	_progressDlg = ProgressDialog.show(this, "", _progressTipsMsg, true);
    }
    
    /**
     * Called from the worker thread. It dismisses only a visible dialog of an activity that is not
     * finishing, and it prints rather than rethrows any error.
     */
    private void _killProgressBox() {
    	try	{
	    	if (_progressDlg!= null && _progressDlg.isShowing() && !isFinishing()) {
	    		_progressDlg.dismiss();
	    		_progressDlg = null;
	    	}
    	} catch (Exception e)	{
    		e.printStackTrace();
    	}
    }
    
	/**
	 * The button's listener is empty, so pressing it only dismisses the dialog.
	 */
	private void showAlert1(String s) {
	    new AlertDialog.Builder(this).setPositiveButton(cBasicUqil.TranlateCn("确认"), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {  
	        }
	    })
	    .setTitle(cBasicUqil.TranlateCn("提示"))
	    .setMessage(s)
	    .show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		globalApp appg = (globalApp) getApplication();
		appg.onActivityResumed(this);

		// Errors while resetting the locale and text conversion are ignored so that they do not
		// stop the resume.
		try {
			globalApp data = (globalApp) getApplication();
			data.setLocal(); /* Reset local 繁體簡體 */
			data.GetTextConvertor(); /* Init Value of Text Conversion to default */			
		} catch (Exception e) {
			
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		globalApp appg = (globalApp) getApplication();
		appg.onActivityPaused(this);
	}	
	
}
