/*
 * An Android activity that shows either a sectioned news list (class 1) or a video list (class 2),
 * chosen by the "_formClass" extra. Loads run on worker threads that fill _list from XML read
 * through CXMLTreatment. Each worker then posts a code to mHandler, so the UI thread builds or
 * refreshes the CMyListAdapter. _isProcessing stops a second load from starting while one runs.
 * Tapping a "more" row loads and appends the next page, tapping an "ad" row opens a web or video
 * screen, and tapping an item publishes the item rows to globalPub._newsList before opening the
 * article, which HandleBack later restores.
 */
package com.zentetec.on.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetec.UI.ext.CMyListAdapter;
import com.zentetec.on.CSearchBox;
import com.zentetec.on.R;
import com.zentetec.on.cBasicEnumLayer;
import com.zentetec.on.general.AnimationImageView;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.pubs.globalStrings;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import m18NewSection.cM18Config;
import m18NewSection.cNewsListForm;

// 新聞列表樣版(class 1)
// 影音新聞列表樣版(class 2)

public class CListForm extends cBasicEnumLayer{

	/**
	 * Set when an article is opened: records whether the list had a "more" row, so HandleBack can
	 * append _itemMore again to the item-only list it gets back.
	 */
	private boolean _hasMore;
	/**
	 * Position of the last tapped row, written by both click listeners before they read the row.
	 */
	private int _iCurrentIndex;
	
	/**
	 * These three blocks are passed to globalPub._initViewInfo; reCalcAdLayout later resizes
	 * block03 to the banner height.
	 */
	private LinearLayout _layoutBlock01;
	private LinearLayout _layoutBlock02;
	private LinearLayout _layoutBlock03;
	
	protected ImageButton _refreshButton;
	private ImageButton _searchButton;
	private AnimationImageView _tipsButton;
	
	private TextView _topCaption;
	protected ListView _listView;
	CMyListAdapter  _adapter    = null;
	/**
	 * Rows shown by the adapter, one map per row, keyed by field names; the click logic reads
	 * "type" as "item", "more" or "ad". Workers replace this reference with a copy before changing
	 * it, once an adapter exists.
	 */
	private ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> _itemMore = null;
	
	private ProgressDialog _progressDlg = null;
	protected String _progressTipsMsg;
	protected globalApp globalPub;
	protected CXMLTreatment _xmlTreatment;
	private Timer initTimer;
    private TimerTask initTimerTask;
	
	/**
	 * Lets only one load thread run at a time: set on the UI thread before a thread starts,
	 * cleared in that thread's finally block before it posts its message.
	 */
	private boolean _isProcessing = false;
	/**
	 * Read from the extras only for class 1. Selects the caption, the feed URL and the row style;
	 * section 4 pages by page number, the others by a file name from the "more" row.
	 */
	private int _section = 1;
	
	/**
	 * 1 is the news list, 2 the video list; ConfigBasicUi forces any other value to 1.
	 */
	public int _formClass = 1;
	/**
	 * True while a further page is being fetched. It picks the "more" URL branch and makes the
	 * news worker append instead of replace.
	 */
	private boolean _isMore = false;
	/**
	 * File name of the next page, taken from the tapped "more" row with edges trimmed and CR/LF
	 * removed. An empty value stops non-4 sections from paging.
	 */
	private String _moreListXML = "";
	/**
	 * Used only by section 4: the current page is set to 1 on the first load and raised per
	 * further page. _totalPages is read once from a "total_pages" row and stays 0 until then,
	 * which sets no limit.
	 */
	private int _currentPage = 0;
	private int _totalPages = 0;
    public Context m_Context = null;
    
	/**
	 * Used on messages 101 and 151. _list becomes the same object as globalPub._newsList, which
	 * the item click filled with "item" rows only, so the saved "more" row is appended to that
	 * shared list too; a new adapter is then built over it.
	 */
	public void HandleBack()
	{
		
		_list = globalPub._newsList;
		if (_hasMore && _itemMore != null) {
			_list.add(_itemMore);
		}
		_initNewsListView();
	}

	/**
	 * Receives every message code mHandler has no case for; it does nothing here, and as a public
	 * method a subclass may override it.
	 */
	public void HandleEtc(int _etc)
	{

	}
	
    /**
     * The UI setup, which also starts the first load on a worker thread, runs before the
     * application's SetDataInCall.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ConfigBasicUi();
        
		globalApp app = (globalApp) this.getApplication();
		app.SetDataInCall();
	}
    
    /**
     * Order matters here: the window feature is requested before any content view, the layout is
     * set before any findViewById, and globalPub and _xmlTreatment exist before the view setup and
     * the load use them.
     */
    protected void  ConfigBasicUi()
    {
		// Android throws if a window feature is requested after content has been added, so this
		// must stay before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = this.getIntent().getExtras();
		_formClass = bundle.getInt("_formClass");
		// Bundle.getInt returns 0 for a missing key, so a missing "_formClass" becomes 1; a value
		// of 3 becomes 1 as well.
		if (_formClass<1 || _formClass>2) _formClass = 1;
		
		if (_formClass == 2) {
			this.setContentView(R.layout.videolistform1);
		} else if (_formClass == 1) {
			// The video class keeps the default section 1, which its own code never reads.
			_section = bundle.getInt("section");
			this.setContentView(R.layout.listformclass1);
		}
		
		globalPub = (globalApp)this.getApplication();
		m_Context = this;
		_xmlTreatment = new CXMLTreatment();
		_xmlTreatment.context = this;	
		
		_initViewInfo();
		
		_initControls();
		_initAd();
		
		// The news class sets its caption and then starts the first page load; the video class
		// only starts its load, with no caption.
		if (_formClass == 1) {
			_initTopCaption();
			this._initNewsList();
		} else if (_formClass == 2) {
			this._initVideoList();
		}
    }
    
	/**
	 * Both classes use the same zone and tracker path; they differ only in whether the banner
	 * loads before or after the tracker call.
	 */
	protected void _initAd()
	{
		if (_formClass == 1) {
			globalApp app = (globalApp) this.getApplication();
			m_ZoneId = "252";
			LoadRevampOpenXBottomBanner();
			
			// Tracker
			app.UrchinLog("/m18_app/android/hk/info");
			
		} else if (_formClass == 2) {
			globalApp app = (globalApp) this.getApplication();
			m_ZoneId = "252";
			app.UrchinLog("/m18_app/android/hk/info");
			LoadRevampOpenXBottomBanner();
		}
		
	}

	private void _initScreenInfo()
	{
		// The screen sizes are stored in the shared application object, where other screens can
		// read them.
		DisplayMetrics _dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(_dm);
		globalPub._screenWidth = _dm.widthPixels;
		globalPub._screenHeight = _dm.heightPixels;
		Drawable _phoneCallIcon = getResources().getDrawable(
				android.R.drawable.stat_sys_phone_call);
		globalPub._clientWidth = _dm.widthPixels;
		// client height excludes the status bar, estimated by the phone call icon height
		globalPub._clientHeight = _dm.heightPixels
				- _phoneCallIcon.getIntrinsicHeight();
	}
	
	private void showAdForm(String _sUrl)
	{
		if (_sUrl.indexOf("http://") >=0) {
			Intent intent = new Intent();
			intent.setClass(this, CWebViewForm.class);
			// 傳入參數
			Bundle bundle = new Bundle();
			bundle.putString("url", _sUrl);
			intent.putExtras(bundle);
			
			startActivity(intent);
		} else if (_sUrl.indexOf("video://") >=0) {
			Intent intent = new Intent();
			intent.setClass(this, CVideoForm.class);
			// 傳入參數
			Bundle bundle = new Bundle();
			bundle.putString("url", _sUrl.replaceAll("video://", "http://"));
			intent.putExtras(bundle);
			
			startActivity(intent);
		}
	}
	
	/**
	 * Screen metrics are filled first, then the three blocks are looked up; both layouts used by
	 * ConfigBasicUi must contain block01 to block03.
	 */
	protected void _initViewInfo()
	{
		_initScreenInfo();
		
		_layoutBlock01 = (LinearLayout) this.findViewById(R.id.block01);
		_layoutBlock02 = (LinearLayout) this.findViewById(R.id.block02);
		_layoutBlock03 = (LinearLayout) this.findViewById(R.id.block03);

		globalPub._initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
	}
	
	/**
	 * Opens CStockListForm with section 7 in its extras.
	 */
	public void CallLocalList()
	{
		Intent intent = new Intent();
		intent.setClass(this, CStockListForm.class);
		// 傳入參數
		Bundle bundle = new Bundle();
		bundle.putInt("section", 7);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
    
	/**
	 * Both layouts must give the list the id stockInfos. A transparent cache colour hint keeps
	 * Android from drawing a solid background behind the rows while they scroll.
	 */
	protected void _initControls()
	{

		_listView = (ListView) this.findViewById(R.id.stockInfos);
		_listView.setCacheColorHint(Color.TRANSPARENT);
		
		if (_formClass == 1) {_initNewsListControls();}
		else if (_formClass == 2) _initVideoListControls();
	}
	
	/**
	 * Called with the banner height. It sizes the banner container and block03 to that height
	 * (block03 with a 1-pixel top margin), then sends the blocks to globalPub again so its view
	 * info follows the new sizes.
	 */
	@Override
	protected void reCalcAdLayout(int bannerHeight) {
		
		// 改顯示之layout大小
		LinearLayout BottomBannerLayout = (LinearLayout)findViewById (R.id.bannerlayout);
		ViewGroup.LayoutParams params = BottomBannerLayout.getLayoutParams();
		params.height = bannerHeight;
		BottomBannerLayout.setLayoutParams(params);
		
		LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		_lp3.topMargin = 1;
		_lp3.height = bannerHeight;
		_layoutBlock03.setLayoutParams(_lp3);
			
		globalPub._initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
	}

	/**
	 * Refresh reloads the first page and the banner. Search hands this screen's handler to
	 * globalPub before opening the search box. The tips button opens cNewsListForm with fixed
	 * extras.
	 */
	private void _initNewsListControls()
	{
		this._refreshButton = (ImageButton) this
				.findViewById(R.id.refreshButton);
		this._searchButton = (ImageButton) this.findViewById(R.id.searchButton);
		this._tipsButton = (AnimationImageView) this.findViewById(R.id.tipsButton);
		_tipsButton.setAnimationImages(globalStrings.tipsAnimation);
		_tipsButton.startAnimation();
		
		
		this._topCaption = (TextView) this.findViewById(R.id.topCaption);

		this._refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_initNewsList();
				RefreshBanner();

			}
		});

		this._searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search box can reach this activity only through globalPub.parentHandler, so
				// the handler is set before the screen starts.
				globalPub.parentHandler = mHandler;
				Intent intent = new Intent();
				intent.setClass(CListForm.this, CSearchBox.class);
				CListForm.this.startActivity(intent);
			}
		});
		
		this._tipsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(CListForm.this, cNewsListForm.class);

				// 傳入參數
				Bundle bundle = new Bundle();
				bundle.putString("sectionIdx", "lit");
				bundle.putString("sectionTitle", "貼市貼士");
				bundle.putInt("kLRECZone", 2958);
				bundle.putInt("section", 1);	// 呼叫newslist的相同class
				intent.putExtras(bundle);
				
				CListForm.this.startActivity(intent);
			}
		});
	}

	/**
	 * Maps sections 1 to 12 to a caption and converts it with TranlateCn. Any other section leaves
	 * the layout's own caption in place. Only sections 1 to 7 have a feed in
	 * _doInitNewsListFromXML.
	 */
	private void _initTopCaption()
	{
		String _str = "";
		
		switch (_section) {
		case 1:
			_str = "股民速訊";
			break;
		case 2:
			_str = "貼市貼士";
			break;
		case 3:
			_str = "全日焦點";
			break;
		case 4:
			_str = "經濟評論";
			break;
		case 5:
			_str = "投資評論";
			break;
		case 6:
			_str = "A股新聞";
			break;
		case 7:
			_str = "港股通專區";
			break;
		case 8:
			_str = "國金";
			break;
		case 9:
			_str = "地產";
			break;
		case 10:
			_str = "東方產經";
			break;	
		case 11:
			_str = "太陽財經";
			break;		
		case 12:
			_str = "東網電視";
			break;	
		default:
			break;
		}

		if (!_str.equalsIgnoreCase(""))	this._topCaption.setText(cBasicUqil.TranlateCn(_str));
	
	}
	
	private void _initVideoListControls()
	{
	}
	
	/**
	 * Must run on the UI thread, since it shows the progress dialog that message 21 dismisses.
	 * _isMore is reset so a refresh after paging loads the first page again. Calls made while a
	 * load runs are ignored.
	 */
	public void _initNewsList()
	{
		if (!this._isProcessing) {
			this._isProcessing = true;
			this._isMore = false;
			this._progressTipsMsg = cBasicUqil.TranlateCn(this.getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1));
			this._showProgressBox();					
			new Thread(new myInitNewsListThread()).start();
		}
	}
	
	/**
	 * Runs _initGlobalData, which does nothing here, on a worker thread that clears _isProcessing
	 * and posts 69, a code mHandler ignores.
	 */
	private void loadGlobalData()
	{
			new Thread(new myLoadGlobalDataThread()).start();
	}
	
	private void _initGlobalData()
	{
	}
	
	/**
	 * mHandler is created in a field initializer while the activity is built on the UI thread, so
	 * handleMessage runs there. That is why worker threads report their results through this
	 * method.
	 */
	protected void _sendMessage(int what)
	{
		Message message = new Message();
		message.what = what;
		mHandler.sendMessage(message);	
	}

	/**
	 * Further pages show a toast instead of a progress dialog, and the result arrives as message
	 * 22.
	 */
	private void _initNewsListMore()
	{
		if (!this._isProcessing) {
			this._isProcessing = true;
			showToast(cBasicUqil.TranlateCn("載入中"));		
			new Thread(new myInitNewsListMoreThread()).start();
		}
	}
	
	/**
	 * Runs on a worker thread. It picks a URL from the section and _isMore, reads and checks the
	 * rows, and then replaces or extends _list; the UI thread shows the result on message 21 or
	 * 22.
	 */
	private void _doInitNewsListFromXML()
	{
		// A non-4 section with no "more" file name returns early, so _list stays as it was and
		// message 22 only redraws it.
		if (_section != 4 && _isMore && _moreListXML.equalsIgnoreCase("")) return;
		// The adapter draws _list on the UI thread, so this worker changes a copy of it. For a further
		// page, message 22 hands the copy to the adapter together with notifyDataSetChanged.
		if (_adapter != null) _list = new ArrayList<HashMap<String, Object>>(_list);
			
		// Sections outside 1 to 7 return without loading, leaving _list unchanged.
		switch (_section) {
		case 1:
			if (!_isMore)
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/m18-exp/lst001.xml";
			else
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/" + _moreListXML;				
			break;
		case 2:
			if (!_isMore)
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/m18-lit/lst001.xml";
			else
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/" + _moreListXML;
			break;
		case 3:
			if (!_isMore)
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/m18-fov/lst001.xml";
			else
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/" + _moreListXML;			
			break;
		case 4:
			// Example with 3 pages: the first load fetches page 1 and the next taps fetch pages 2
			// and 3. On the tap after that, _currentPage 3 >= 3, so a trailing "total_pages" row
			// is removed and nothing is fetched.
			if (!_isMore) {
				_currentPage = 1;
				_xmlTreatment._url = "http://203.0.113.10/iphapp/servlet/articlesAction?type=0&category=invtips&section=expert_comment&show_num=20&page_no=1";
			} else {
				if (_totalPages > 0 && _currentPage>=_totalPages) {
					if (_list.get(_list.size()-1).containsKey("total_pages")) _list.remove(_list.size()-1);
					return;					
				}
				_currentPage = _currentPage + 1;				
				_xmlTreatment._url = "http://203.0.113.10/iphapp/servlet/articlesAction?type=0&category=invtips&section=expert_comment&show_num=20&page_no=" + String.valueOf(_currentPage);
			}
			break;
		case 5:
			if (!_isMore)
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/m18-cps/lst001.xml";
			else
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/" + _moreListXML;
			break;
		case 6:
			if (!_isMore)
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/m18-int/lst001.xml";
			else
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/" + _moreListXML;
			break;
		case 7:
			if (!_isMore)
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/m18-pro/lst001.xml";
			else
				_xmlTreatment._url = "http://203.0.113.10/brknews/xml/" + _moreListXML;
			break;
		default:
			return;
		}
		
		// An exception here leaves _list as far as it got; the calling thread still posts its
		// message in its finally block.
		try
		{
			ArrayList<HashMap<String, Object>> _listData;
			if (_section != 4) {
				_listData = _xmlTreatment
						.readNewsList1();
				globalPub.verifyListData(_listData, "newsTitle|newsDate|newsTime|newsHref|type", true);
			} else {
				_listData = _xmlTreatment
						.readExpertCommentList1();
				globalPub.verifyListData(_listData, "article_id|newsTitle|newsDate|type", true);
				// The total is taken only while it is still unknown, from the last parsed row if
				// that row has "total_pages".
				if (_totalPages<=0 &&  _listData.get(_listData.size()-1).containsKey("total_pages")) _totalPages = globalCommonFunction._strToInt(_listData.get(_listData.size()-1).get("total_pages").toString());
				if (_listData.size()==1) _listData.get(0).containsKey("total_pages");
			}

			
			// Drops the old trailing "more" row, since a new page brings its own; this read
			// expects every row to have "type".
			if (_list.size()>0 && _list.get(_list.size()-1).get("type").toString().equalsIgnoreCase("more")) _list.remove(_list.size()-1);
			// A further page is appended to the copy of the adapter's list, which message 22 gives
			// to the adapter. The first load and a refresh, which build a new adapter (message 21),
			// take the parsed list as is.
			if (_adapter != null && _isMore) {
				int _c = _listData.size();
				for (int i=0; i<_c; i++) _list.add(_listData.get(i));
			} else {
				_list = _listData;
			}
			// Renumbers every row, ads and "more" rows included, from "0" in list order. The item
			// click uses these strings to find the tapped row among the item rows. For example, 20
			// old rows plus 21 new ones get "0" to "40".
			int _c = _list.size();
			for (int i=0; i<_c; i++) _list.get(i).put("index", String.valueOf(i));
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Runs on message 21 and in HandleBack. Row style 101 is used for feed sections and 102 for
	 * section 4. The click listener sorts rows by "type": ads open showAdForm, "more" loads the
	 * next page, and other rows with a non-empty title open the article.
	 */
	private void _initNewsListView()
	{
		if (_section != 4) {
			_adapter = new CMyListAdapter(this, _list, 101);
		} else {
	        _adapter = new CMyListAdapter(this, _list, 102);
		}

		
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView parent, View v,int position, long id) {
				
				// Tapping an empty list does nothing.
				if (_list.size() > 0) {
					_iCurrentIndex = position;
					if (_list.get(_iCurrentIndex).containsKey("type")) {
						if (_list.get(_iCurrentIndex).get("type").toString().equalsIgnoreCase("ad")) {
							if (_list.get(_iCurrentIndex).containsKey("url")) {
								showAdForm(_list.get(_iCurrentIndex).get("url").toString());
							}
						} else if (_list.get(_iCurrentIndex).get("type").toString().equalsIgnoreCase("more")) {
							// Section 4 pages by page number, so only the other sections need a
							// file name from the row.
							if (_section != 4) {
								if (!_list.get(_iCurrentIndex).containsKey("moreListXML")) return;
								_moreListXML = _list.get(_iCurrentIndex).get("moreListXML").toString().trim();
								_moreListXML = _moreListXML.replaceAll("\r", "");
								_moreListXML = _moreListXML.replaceAll("\n", "");
							}
							_isMore = true;
							_initNewsListMore();
						} else {
							if (!_list.get(_iCurrentIndex).get("newsTitle").toString().equalsIgnoreCase("")) {
								String _url = "";
								if (_section != 4) {
									if (!_list.get(_iCurrentIndex).containsKey("newsHref")) return;
									_url = _list.get(_iCurrentIndex).get("newsHref").toString();
								} else {
									// Section 4 builds a full detail URL from the row's article_id
									// and newsDate; a row missing either one opens nothing.
									if (_section != 4 || !_list.get(_iCurrentIndex).containsKey("article_id") || !_list.get(_iCurrentIndex).containsKey("newsDate")) return;
									_url = "http://203.0.113.10/iphapp/servlet/articlesAction?type=1&category=invtips&section=expert_comment&aid=" 
											+ _list.get(_iCurrentIndex).get("article_id") 
											+ "&date=" 
											+ _list.get(_iCurrentIndex).get("newsDate");
								}
								
								String _xmlPath = "";
								// Feed sections add the row's relative href to the base path,
								// while section 4 already has a full URL; any other section
								// returns before the row is marked read.
								switch (_section) {
								case 1:
									_xmlPath =  "http://203.0.113.10/brknews/xml/" + _url;
									break;
								case 2:
									_xmlPath =  "http://203.0.113.10/brknews/xml/" + _url;	
									break;
								case 3:
									_xmlPath =  "http://203.0.113.10/brknews/xml/" + _url;	
									break;
								case 4:
									_xmlPath =  _url;
									break;								
								case 5:
									_xmlPath =  "http://203.0.113.10/brknews/xml/" + _url;	
									break;	
								case 6:
									_xmlPath =  "http://203.0.113.10/brknews/xml/" + _url;
									break;	
								case 7:
									_xmlPath =  "http://203.0.113.10/brknews/xml/" + _url;	
									break;	
								default:
									return;
								}
								
								// 更新目前newslist中的讀取狀態
								_list.get(_iCurrentIndex).put("read", "1");
	
								// Lets the article screen post messages to this activity.
								globalPub.parentHandler = mHandler;
								
								// hide the read mark
								ImageView imageView = (ImageView) v.findViewById(R.id.statusMark);
								imageView.setVisibility(View.INVISIBLE);
								
								// Builds the item-only list and finds the tapped row's place in
								// it. For rows [item "0", ad "1", item "2" tapped, more "3"], _s
								// is "2", _listData holds the two items, _idx is 1, count is 2 and
								// _itemMore is the "more" row.
								boolean _b = false;
								String _s = "";
								if (_list.get(position).containsKey("index")) _s = _list.get(position).get("index").toString();
								_hasMore = false;
								_itemMore = null;
								ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
								int _c = _list.size();
								int _idx = 0;
								for (int i=0; i<_c; i++) {
									if (_list.get(i).get("type").toString().equalsIgnoreCase("item")) {
										_listData.add(_list.get(i));
										if (!_b && _list.get(i).get("index").toString().equalsIgnoreCase(_s)) {
											_b = true;
										}
										if (!_b) _idx++;
									} else {
										// Only the first "more" row is kept, and HandleBack
										// appends it again.
										if (!_hasMore && _list.get(i).get("type").toString().equalsIgnoreCase("more")) {
											_itemMore = _list.get(i);
											_hasMore = true;
										}
									}
								}
								// HandleBack reads this list back when the user returns.
								globalPub._newsList = _listData;
								
								// Open the tapped article, with its place among the "item" rows for paging.
								Intent intent = new Intent();
								intent.setClass(CListForm.this, CNewsContentForm.class);
								// 傳入參數
								Bundle bundle = new Bundle();
								bundle.putInt("section", _section);
								bundle.putString("url", _xmlPath);
								bundle.putInt("index", _idx);
								bundle.putInt("count", _listData.size());
								intent.putExtras(bundle);
								
								CListForm.this.startActivity(intent);
							}
						}
					}
				}
			}
        });        
	}

	/**
	 * Runs on message 22. It gives the adapter the list the worker built and redraws. No dialog is
	 * closed, since further pages only show a toast.
	 */
	private void _initNewsListMoreView()
	{
		_adapter._list = _list;
        _adapter.notifyDataSetChanged();
        showToast(cBasicUqil.TranlateCn("完成載入"));
	}
	
	/**
	 * Runs on message 32, whose case closes the progress box before this redraw.
	 */
	private void _initVideoListMoreView()
	{
		_adapter._list = _list;
        _adapter.notifyDataSetChanged();
        showToast(cBasicUqil.TranlateCn("完成載入"));
	}
	
	// video list
	private void _initVideoList()
	{
		// Loads the first video page, the same way _initNewsList loads news: it shows a dialog and
		// starts a thread that posts 31. Calls made while a load runs are ignored.
		if (!this._isProcessing) {
			this._isProcessing = true;
			this._progressTipsMsg = cBasicUqil.TranlateCn(this.getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1));
			this._showProgressBox();					
			new Thread(new myInitVideoListThread()).start();
		}
	}
	
	private void _initVideoListMore()
	{
		if (!this._isProcessing) {
			this._isProcessing = true;
			showToast(cBasicUqil.TranlateCn("載入中"));		
			new Thread(new myInitVideoListMoreThread()).start();
		}
	}
	
	/**
	 * Unlike the news worker, this one has no check for an empty file name and does not renumber
	 * "index". It appends the new rows whenever an adapter exists, and the first load, with no
	 * adapter yet, takes the parsed list as is.
	 */
	private void _doInitVideoListFromXML()
	{
		if (_isMore) {
			_xmlTreatment._url = "http://203.0.113.10/tv/xml/Channel/" + _moreListXML;
		} else {
			_xmlTreatment._url = "http://203.0.113.10/tv/xml/Channel/channel_2_1.xml";
		}
		try
		{
			ArrayList<HashMap<String, Object>> _listData = _xmlTreatment.readVideoList1();
			globalPub.verifyListData(_listData, "videoTitle|videoDate|videoTime|videoThumbnail|videoUrl|type", true);
			
			// As for the news list, a further page goes into a copy that message 32 hands to the adapter.
			if (_adapter != null) _list = new ArrayList<HashMap<String, Object>>(_list);
			if (_list.size()>0 && _list.get(_list.size()-1).get("type").toString().equalsIgnoreCase("more")) _list.remove(_list.size()-1);
			if (_adapter != null) {
				int _c = _listData.size();
				for (int i=0; i<_c; i++) _list.add(_listData.get(i));
			} else {
				_list = _listData;
			}
		}
		catch (Exception e)
		{

		}
		
	}
	
	/**
	 * Row style 301 gets this activity as well. In the click handler "ad" rows do nothing, "more"
	 * rows load the next page, and any other row opens CVideoForm.
	 */
	private void _initVideoListView() 
	{
        _adapter = new CMyListAdapter(this, _list, 301, this);
        _listView.setAdapter(_adapter);
    
        _listView
        	.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
					@Override
					public void onItemClick( AdapterView parent, View v,int position, long id) {
						if (_list.size() > 0) {
							_iCurrentIndex = position;
							if (_list.get(_iCurrentIndex).containsKey("type")) {
								if (!_list.get(_iCurrentIndex).get("type").toString().equalsIgnoreCase("ad")) {
									if (_list.get(_iCurrentIndex).get("type").toString().equalsIgnoreCase("more")) {
										if (!_list.get(_iCurrentIndex).containsKey("moreListXML")) return;
										_moreListXML = _list.get(_iCurrentIndex).get("moreListXML").toString().trim();
										_moreListXML = _moreListXML.replaceAll("\r", "");
										_moreListXML = _moreListXML.replaceAll("\n", "");
										
										_isMore = true;
										_initVideoListMore();
									} else {
										Intent intent = new Intent();
										intent.setClass(CListForm.this, CVideoForm.class);
										// 傳入參數
										Bundle bundle = new Bundle();
										// The row's trimmed relative videoUrl is added to the base
										// path to give the address CVideoForm receives.
										bundle.putString("videoUrl", "http://203.0.113.10/"+_list.get(_iCurrentIndex).get("videoUrl").toString().trim());
					            		intent.putExtras(bundle);
					            		
					            		CListForm.this.startActivity(intent);
									}
								}
							}
						}
					}
		        });     
	}

	/**
	 * Scheduled with no delay and a 2000 ms period, but the task cancels its timer and clears both
	 * fields on its first run, so it runs once, right away, on the timer's thread.
	 */
	private void startInitVideoListTimer() 
	{
		initTimer = new Timer();   
        initTimerTask = new TimerTask() {   
        	public void run() {
        		if (_listView != null) _listView.refreshDrawableState();
        		initTimer.cancel();
        		initTimerTask.cancel();
        		initTimer = null;
        		initTimerTask = null;
        	}   
        };   
		initTimer.schedule(initTimerTask, 0, 2000);   
	}	
	
	/**
	 * The OK button only closes the dialog; the title and button text go through TranlateCn, and
	 * the message s is shown as given.
	 */
	private void showMainInfo(String s)
	{
		new AlertDialog.Builder(this).setPositiveButton(cBasicUqil.TranlateCn("確定"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).setTitle(cBasicUqil.TranlateCn("免責聲明")).setMessage(s).show();			
	}

	public void showToast(String _s)
	{
		Toast.makeText(this,_s,Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Builds the list of article paths for the focus and news items
	 */
	protected  String[] GetCurrentListtext(ArrayList<HashMap<String, Object>> m_Data)
	{		
		// Counts in a first pass so the array has the exact size, then fills it in the same order.
		// A topFocus row adds 1 entry, a focusleft and focusright pair adds 2, and an item or
		// focus row adds 1. For example, [topFocus, pair, item, more] gives 4 entries. Item rows
		// become the header path + datefield + "/article/" + shareField + ".js".
		int _counter = 0;

		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {
				_counter = _counter + 1;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				_counter = _counter + 2;
			} else if (item.containsKey("type")
					&& (item.get("type").toString().equalsIgnoreCase("item") 
							|| item.get("type").toString().equalsIgnoreCase("focus")))
			{
				_counter++;
			}

		}

		String[] _returnList = new String[_counter];

		_counter = 0;
		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {

				String _focusPath = ((HashMap<String, Object>) item
						.get("topFocus")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				String _focusPath = ((HashMap<String, Object>) item
						.get("focusleft")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;
				_focusPath = ((HashMap<String, Object>) item.get("focusright"))
						.get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;

				_counter++;
			} else if (item.containsKey("type")
					&& (item.get("type").toString().equalsIgnoreCase("item") 
							|| item.get("type").toString().equalsIgnoreCase("focus")))
			{
			
				String _focusPath = item.get("shareField").toString();

				String _datafield = item.get("datefield").toString();

				
				_returnList[_counter] = cM18Config.m_HeaderPathForNewsSection
						+ _datafield + "/article/" + _focusPath
						+ ".js";
				
				_counter++;
			}

		}
		
		return _returnList;
	}

	public String[] GetCurrentCommListtext(ArrayList<HashMap<String, Object>> m_Data)
	{
		// Same two-pass layout as GetCurrentListtext, but only "commentaryitem" rows count among
		// the typed rows, so plain items are left out.
		int _counter = 0;

		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {
				_counter = _counter + 1;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				_counter = _counter + 2;
			} else if (item.containsKey("type")
					&& item.get("type").toString().equalsIgnoreCase("commentaryitem")) // listItem
			{
				_counter++;
			}

		}

		String[] _returnList = new String[_counter];

		_counter = 0;
		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {

				String _focusPath = ((HashMap<String, Object>) item
						.get("topFocus")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				String _focusPath = ((HashMap<String, Object>) item
						.get("focusleft")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;
				_focusPath = ((HashMap<String, Object>) item.get("focusright"))
						.get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;

				_counter++;
			} else if (item.containsKey("type")
					&& item.get("type").toString().equalsIgnoreCase("commentaryitem")) // listItem
			{
				
				String _focusPath = item.get("shareField").toString();

				String _datafield = item.get("datefield").toString();

				_returnList[_counter] = cM18Config.m_HeaderPathForNewsSection
						+ _datafield + "/article/" + _focusPath
						+ ".js";

				_counter++;
			}

		}
		
		return _returnList;
	}

	
     protected String[] GetCurrentCommAurthorPic(ArrayList<HashMap<String, Object>> m_Data)
	{
		// The counting matches GetCurrentCommListtext, so the arrays line up entry by entry;
		// commentary rows give their aurthorPic value instead of a path.
		int _counter = 0;

		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {
				_counter = _counter + 1;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				_counter = _counter + 2;
			} else if (item.containsKey("type")
					&& item.get("type").toString().equalsIgnoreCase("commentaryitem")) // listItem
			{
				_counter++;
			}

		}

		String[] _returnList = new String[_counter];

		_counter = 0;
		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {

				String _focusPath = ((HashMap<String, Object>) item
						.get("topFocus")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				String _focusPath = ((HashMap<String, Object>) item
						.get("focusleft")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;
				_focusPath = ((HashMap<String, Object>) item.get("focusright"))
						.get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;

				_counter++;
			} else if (item.containsKey("type")
					&& item.get("type").toString().equalsIgnoreCase("commentaryitem")) // listItem
			{
				
				String aurthorPic = item.get("aurthorPic").toString();			
				
				_returnList[_counter] = aurthorPic;

				_counter++;
			}

		}
		
		return _returnList;
	}

	
     /**
      * get full title list for effect the title list
      */
     
	public String[] GetCurrentCommFullTitleList(ArrayList<HashMap<String, Object>> m_Data)
	{
		// The entries line up with GetCurrentCommListtext. Commentary rows become row, full-width
		// colon, title with full-width colons removed, "-", author name, space and author title,
		// then go through TranlateCn. For example, row "A", title "B：C", name "N" and title "T"
		// give "A：BC-N T" before conversion.
		int _counter = 0;

		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {
				_counter = _counter + 1;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				_counter = _counter + 2;
			} else if (item.containsKey("type")
					&& item.get("type").toString().equalsIgnoreCase("commentaryitem")) // listItem
			{
				_counter++;
			}

		}

		String[] _returnList = new String[_counter];

		_counter = 0;
		for (int i = 0; i < m_Data.size(); i++)
		{

			HashMap<String, Object> item = m_Data.get(i);

			if (item.containsKey("topFocus")) {

				String _focusPath = ((HashMap<String, Object>) item
						.get("topFocus")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;

			} else if (item.containsKey("focusright")
					&& item.containsKey("focusleft")) {
				String _focusPath = ((HashMap<String, Object>) item
						.get("focusleft")).get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;
				_counter++;
				_focusPath = ((HashMap<String, Object>) item.get("focusright"))
						.get("bknfoucspath").toString();
				_returnList[_counter] = _focusPath;

				_counter++;
			} else if (item.containsKey("type")
					&& item.get("type").toString().equalsIgnoreCase("commentaryitem")) // listItem
			{
				_returnList[_counter] = cBasicUqil.TranlateCn(item.get("kCommentaryRow").toString()+"："+item.get("titlefield").toString().replace("：", "")+"-"+
				item.get("kAuthorName").toString()+" "+item.get("kAuthorTitle").toString());

				_counter++;
			}

		}
		
		return _returnList;
	}    
	
	/**
	 * Shows an indeterminate dialog with no title and _progressTipsMsg as its text. If showing it
	 * throws, any earlier dialog is dismissed and the reference is cleared.
	 */
	protected void _showProgressBox()
	{
		try
		{
			this._progressDlg = ProgressDialog.show(this, "", this._progressTipsMsg, true);
		}
		catch (Exception e)
		{
			if (this._progressDlg != null)
			{
				this._progressDlg.dismiss();
				this._progressDlg = null;
			}
		}
	}

	/**
	 * The dialog is dismissed only while it shows and the activity is not finishing; otherwise the
	 * reference is kept.
	 */
	protected void _killProgressBox()
	{
		try
		{
			if (_progressDlg != null && _progressDlg.isShowing() && !this.isFinishing())
			{
				_progressDlg.dismiss();
				_progressDlg = null;
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
    
	@Override
	protected void onDestroy() {
		Log.i("Destory View", "destory View " );
        super.onDestroy();
	}    
	
	boolean m_bShow = false;
	/**
	 * Runs on the UI thread and dispatches by code: 21 shows the first news page, 22 a further
	 * news page, 31 and 32 the video pages, 101 and 151 restore the list after an article, and
	 * 1001 reloads the global data. 99 tears the screen down, 69 and 1 are ignored, and other
	 * codes go to HandleEtc.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{	
				case 99:
					// Clears the shared handler reference before finishing, so other screens stop
					// posting to this activity through globalPub.
					globalPub.parentHandler = null;
					_list = null;
					_xmlTreatment = null;
					
					finish();
					break;
				case 21:
					// The dialog is closed before the adapter is built, and the global data load
					// starts after that.
					_killProgressBox();
					_initNewsListView();					
					loadGlobalData();
					break;
				case 69:
					// 沒事
					break;
				case 22:
					_initNewsListMoreView();
					break;
				case 31:
					_killProgressBox();
					_initVideoListView();
					break;
				case 32:
					_killProgressBox();
					_initVideoListMoreView();
					break;
				case 101:
					HandleBack();
					break;
				case 1001:
					loadGlobalData();
					break;
				case 151:
					HandleBack();
					break;
				case 1:
					break;
				default:
					HandleEtc(msg.what);
					break;
			
			
			}

		}
	
	};
	
	/**
	 * The first resume follows onCreate, which already loaded the banner in _initAd, so only later
	 * resumes refresh it.
	 */
	public boolean m_FirstResume = false;
	@Override
	protected void onResume() {
		Log.i("on pause action", "timer action - resume timer");
		super.onResume();
		globalApp appg = (globalApp) this.getApplication();
		appg.onActivityResumed(this);
		
		// Errors from the language setup are caught and ignored, so the resume still goes on to
		// the banner.
		try
		{
			// Set the language
					globalApp data = (globalApp) this.getApplication();
					data.setLocal();
					data.GetTextConvertor();
		}
		catch (Exception e)
		{

		}
		
		if (!m_FirstResume)
		{
			m_FirstResume = true;
		}
		else
		{
			RefreshBanner();
		}
		
	}
	
	/**
	 * Loads the banner and logs the tracker path only while the application reports itself in the
	 * foreground.
	 */
	public void RefreshBanner () {
		// Refresh banner when resuming to this screen
		globalApp app = (globalApp) this.getApplication();
		if (app.inForeground)
		{
			// OpenX
			m_ZoneId = "252";
			LoadRevampOpenXBottomBanner();
			
			// Tracker
			app.UrchinLog("/m18_app/android/hk/info");
		}
	}
	
	/**
	 * True only when the last row's "hasnext" equals "true" in any letter case. A null or empty
	 * list gives false.
	 */
	protected boolean getHasnextStatus(ArrayList<HashMap<String, Object>> _NewsList)
	{
		boolean rtn = false;
		
		if (_NewsList == null) return rtn;
		if (_NewsList.size() < 1) return rtn;
		
		rtn = _NewsList.get(_NewsList.size()-1).get("hasnext").toString().equalsIgnoreCase("true")?true :false;
		return rtn;
	}
	
	@Override
	protected void onPause() {
		Log.i("on pause action", "timer action - clear timer ");
		super.onPause();
		globalApp appg = (globalApp) this.getApplication();
		// Pairs with onActivityResumed in onResume so the application can track whether this
		// screen is in front.
		appg.onActivityPaused(this);
	}
	
	/**
	 * Both strings are expected as "yyyy-MM-dd HH:mm:ss", and the result drops the seconds. A
	 * non-empty editTime that differs from pubDate is used instead, with "更新" appended. If parsing
	 * fails, the first 16 characters of pubDate are returned, which is the same minute-level part
	 * when the string has that shape.
	 */
	public String modifyDate(String pubDate, String editTime)
	{
	    try {
	        SimpleDateFormat format_before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	        SimpleDateFormat format_after = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
	        String result;
	        if (editTime != null && !editTime.equals("") && !pubDate.equalsIgnoreCase(editTime)) {
                Date date = format_before.parse(editTime);
                result = format_after.format(date);
                result = result+"更新";
	        } else {
	            Date date = format_before.parse(pubDate);
	            result = format_after.format(date);
	        }
	        
	        result = result.replaceAll("星期|周|週", "");
	        
	        return result;
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
	    return pubDate.substring(0, 16);
    }

	/**
	 * Each runner posts its code from finally, even after an exception, so the UI thread always
	 * gets to close the dialog and show whatever _list holds.
	 */
	class myInitNewsListThread implements Runnable {
		public void run() {
			try
			{
				_doInitNewsListFromXML();
			}
			catch (Exception e)
			{
				_isProcessing = false;	
			}
			finally
			{
				_isProcessing = false;
				_sendMessage(21);
			}
		}
	}
	
	/**
	 * Posts 69, which mHandler ignores. It also clears _isProcessing when it ends.
	 */
	class myLoadGlobalDataThread implements Runnable {
		public void run() {
			try
			{
				_initGlobalData();
			}
			catch (Exception e)
			{
				_isProcessing = false;	
			}
			finally
			{
				_isProcessing = false;
				_sendMessage(69);
			}
		}
	}
	
	/**
	 * Shares _doInitNewsListFromXML with the first-page runner; _isMore, set by the click handler,
	 * makes it fetch a further page, and code 22 has the UI append it.
	 */
	class myInitNewsListMoreThread implements Runnable {
		public void run() {
			try
			{
				_doInitNewsListFromXML();
			}
			catch (Exception e)
			{
				_isProcessing = false;	
			}
			finally
			{
				_isProcessing = false;
				_sendMessage(22);
			}
		}
	}
	
	// video list
	class myInitVideoListThread implements Runnable {
		/**
		 * Reports code 31, whose handler closes the dialog and builds the video adapter.
		 */
		public void run() {
			try
			{
				_doInitVideoListFromXML();
			}
			catch (Exception e)
			{
				_isProcessing = false;	
			}
			finally
			{
				_isProcessing = false;
				_sendMessage(31);
			}
		}
	}
	/**
	 * Reports code 32, which hands the extended list to the existing video adapter.
	 */
	class myInitVideoListMoreThread implements Runnable {
		public void run() {
			try
			{
				_doInitVideoListFromXML();
			}
			catch (Exception e)
			{
				_isProcessing = false;	
			}
			finally
			{
				_isProcessing = false;
				_sendMessage(32);
			}
		}
	}
	
}
