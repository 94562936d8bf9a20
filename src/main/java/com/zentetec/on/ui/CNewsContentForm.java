/*
 * Shows one news article in a screen whose section code, source URL, list position and list size
 * come from the launching Intent. onCreate lays out the screen and starts a background Runnable.
 * That Runnable fetches the article through CXMLTreatment into _infoItem and posts message 21 to
 * mHandler, which checks the fields on the main thread and renders the title, date and HTML body.
 * Prev and Next move _pageIndex through globalPub._newsList, and _doNews turns the entry there
 * into a new URL before the same fetch runs again. _isProcessing, written by both the UI and
 * worker threads, stops a second fetch from starting while one runs, and bracketed stock codes in
 * the body become links that open StockActivity.
 */
package com.zentetec.on.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.StockActivity;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;

public class CNewsContentForm extends Activity{
    globalCommonFunction _gFun; 
	private globalApp globalPub;
	CXMLTreatment _xmlTreatment; 
	
	/**
	 * Created by _showProgressBox only for the first load; paging shows _layoutProgressBlock
	 * instead of this dialog.
	 */
	private ProgressDialog    _progressDlg          = null;
	private String            _progressTipsMsg;
	/**
	 * Set on the UI thread before a worker starts and cleared by the worker when it ends, so Prev,
	 * Next and both load methods ignore requests while a fetch is running.
	 */
	private boolean 		  _isProcessing = false;
	
    public int _screenHeight;
    public int _screenWidth;
    /**
     * Screen width and height, except that the height has the phone-call status icon's height
     * taken off; _initViewInfo sizes block02 from _clientHeight.
     */
    public int _clientWidth;
    public int _clientHeight;
    private TextView _newsTitleText;
    private TextView _newsTimeText;
    private TextView _newsContentText;
    private TextView _topCaption;
    private TextView _pageIndexText;
    /**
     * Field map filled by the CXMLTreatment readers on the worker thread and read by
     * _initNewsContentView on the main thread; null means the read gave nothing.
     */
    HashMap<String, Object> _infoItem;
    private ImageButton _btnZoomout;
    private ImageButton _btnZoomin;
    private ImageButton _btnPrev;
    private ImageButton _btnNext;
    private int _section;  //1 : 股民速訊    2: 貼市貼士    3: 全日焦點
    private LinearLayout _layoutBlock01;
    private LinearLayout _layoutBlock02;
    private LinearLayout _layoutBlock03;
    private RelativeLayout _layoutProgressBlock;
    
    /**
     * Zero-based position in globalPub._newsList; the page label shows it plus one.
     */
    private int _pageIndex = 0;
    private String _newsUrl = "";
    /**
     * Number of entries the caller says the list holds; zero hides Prev, Next and the page label.
     */
    private int _newsCount = 0;
    
    /**
     * Only the zoom IDs 3 and 4 are matched in onOptionsItemSelected.
     */
    public static final int MENU_ITEM_NEXT_ID = 6;
    public static final int MENU_ITEM_PREV_ID = 5;
    public static final int MENU_ITEM_ZOOMIN_ID = 3;
    public static final int MENU_ITEM_ZOOMOUT_ID = 4;
    public static final int MENU_ITEM_SHARE_ID = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.newscontentformclass1);
        
        // Extras are read only when "section" is present; otherwise _section stays 0 and _newsUrl
        // stays empty, and the first load then finds no reader to run.
        Bundle bundle = this.getIntent().getExtras();  
        if(bundle != null) {
        	if (bundle.containsKey("section") == true) {
	        	_section = bundle.getInt("section");
	        	_newsUrl = bundle.getString("url");
	        	if (bundle.containsKey("index") == true)
	        		_pageIndex = bundle.getInt("index");
	        	if (bundle.containsKey("count") == true)
	        		_newsCount = bundle.getInt("count");
        	}
        }
        // The application object must be a globalApp, because the cast here and later code rely on
        // its shared screen sizes, news list and parent handler.
        globalPub = (globalApp)this.getApplication();
    	_xmlTreatment = new CXMLTreatment();
    	_xmlTreatment.context = this;
        _gFun = new globalCommonFunction(this);
        // Order matters: screen metrics must exist before _initViewInfo sizes block02, and the
        // views must be bound before _initNewsContent starts the fetch whose result they display.
        _initScreenInfo();
        _initViewInfo();
        _initControls(); 
        _initTopCaption();
        _initNewsContent();        
    }
    private void _initControls() {
        _newsTitleText = (TextView)findViewById(R.id.newsTitle);
        _newsTimeText = (TextView)findViewById(R.id.newsTime);
        _newsContentText = (TextView)findViewById(R.id.newsContent);
        _topCaption =(TextView)findViewById(R.id.topCaption);
        _btnZoomout = (ImageButton)findViewById(R.id.btnZoomout);
        _btnZoomin = (ImageButton)findViewById(R.id.btnZoomin);
        _btnPrev = (ImageButton)findViewById(R.id.btnPrev);
        _btnNext = (ImageButton)findViewById(R.id.btnNext);
        _pageIndexText = (TextView)findViewById(R.id.pageIndex);
        _layoutProgressBlock = (RelativeLayout)findViewById(R.id.progressBlock);
        // Hidden at start; paging shows it and a successful render hides it again.
        _layoutProgressBlock.setVisibility(View.INVISIBLE);
        ImageButton btn_onccfin=(ImageButton)findViewById(R.id.btn_onccfin);
        if (btn_onccfin!=null)
        	btn_onccfin.setOnClickListener(new View.OnClickListener (){

				@Override
				public void onClick(View v) {
	                        
	                        Intent i=new Intent();
	                        PackageManager manager =getApplicationContext().getPackageManager();
	                        String ONCCPkName=getResources().getString(R.string.onccPackageName);
	                        i = manager.getLaunchIntentForPackage(ONCCPkName);
	                        if (i!=null)
	                        {
	                        	i.addCategory(Intent.CATEGORY_LAUNCHER);
	                        	
	                        	Bundle bundle=new Bundle();
	                        	i.putExtra("", "");
	                        	i.putExtra("m18", "m18");
	                        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        	startActivity(i);
	                        }
	                        else
	                        {
	                        	try{
		                    		 Intent i1= new Intent(Intent.ACTION_VIEW,  
		                    			Uri.parse("market://details?id=com.news.on"));   
		                    	     startActivity(i1);  
	                        	}catch(ActivityNotFoundException e)  
		                       {  
		                    	 Intent i1= new Intent(Intent.ACTION_VIEW,  
                     			Uri.parse("http://play.google.com/store/apps/details?id=com.news.on")); 
		                         startActivity(i1);  
		                       }
	                        }
					
				}
        		
        	});
        
        // For example _pageIndex 2 and _newsCount 10 show "3/10".
        if (_newsCount > 0)
        	_pageIndexText.setText(String.valueOf(_pageIndex + 1) + "/" + String.valueOf(_newsCount));
        else {
        	_btnPrev.setVisibility(View.GONE);
        	_btnNext.setVisibility(View.GONE);
        	_pageIndexText.setVisibility(View.GONE);
        }
        
        _btnZoomout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX: 32px
				// becomes 30px; zoom-in below adds 2px the same way.
				float _ts = _newsContentText.getTextSize();
				_ts-=2.0f;
				_newsContentText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, _ts);
			}
         });              
         _btnZoomin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				float _ts = _newsContentText.getTextSize();
				_ts+=2.0f;
				_newsContentText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, _ts);
			}
         });  
         _btnPrev.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View v) {
 				// Both checks are needed: a fetch in progress blocks paging, and a count of zero
 				// means there is no list to page through.
 				if (_isProcessing == false && _newsCount > 0) {
	 				if (_pageIndex > 0) {
	 					_pageIndex--;
	 			        _pageIndexText.setText(String.valueOf(_pageIndex + 1) + "/" + String.valueOf(_newsCount));
	 			       _doNews();
	 				}
 				}
 			}
          }); 
         _btnNext.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View v) {
 				if (_isProcessing == false && _newsCount > 0) {
	 				// Stops at the last entry: with 10 entries Next does nothing once _pageIndex
	 				// is 9.
	 				if ((_pageIndex + 1) < _newsCount) {
	 					_pageIndex++;
	 			        _pageIndexText.setText(String.valueOf(_pageIndex + 1) + "/" + String.valueOf(_newsCount));
	 			       _doNews();
	 				}
 				}
 			}
          });          
    }
    private void _initScreenInfo(){
    	DisplayMetrics _dm = new DisplayMetrics();      
    	getWindowManager().getDefaultDisplay().getMetrics(_dm);      
    	globalPub._screenWidth = _dm.widthPixels;
    	globalPub._screenHeight = _dm.heightPixels;
    	// The system phone-call icon's intrinsic height is subtracted from the screen height to
    	// get _clientHeight.
    	Drawable _phoneCallIcon = this.getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
    	_clientWidth = _dm.widthPixels;
    	// For example an 800-pixel-high screen and a 38-pixel icon give _clientHeight 762.
    	_clientHeight = _dm.heightPixels-_phoneCallIcon.getIntrinsicHeight(); 
    }
    private void _initViewInfo() {
    	_layoutBlock01 = (LinearLayout)findViewById(R.id.block01);
    	_layoutBlock02 = (LinearLayout)findViewById(R.id.block02);
    	_layoutBlock03 = (LinearLayout)findViewById(R.id.block03);
    	_initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03); 
    }
    /**
     * Reads the fixed heights of block01 and block03 from their layout params, so both blocks need
     * explicit pixel heights rather than WRAP_CONTENT or FILL_PARENT constants.
     */
    public void _initViewInfo(LinearLayout _layoutBlock01, LinearLayout _layoutBlock02, LinearLayout _layoutBlock03){
    	// block02 takes the height left between block01 and block03
    	LinearLayout.LayoutParams _lp1 = (LinearLayout.LayoutParams)_layoutBlock01.getLayoutParams();
    	LinearLayout.LayoutParams _lp3 = (LinearLayout.LayoutParams)_layoutBlock03.getLayoutParams();
    	
    	LinearLayout.LayoutParams _lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// With _clientHeight 762, block01 100 and block03 80, block02 gets 582 pixels.
    	_lp2.height = _clientHeight - _lp1.height - _lp3.height;
    	_layoutBlock02.setLayoutParams(_lp2);
    }
    private void _initTopCaption(){
    	String _str = "";
    	// Section codes 8, 21, 31 and 41 have captions here too; any other code leaves the caption
    	// empty.
    	switch(_section){
			case 1://股民速訊
				_str = "股民速訊";
				break;
			case 2://貼市貼士
				_str = "貼市貼士";
				break;
			case 3://全日焦點
				_str = "全日焦點";
				break;
			case 4://專家評論
				_str = "專家評論";
				break;
			case 5://a股新聞
				_str = "A股新聞";
				break;
			case 6://港股通專區
				_str = "港股通專區";
				break;
			case 7://國金
				_str = "國金";
				break;
			case 8://地產
				_str = "地產";
				break;	
			case 21://相関新聞 即時
				_str = "相關新聞 即時";
				break;
			case 31://相関新聞 東方
				_str = "相關新聞 東方";
				break;
			case 41://相関新聞 太陽
				_str = "相關新聞 太陽";
				break;
    	}
    	// The caption text is passed through cBasicUqil.TranlateCn before display.
    	_topCaption.setText(cBasicUqil.TranlateCn(_str));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own; the IDs matched below must come from the superclass menu if
        // they appear at all.
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Unlike the buttons, this path passes the pixel value to the one-argument setTextSize.
    	float _ts = 0.0f;
        switch (item.getItemId()) {
	        case MENU_ITEM_ZOOMIN_ID:
	               _ts = _newsContentText.getTextSize();
	               _ts+=2.0f;
	               _newsContentText.setTextSize(_ts);
	        	break;
	        case MENU_ITEM_ZOOMOUT_ID:
	               _ts = _newsContentText.getTextSize();
	               _ts-=2.0f;
	               _newsContentText.setTextSize(_ts);
	        	break;
        }
    	
    	return super.onOptionsItemSelected(item);
    } 
    private void showAdForm(String _sUrl) {
        if (_sUrl.indexOf("http://") >= 0) {
	        Intent intent = new Intent();
	        intent.setClass(this,CWebViewForm.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("url", _sUrl);
	        intent.putExtras(bundle); 
	        startActivity(intent);
        } else if (_sUrl.indexOf("video://") >= 0) {
	        Intent intent = new Intent();
	        intent.setClass(this,CVideoForm.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("url", _sUrl.replaceAll("video://", "http://"));
	        intent.putExtras(bundle); 
	        startActivity(intent);
        }
    }    

    private void _initNewsContent() {
    	// Runs only from onCreate; the flag guard stops a second start if a fetch is already
    	// running.
    	if (_isProcessing == false) {
	        _isProcessing = true;
	        _progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1));
	        _showProgressBox();
	        new Thread(new myInitNewsContentThread()).start();
    	}
    }
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * Activity, and handleMessage runs there, where views may be touched.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            // Shared by both worker threads: the dialog is dismissed if present, and then the
	            // result in _infoItem is rendered or reported as a failure.
	            case 21: //initNews
	            	_killProgressBox();
	            	_initNewsContentView();
	                break;  
            }
        }
    };
	/**
	 * A new Message is built each time; only its what code is set.
	 */
	private void _sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }    
    class myInitNewsContentThread  implements Runnable
    { 
    	public myInitNewsContentThread(){}
        public void run() 
        { 
        	try {
        		// Runs on the worker thread; _doInitNewsContentFromXML catches its own exceptions,
        		// so the catch here only sees failures that escape it.
        		_doInitNewsContentFromXML(); 
        	}
        	catch(Exception e){
        		_isProcessing = false;
        	}
        	finally{
        		// The flag is cleared whether or not the read threw. Message 21 is always posted,
        		// and a null _infoItem then shows a failure toast.
        		_isProcessing = false;
        		_sendMessage(21);
        	}
        } 
    }
    /**
     * The paging counterpart of _initNewsContent: it shows a toast and the inline progress block
     * instead of a modal dialog.
     */
    private void _initNewsContentMore() {
    	if (_isProcessing == false) {
	        _isProcessing = true;
	        showToast(cBasicUqil.TranlateCn("內容載入中"));
	        _layoutProgressBlock.setVisibility(View.VISIBLE);
	        new Thread(new myInitNewsContentMoreThread()).start();
    	}
    }
    class myInitNewsContentMoreThread  implements Runnable
    { 
    	public myInitNewsContentMoreThread(){}
        public void run() 
        { 
        	try {
        		_doInitNewsContentFromXML(); 
        	}
        	catch(Exception e){
        		_isProcessing = false;
        	}
        	finally{
        		_isProcessing = false;
        		// Unlike the first load, no message is sent when _infoItem is null, so there is no
        		// failure toast on this path.
        		if ( _infoItem != null)
        			_sendMessage(21);
        	}
        } 
    }
    private void _doNews() {
    	// Needs the shared list that the launching screen filled; with no list, paging does
    	// nothing.
    	if(globalPub._newsList  != null){
	        if (globalPub._newsList  != null )
	        	globalPub._newsList.get(_pageIndex).put("read", "1");
	    	String _s = "";
	        // Sections 1 to 7 except 4 build their URL from newsHref; a missing or blank value
	        // ends the method without loading.
	        if (_section>= 1 && _section <= 7 && _section != 4) {
	            if (globalPub._newsList.get(_pageIndex).containsKey("newsHref") == false)
	            	return;
	            _s = globalPub._newsList.get(_pageIndex).get("newsHref").toString();
	            if (_s.trim().equalsIgnoreCase("") == true)
	            	return;
	        }
	        switch(_section) {
	            case 1://股民速讯
	            	// For example a newsHref of "cnt_1.xml" gives the brknews/xml path ending in
	            	// "/cnt_1.xml".
	            	_newsUrl = "http://203.0.113.10/brknews/xml/" + _s;  
	                break;
	            case 2://贴市贴士
	            	_newsUrl = "http://203.0.113.10/brknews/xml/" + _s;  
	                break;
	            case 3://全日焦点
	            	_newsUrl = "http://203.0.113.10/brknews/xml/" + _s;  
	                break;
	            case 4://专家评论
	            	// Expert comments need both article_id and newsDate in the entry, which become
	            	// the aid and date query values.
	            	if (globalPub._newsList.get(_pageIndex).containsKey("article_id") == false ||
	            			globalPub._newsList.get(_pageIndex).containsKey("newsDate") == false)
	            		return;
	                _newsUrl = "http://203.0.113.10/iphapp/servlet/articlesAction?type=1&category=invtips&section=expert_comment&aid=" +   
	                		globalPub._newsList.get(_pageIndex).get("article_id") + "&date=" + 
	                		globalPub._newsList.get(_pageIndex).get("newsDate");
	                break;
	            case 5://A股新聞
	            	_newsUrl = "http://203.0.113.10/brknews/xml/" + _s;  
	                break;
	            case 6://港股通专区
	            	_newsUrl = "http://203.0.113.10/brknews/xml/" + _s;  
	                break;
	            case 7://国金
	            	_newsUrl = "http://203.0.113.10/brknews/xml/" + _s;  
	                break;
	            case 21://相関新聞 即時
	            	// Related instant news builds the path from the entry's section and
	            	// newsTimeOriginal; those keys are read without a presence check.
	            	_newsUrl = "http://203.0.113.10/brknews/xml/m18-" + globalPub._newsList.get(_pageIndex).get("section").toString() + "/cnt_" + globalPub._newsList.get(_pageIndex).get("newsTimeOriginal").toString() + ".xml";  
	            	break;
	            case 31://相関新聞 東方
	            	// Sections 31 and 41 build the same query from section, subsection, articleid
	            	// and newsTimeOriginal.
	            	_newsUrl = "http://203.0.113.10/iphapp/servlet/articlesAction?type=1&category=" +  globalPub._newsList.get(_pageIndex).get("section").toString() + "&section=" + 
	                globalPub._newsList.get(_pageIndex).get("subsection").toString() + "&aid=" + globalPub._newsList.get(_pageIndex).get("articleid").toString() + "&date=" + 
	                globalPub._newsList.get(_pageIndex).get("newsTimeOriginal").toString();
	            	break;
	            case 41://相関新聞 太陽
	            	_newsUrl = "http://203.0.113.10/iphapp/servlet/articlesAction?type=1&category=" +  globalPub._newsList.get(_pageIndex).get("section").toString() + "&section=" + 
	                globalPub._newsList.get(_pageIndex).get("subsection").toString() + "&aid=" + globalPub._newsList.get(_pageIndex).get("articleid").toString() + "&date=" + 
	                globalPub._newsList.get(_pageIndex).get("newsTimeOriginal").toString();
	            	break;
	            default:
	            	// Section 8 and any unlisted code return here, so no load starts for them.
	            	return;
	        }
	        // Starts the reload only after _newsUrl holds the new address, because the worker
	        // reads _newsUrl when it runs.
	        _initNewsContentMore();
    	}
    }
    
    private void _doInitNewsContentFromXML() { 
			try {
		    	// The URL must be set on the shared CXMLTreatment before any reader runs.
		    	_xmlTreatment._url = _newsUrl;
		    	// Picks the reader by section: 1 to 7 except 4, and 21, use readNewsContent1; 4
		    	// uses readExpertCommentContent1; 31 and 41 use readRelativeNewsContent1. Any
		    	// other code leaves _infoItem as it was.
		    	if (_section>= 1 && _section <= 7 && _section != 4)	{ 
		    		 _infoItem = _xmlTreatment.readNewsContent1(); 
		    	}
		    	else if (_section==4)
		    	{
		    		_infoItem = _xmlTreatment.readExpertCommentContent1();
		    	}
		    	else if (_section==21)
		    		_infoItem = _xmlTreatment.readNewsContent1(); 
		    	else if (_section==31 || _section==41)
		    		_infoItem = _xmlTreatment.readRelativeNewsContent1();
			}
			catch(Exception e){
				_isProcessing = false;
			}
    }
    private void _initNewsContentView() {
    	// Sections 1, 2, 3, 5 and 21 must have title, date, time and content; 4, 31 and 41 need no
    	// time. Sections 6 and 7 match no check and go straight to display.
    	if (_infoItem == null)
    		showToast(cBasicUqil.TranlateCn("內文未能載入"));
    	else if (_section >= 1 && _section <= 5 && _section != 4
    			&& globalPub.verifyItemData(_infoItem, "newsTitle|newsDate|newsTime|newsContent") == false)
    		showToast(cBasicUqil.TranlateCn("內文未能載入"));
    	else if (_section==4 &&
    			 globalPub.verifyItemData(_infoItem, "newsTitle|newsDate|newsContent") == false)
    		showToast(cBasicUqil.TranlateCn("內文未能載入"));
    	else if (_section==21 &&
    			 globalPub.verifyItemData(_infoItem, "newsTitle|newsDate|newsTime|newsContent") == false)
    		showToast(cBasicUqil.TranlateCn("內文未能載入"));
    	else if ((_section==31 || _section==41) &&
    			globalPub.verifyItemData(_infoItem, "newsTitle|newsDate|newsContent") == false)
    		showToast(cBasicUqil.TranlateCn("內文未能載入"));
    	else {
	    	// Hides the inline progress block shown during paging.
	    	_layoutProgressBlock.setVisibility(View.INVISIBLE);
	    	_newsTitleText.setText(cBasicUqil.TranlateCn(_infoItem.get("newsTitle").toString()));
        	// Sections 1, 2, 3, 5, 6 and 21 show date and time, and 4, 31 and 41 show the date
        	// only; section 7 leaves the time text unchanged.
        	if ((_section >= 1 && _section <= 6 && _section != 4) || _section==21)
        		_newsTimeText.setText(cBasicUqil.TranlateCn(globalCommonFunction._strDate(_infoItem.get("newsDate").toString()) + " " + _infoItem.get("newsTime").toString()));
        	else if (_section==4 || _section==31 || _section==41)
        		_newsTimeText.setText(cBasicUqil.TranlateCn(globalCommonFunction._strDate(_infoItem.get("newsDate").toString())));
        	String _str = _infoItem.get("newsContent").toString();
        	// turn stock codes found in brackets into links
        	ArrayList _al = _getStockCodeList(_str);
        	for (int i=0 ; i<_al.size() ; i++) {
        		String _s = (String) _al.get(i);
        		// Each code is used as a regex and wrapped in an anchor whose href is the code
        		// itself, so the later URLSpan carries the bare code.
        		_str = _str.replaceAll(_s, "<a href='" + _s + "'>" + _s + "</>");
        	}
        	// The body stores tags as lt...gt placeholders; these become real br and strong tags
        	// before Html.fromHtml parses them.
        	_str = _str.replaceAll("ltbr/gt", "<br/>");
        	_str = _str.replaceAll("lt/stronggt", "</strong>");
        	_str = _str.replaceAll("ltstronggt", "<strong>");
        	_newsContentText.setText(Html.fromHtml(cBasicUqil.TranlateCn(_str)));    
        	// LinkMovementMethod is what lets taps on the spans reach their onClick.
        	_newsContentText.setMovementMethod(LinkMovementMethod.getInstance());     
        	// The text is rebuilt with its URLSpans removed. Each URLSpan range then gets a
        	// MyURLSpan, so a tap opens the stock view instead of the default link handler.
        	CharSequence text = _newsContentText.getText();
            // Without a Spannable there are no spans to swap, so the plain rendered text is kept.
            if (!(text instanceof Spannable)) {
                return;
            }
            int end = text.length();
            Spannable sp = (Spannable)_newsContentText.getText();
            // Positions are read from the original spannable, because removing the spans from the
            // builder would lose them.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            for(URLSpan url : urls) {
            	style.removeSpan(url);//clear old link spans
            }
            for(URLSpan url : urls) {
            	MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
            	myURLSpan.mContext = this;
               // Each replacement covers exactly the old link's range, so the visible text is
               // unchanged.
               style.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            _newsContentText.setText(style);
    	}
    }
    /**
     * Static, so it holds no hidden Activity reference; mContext must be set after construction
     * and before a tap, because onClick uses it to start the activity.
     */
    private static class MyURLSpan extends ClickableSpan {
    	 
        private String mUrl;
        public Context mContext;
        MyURLSpan(String url) {
           mUrl=url;
        }
 
        @Override  
       public void onClick(View widget) { 
    	   // Opens StockActivity for the tapped code with an empty Chinese name, dataType 1 and
    	   // the search button hidden.
    	   Intent intent = new Intent(mContext, StockActivity.class);
    	   Bundle bundle = new Bundle();
    	   bundle.putString("_stockCode",mUrl);
    	   bundle.putString("_stockChName","");
    	   bundle.putInt("dataType", 1);
    	   bundle.putBoolean("showsearchbutton", false);
    	   intent.putExtras(bundle); 
    	   mContext.startActivity(intent);
        }
    }    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts to any key code, not only Back. The parent screen is told with message 151 if it
		// left a handler, and this screen then closes.
		if (globalPub.parentHandler != null) {
			Message message = new Message();
            message.what = 151;
            globalPub.parentHandler.sendMessage(message);
		}
		finish();
    	// Returning false after finish leaves the key unconsumed.
    	return false;
	}
	
	private ArrayList _getStockCodeList(String _s) {
		int _idxL = 0;
		int _idxR = 0;
		String _str = "";
		globalCommonFunction _gFun = new globalCommonFunction(this);
		ArrayList _al = new ArrayList();
		while(true) {
			// Scans bracket pairs left to right; each search starts after the previous closing
			// bracket, and an opening bracket with no closing one ends the scan.
			_idxL = _s.indexOf('(', _idxL);
			if (_idxL < 0) {
				break;
			}
			_idxL++;
			_idxR = _s.indexOf(')', _idxL);
			if (_idxR < 0) {
				break;
			}
			_str = _s.substring(_idxL,_idxR);
			// Keeps only five-character contents that convert to a positive number and are not
			// already listed: "A (00005) B (123) C (00005)" yields just "00005".
			if (_str.length() == 5 && _gFun._strToInt(_str) > 0 && _al.indexOf(_str) < 0) {
				_al.add(_str);
			}
			_idxL = _idxR + 1;
		}		
		return _al;
	}
    public void showToast(String _s) {
    	Toast.makeText(this, _s, 300).show();
    }	
    private void _showProgressBox(){
    	_progressDlg=ProgressDialog.show(this, "", _progressTipsMsg, true);
    }
    private void _killProgressBox(){
        try{
            // Dismisses only a dialog still on screen for a live Activity; exceptions from dismiss
            // are printed, not thrown.
            if (_progressDlg != null && _progressDlg.isShowing() && !isFinishing()) {
            	_progressDlg.dismiss();
            	_progressDlg = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }	
    
	
	@Override
	protected void onResume() {
		super.onResume();
		globalApp appg = (globalApp) getApplication();
		// Tells the application that this screen is in front; onPause sends the matching notice.
		appg.onActivityResumed(this);
		
		try {
			globalApp data = (globalApp) this.getApplication();
			// Locale and text-converter setup run on each resume; any exception from them is
			// swallowed so resuming continues.
			data.setLocal();
			data.GetTextConvertor();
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
