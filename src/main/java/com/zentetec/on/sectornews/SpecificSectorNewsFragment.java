/*
 * Shows a paged list of news articles for one sector and opens a tapped article in a content
 * screen. onCreateView calls initial; the list is set up and page 1 is requested only when the
 * fragment arguments hold "sector_uuid". Each Volley response goes through editJson into row maps,
 * which are appended to mData and copied into the adapter. When a page reports more pages, a
 * trailing "more" row is added, and scrolling to the bottom requests the next page. After the
 * first page with data, LoadCatad starts a chain of in-list ads, loaded one after another through
 * the AddCatdToList callback, while onResume loads a bottom banner.
 */
package com.zentetec.on.sectornews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.ad.cAdControlHelper;
import com.zentetec.ad.cAdLoadInterface;
import com.zentetec.on.R;
import com.zentetec.on.UI.cAdWebView;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.BaseFragment;
import com.zentetec.on.sectornews.gson.AllSectorsNews2;
import com.zentetec.on.sectornews.gson.Article2;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import revamp.cM18ContentRevamp;

public class SpecificSectorNewsFragment extends BaseFragment implements cAdLoadInterface
{
	private static final String TAG = "SpecificSectorNewsFragment";
	private static final String ARG_POSITION = "position";
	private View mView;
	private Activity mActivity;
	private globalApp globalPub;
	private globalCommonFunction _gFun;
	private SpecificSectorNewsAdapter mAdapter;
	private TextView tv_refresh_time;
	
	private String _stockCode;
	private String _stockChName;
	/**
	 * Defaults to 1 and is overwritten by GetBundle, which reads 0 when extras exist but lack
	 * "dataType".
	 */
	private int _dataType = 1;
	private int position;
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String,Object>>();
	private ListView mListView;
	private ProgressDialog _progressDlg = null;
	private String mSectorName;
	private String mSectorUuid;
	/**
	 * True while the last page said more pages exist; onScroll only fetches when this is set.
	 */
	private boolean mIsLoadMore = false;
	/**
	 * Keeps a single page request in flight; every response, error and no-uuid path clears it.
	 */
	private boolean mIsLoadMoreProcessing = false;
	/**
	 * Next page number to request; starts at 1 and grows only when a page arrives with hasnext
	 * "true".
	 */
	private int mNumOfPage = 1;
	private final int mNumOfPageLimit = -1;
	/**
	 * Zero-based index of the next in-list ad; LoadCatad reads key "id" + (m_CatIdx + 1), so 0
	 * looks up "id1".
	 */
	private int m_CatIdx = 0;
	private boolean mIsAdLoaded = false;
	private LinearLayout bannerlayout;
	private BannerMainController _bottombanner;
	private String m_ZoneId = "252";
	private String mUrchinLogTag = "/m18_app/android/hk/info/industrynews";

	public SpecificSectorNewsFragment()
	{
	}
	
	/**
	 * Stores only the position; getArgs also needs "sector_name" and "sector_uuid" in these
	 * arguments before the view is created, or no list is loaded.
	 */
	public static SpecificSectorNewsFragment newInstance(int position)
	{
		SpecificSectorNewsFragment fragment = new SpecificSectorNewsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Builds the same arguments as the single-argument overload.
	 */
	public static SpecificSectorNewsFragment newInstance(int position, String kLRECZone)
    {
        SpecificSectorNewsFragment fragment = new SpecificSectorNewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			position = getArguments().getInt(ARG_POSITION);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// onResume runs after onCreateView, so mView exists for the banner lookup; each resume
		// builds a new banner controller.
		addUrchinLog();
		loadRevampOpenXBottomBanner();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.specific_sector_news, container, false);
		mActivity = getActivity();
		initial();
		return mView;
	}

	public void initial()
	{
		// Order matters: GetBundle's fallback reads globalPub, initScreenInfo must set
		// _screenWidth before getArgs builds the adapter, and initialViews must find
		// tv_refresh_time before it is hidden.
		globalPub = (globalApp) mActivity.getApplication();
		this.GetBundle();
		
		_gFun = new globalCommonFunction(mActivity);
		initScreenInfo();
		getArgs();
		initialViews();
		hiddenUpdateRefreshTime();
	}
	
	private void getArgs()
	{
		if (getArguments() != null)
		{
			String sector_name = getArguments().getString("sector_name");
			String sector_uuid = getArguments().getString("sector_uuid");
			
			// Only the uuid is required; the name may be null. Without a uuid, no list, dialog or
			// request is set up.
			if (sector_uuid != null)
			{
				mSectorName = sector_name;
				mSectorUuid = sector_uuid;
				this.initialSpecificSectorsNewsList();
			}
		}
	}
	
	private void initialViews()
	{
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);
	}
	
	/**
	 * Takes stock values from the host activity's intent extras, falling back to the app-wide
	 * stock info when there are none; returns the extras, which may be null.
	 */
	public Bundle GetBundle()
	{
		Bundle bundle = mActivity.getIntent().getExtras();
		
		if (bundle != null)
		{
			_stockCode = bundle.getString("_stockCode");
			_stockChName = bundle.getString("_stockChName");
			_dataType = bundle.getInt("dataType");
		}
		else
		{
			//get from shareVar if not have the extra value
			_stockCode = globalPub.stockInfo.stockCode;
			_stockChName = globalPub.stockInfo.stockChName;
			_dataType = 1;
		}
		return bundle;
	}
	
	private void initScreenInfo()
	{
		DisplayMetrics _dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
		// Screen size is stored app-wide because adapter banner width and ad sizing read it later.
		globalPub._screenWidth = _dm.widthPixels;
		globalPub._screenHeight = _dm.heightPixels;
	}
	
	private void initialSpecificSectorsNewsList()
	{
		// The dialog is dismissed by _killProgressBox in the response, error or no-uuid path.
		_showProgressBox();
		
		mListView = (ListView)mView.findViewById(R.id.lv_specific_sectors_news);
		mAdapter = new SpecificSectorNewsAdapter(mActivity, mActivity);
		mAdapter.m_BannerWidth = globalPub._screenWidth;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View clickedView,
			        int itemIndex, long rowId)
			{
				if (mAdapter != null)
				{
					// List rows mix articles and ads, so the article index is the clicked row
					// minus earlier "ad" rows. Example: rows item, ad, item, item; clicking row 3
					// gives article index 2, while trueIdx 3 still addresses the row map.
					int org = itemIndex;
					int adcount = 0;
					int trueIdx = itemIndex;
					// ad rows before the clicked row shift the article index
					for (int i= 0; i< itemIndex; i++)
						if ( mAdapter.m_Data.get(i).get("type").toString().equalsIgnoreCase("ad"))
							adcount++;

					itemIndex -= adcount;
					
					// The "more" row is only an end marker; further pages load by scrolling, not
					// by tapping it.
					if (mAdapter.m_Data.get(trueIdx).containsKey("type"))
					{
						if (!mAdapter.m_Data.get(trueIdx).get("type").toString().equalsIgnoreCase("more"))
						{
							ClickBknewsListHandler(itemIndex,trueIdx);
						}
						
					}
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Fires when the last row is visible, e.g. first 5 + visible 5 == total 10; an
				// empty list is skipped.
				if ( firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
				{
					Log.d(TAG, TAG + " : onScroll() : firstVisibleItem = " + firstVisibleItem);
					Log.d(TAG, TAG + " : onScroll() : visibleItemCount = " + visibleItemCount);
					Log.d(TAG, TAG + " : onScroll() : totalItemCount = " + totalItemCount);
					
					if (mIsLoadMore && !mIsLoadMoreProcessing)
					{
						mIsLoadMoreProcessing = true;
						_showProgressBox();
						updateSpecificSectorsNews(String.valueOf(mNumOfPage));
					}
				}
			}
		});
		mListView.setAdapter(mAdapter);
		
		// Resets paging and the ad chain so a refresh starts again from page 1.
		mData.clear();
		mIsLoadMore = false;
		mIsAdLoaded = false;
		mNumOfPage = 1;
		mIsLoadMoreProcessing = false;
		updateSpecificSectorsNews(String.valueOf(mNumOfPage));
	}
	
	private void updateSpecificSectorsNews(String pageNum)
	{
		if (mSectorUuid != null && mSectorUuid.length() > 0)
		{
			// The placeholders are replaced by the sector uuid and page number; page "2" yields
			// articleList_2.js.
			String url = "http://news-feed.example/UTF8/sectors/[replaceUUID]/articleList_[replacePage].js";
			url = url.replace("[replaceUUID]", mSectorUuid);
			url = url.replace("[replacePage]", pageNum);
			
			Log.d(TAG, TAG + " : updateSpecificSectorsNews() : url = " + url);
			RequestQueue queue = globalPub.getRequestQueue();
			GsonRequest<AllSectorsNews2> req = new GsonRequest<AllSectorsNews2>(url, AllSectorsNews2.class, null,
					new Response.Listener<AllSectorsNews2>()
					{
						@Override
						public void onResponse(AllSectorsNews2 response)
						{
							Log.d(TAG, TAG + " : onResponse() : response = " + response);
							if (response != null)
							{
								List<Article2> articles = response.getArticles();
								if (articles != null)
								{
									ArrayList<HashMap<String, Object>> data = editJson(articles);
									
									if (data != null && data.size() > 0)
									{
										// When more pages were expected, the last row is the
										// "more" marker from the previous page, so it is dropped
										// before new rows are appended.
										if (mIsLoadMore && mData != null && mData.size() > 0)
										{
											mData.remove(mData.size() - 1);
										}
										// Hands the accumulated list and the new page rows to
										// globalCommonFunction.addDataToOri.
										globalCommonFunction.addDataToOri(mData, data);
										
										String hasnext = null;
										// Only the first article of the page decides whether
										// another page exists.
										if (data.get(0).containsKey("hasnext"))
											hasnext = (String) data.get(0).get("hasnext");
										
										if (hasnext != null && hasnext.equalsIgnoreCase("true"))
										{
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("type", "more");
											mData.add(map);
											mIsLoadMore = true;
											mNumOfPage++;
										} else {
											mIsLoadMore = false;
										}
										// The adapter gets a shallow copy of the list; the row
										// maps themselves stay shared with mData.
										mAdapter.m_Data = (ArrayList<HashMap<String, Object>>) mData.clone();
										mAdapter.notifyDataSetChanged();
										
										// The ad chain is started once, after the first page that
										// produced rows.
										if (!mIsAdLoaded)
										{
											m_CatIdx =0;
											LoadCatad();
											mIsAdLoaded = true;
										}
									}
								}
							}
							// Runs for every response, including null or empty pages, so the
							// dialog and the in-flight flag are always reset.
							_killProgressBox();
							mIsLoadMoreProcessing = false;
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							Log.d(TAG, TAG + " : onErrorResponse() : error = " + error);
							_killProgressBox();
							mIsLoadMoreProcessing = false;
						}
					});
			queue.add(req);
		} else {
			_killProgressBox();
			mIsLoadMoreProcessing = false;
		}
	}
	
	/**
	 * Turns each article into a row map keyed the way the adapter reads it. Returns null for an
	 * empty list, because result is created on first use, or on any exception, which discards the
	 * whole page.
	 */
	public ArrayList<HashMap<String, Object>> editJson(List<Article2> articles)
	{
		try
		{
			ArrayList<HashMap<String, Object>> result = null;
			for (int i = 0; i < articles.size(); i++)
			{
				Article2 article = articles.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (article.getHasNextPage() != null) {
					map.put("hasnext", article.getHasNextPage());
				}
				if (article.getTitle() != null) {
					map.put("titlefield", article.getTitle());
				}
				if (article.getThumbnail() != null) {
					map.put("thumbnailfield", article.getThumbnail());
				}
				if (article.getArticleId() != null) {
					map.put("shareField", article.getArticleId());
				}
				if (true)
				{
					// pubDate must hold a date with dashes, a space, then a time of at least five
					// characters. datefield gets the date with dashes removed and timeField gets
					// the hours and minutes. A null date or one without a space throws and drops
					// the page.
					String[] pubDateParts = article.getPubDate().split(" ");
					map.put("datefield", pubDateParts[0].replace("-", ""));
					map.put("type", "item");
					map.put("timeField",pubDateParts[1].substring(0, 5));
					Log.d(TAG, TAG + " : editJson() : data - " + pubDateParts[0].replace(":", ""));
					Log.d(TAG, TAG + " : editJson() : data - " + pubDateParts[1].substring(0, 5));
				}
				
				// Video keys are set only when a non-empty video and a thumbnail both exist; phone
				// and pad share one URL.
				if (article.getVideo() != null && article.getVideo().length() > 0 && article.getThumbnail() != null)
				{
					map.put("vdothum", article.getThumbnail());
					map.put("vdophone", article.getVideo());
					map.put("vdopad", article.getVideo());
				}
				if (article.getSector() != null && article.getSector().size() > 0)
				{
					map.put("sectors", article.getSector());
				}
				
				//handle 360 content
				map = globalCommonFunction.update360VideoMap(article, map);
				
				if (result == null)
					result = new ArrayList<HashMap<String,Object>>();

				result.add(map);
				
			}
			return result;
		
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * _idx is the article position ignoring ad rows and is sent as "index"; _trueidx is the row in
	 * m_Data marked read. The list is also shared through globalPub and listToContentData. Missing
	 * extras default to section_index 0 and LRECZone "2957".
	 */
	public void ClickBknewsListHandler(int _idx,int _trueidx)
	{
		if (mAdapter.m_Data != null)
		{
			mAdapter.m_Data.get(_trueidx).put("read", "1");
			mAdapter.notifyDataSetChanged();
			globalPub.m_DataList = mAdapter.m_Data;
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setClass(mActivity, cM18ContentRevamp.class);
			Bundle intentExtras = mActivity.getIntent().getExtras();
			 if(intentExtras != null && intentExtras.containsKey("sectionTitle")){
				 String _str = intentExtras.getString("sectionTitle");
				 bundle.putString("sectionTitle", _str);
			 }
			 
			 int section_index = 0;
			 if(intentExtras != null && intentExtras.containsKey("section_index")){
				 section_index = intentExtras.getInt("section_index");
			 }
			 
			 String LRECZone = "2957";
			 if(intentExtras != null && intentExtras.containsKey("kLRECZone")){
	            LRECZone = intentExtras.getString("kLRECZone");
			 }
			 
			bundle.putStringArray("bknlist", GetCurrentListtext(mAdapter.m_Data));
			globalApp.listToContentData = globalCommonFunction.getCurrentMapList(mAdapter.m_Data, "item",null);
			bundle.putInt("index", _idx);
			bundle.putInt("section_index", section_index);
			bundle.putString("kLRECZone", LRECZone);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	public void _showProgressBox()
	{
		// A new dialog is created only when none is showing, so repeated scroll triggers do not
		// stack dialogs.
		if (_progressDlg == null || !_progressDlg.isShowing())
		{
			_progressDlg = ProgressDialog.show(mActivity, "", cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
			_progressDlg.setCancelable(true);
		}
	}
	
	private void _killProgressBox()
	{
		try{
			// Dismissal is skipped once the activity is finishing; a dialog that is no longer
			// showing keeps its reference and is replaced on the next show.
			if (_progressDlg != null && _progressDlg.isShowing() && mActivity != null && !mActivity.isFinishing())
			{
				_progressDlg.dismiss();
				_progressDlg = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshButtonOnClick()
	{
		// Rerunning initial rereads the arguments and, with a uuid, restarts from page 1 and a
		// fresh ad chain.
		initial();
		loadRevampOpenXBottomBanner();
	}

	@Override
	public void closeWebview()
	{
		
	}

	@Override
	public void iShowAdLoaderIndicator()
	{
	
	}

	@Override
	public void iDismissLoaderIndicator()
	{
	
	}

	@Override
	public void AddCatdToList(cAdControlHelper _adHelper)
	{
		
	}

	@Override
	public void AddCatdToList(cAdControlHelper _adHelperm, int _idx)
	{
	
	}

	/**
	 * This overload places the ads; ad helpers created in LoadCatad report here.
	 */
	@Override
	public void AddCatdToList(cAdControlHelper _adHelperm, int _idx,int _height)
	{
		
		try{
			if  (mAdapter != null && mAdapter.getClass().equals(SpecificSectorNewsAdapter.class)  && mAdapter.m_Data !=null )
		    {
				// The index is shifted down by one for each "separater" row before it.
				for (int i = 0; i < mAdapter.m_Data.size(); i++)
					if (_idx > i && mAdapter.m_Data.get(i).containsKey("type") && (mAdapter.m_Data.get(i).get("type").toString().contains("separater")))
						_idx--;
				
				// Height scales the ad's reported height to the ad width used in LoadCatad.
				// Example: width 1080 gives 1080 × 0.15625 / 50 × 50 = 168.75, truncated to 168.
				int height = (int) (globalPub._screenWidth * 0.15625/50.0 * _height);
				_adHelperm.m_ContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				Log.i("prints","print zone :"+height+"  "+_height);
				mAdapter.AddCatadAtIdx(_adHelperm.m_ContentView ,_idx,height);
				
				mAdapter.notifyDataSetChanged();
				// mData now points at the adapter's list, so later pages are appended after the
				// inserted ads.
				mData = mAdapter.m_Data;
				
				Log.i("print","print zone id" +
						" load ad complete size: " +_idx+"  size : "+height);
				
		    }
			// Advancing and loading the next ad continues the chain, which ends when LoadCatad
			// finds no key. An exception here also ends it silently.
			m_CatIdx++;
			LoadCatad();
		}catch (Exception e)
		{
		}
	
			
	}

	@Override
	public void CatadError()
	{
	
	}
	
	/**
	 * Looks up the ad id for the current index under stockInfo.new_sectors in the JSON saved as
	 * "adobj". Missing or malformed JSON is only logged and leaves _AdId empty, so nothing loads
	 * and the chain stops.
	 */
	public void LoadCatad()
	{
		 cBasicSharePerferenceHelper.m_Context = mActivity;
		 String json =  cBasicSharePerferenceHelper.GetSavedStringByKey("adobj");
		 String _AdId = "";
		 
		try
		{
			JSONObject objO = new JSONObject(json).getJSONObject("stockInfo").getJSONObject("new_sectors");
 
			if (objO.has("id" + (m_CatIdx + 1)))
			{
				Log.i("ta","print data out json for stock: "+objO.getString("id" + (m_CatIdx + 1))+"  print id : id"+(m_CatIdx + 1));
				 _AdId = objO.getString("id" + (m_CatIdx + 1));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 if  (!_AdId.equalsIgnoreCase(""))
		 {
			 Log.i("load ad","print cat ad error :"+_AdId);
			 // The width, 0.15625 of the screen width, matches the scaling in AddCatdToList.
			 // Passing this makes the helper call back into AddCatdToList.
			 cAdControlHelper m_CatadHelper1 = new cAdControlHelper(null, 7004, mActivity,mActivity,(int)(globalPub._screenWidth*0.15625),this);
			 m_CatadHelper1.m_ActivityClass = cAdWebView.class;
			 m_CatadHelper1.LoadCatadContent(_AdId);
		 }
	}
	
	private void addUrchinLog(){
		if(globalPub != null){
			globalPub.UrchinLog(mUrchinLogTag);
		}
	}
	
	/**
	 * Each call creates a new controller for zone m_ZoneId inside bannerlayout. The height
	 * callback resizes the layout to the reported banner height, and the colour callback is
	 * ignored.
	 */
	private void loadRevampOpenXBottomBanner(){
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		_bottombanner = new BannerMainController(mActivity, bannerlayout);
		_bottombanner.loadbanner(m_ZoneId);
		_bottombanner.setADHeightInterface(new OpenX.ADheightInterface(){
			@Override
			public void callback(String colorCode) {
			}
			@Override
			public void callback(int bannerHeight) {
				ViewGroup.LayoutParams params = bannerlayout.getLayoutParams();
				params.height = bannerHeight;
				bannerlayout.setLayoutParams(params);
			}
		});
		
		Log.d(TAG, TAG + " : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId);
	}
	
	/**
	 * The refresh-time label is always hidden for this list.
	 */
	public void hiddenUpdateRefreshTime(){
		if(tv_refresh_time != null){
			tv_refresh_time.setVisibility(View.GONE);
		}
	}
}
