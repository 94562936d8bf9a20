package com.zentetec.openx.ad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zentetec.on.R;
import com.zentetec.on.UI.CVideoForm;
import com.zentetec.on.UI.cAdWebView;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.openx.tools.AdWebView;
import com.zentetec.openx.videoplayer.RacingVideoPlayerActiviy;
import com.session.OnccSessionAbsActivity;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class TranspageActivity extends OnccSessionAbsActivity implements AdWebView.VideoEnabledWebViewObserver	{
	
	/**
	 * Extra key for the HTML fragment that setWebView wraps into a page.
	 */
	public static final String	CONTENTSTRING	= "contentString";
	/**
	 * Extra key for a colon-separated string: two fields set the auto-close delay, four set
	 * height, delay and close-button side.
	 */
	public static final String	TARGETSTRING	= "adTarget";
	
	private WebView 	_webview;
	/**
	 * Pixel sizes copied from the application object; calcPx scales every design value by
	 * _screenWidth.
	 */
	private int			_screenWidth;
	private int			_screenHeight;
	/**
	 * WebView height in pixels; initLayouts clips only the outer container to the screen height.
	 */
	private int			_contentHeight;
	/**
	 * Seconds until the activity closes itself; 999 unless the target string overrides it.
	 */
	private int			_autoCloseDelay;
	/**
	 * Seconds before the close button appears, read from preferences.
	 */
	private int			_closeBtnAppearDelay;
	/**
	 * False only when the fourth target field is "l", in any case.
	 */
	private boolean		_closeOnRight;
	private String		_contentHtml;

	private ImageView _closeBtn;

	private FrameLayout _adcontainer;
	private FrameLayout _webviewcontainer;
	private ScrollView _scrollview;

	/**
	 * Kept in fields so onDestroy can cancel a pending auto-close.
	 */
	private Handler _autoCloseHandler;
	private Runnable _autoCloseRunnable;
	
	private static final String TAG = "TranspageActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_normal_transpage);
		
		// Any exception during setup is printed and swallowed, so the activity stays open with
		// whatever views were built up to that point.
		try	{
			initData();
			setContent();
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// The auto-close runnable is removed so it cannot run after the activity is destroyed.
		clearWebView();
		if(_autoCloseHandler!=null && _autoCloseRunnable!=null){
			_autoCloseHandler.removeCallbacks(_autoCloseRunnable);
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initData()
	{
		// Must run first: it writes the display metrics into the application object that the next
		// two lines read back.
		getScreenInfo();
		
		globalApp application = (globalApp)getApplication();
		_screenWidth = application.m_screenWidth;
		_screenHeight = application.m_screenHeight;
		
		_adcontainer = findViewById(R.id.adcontainer);
		_adcontainer.setOnClickListener(null);
		
		// View tree is adcontainer > ScrollView > FrameLayout > AdWebView; the close button is
		// added after the ScrollView so it draws above the content.
		_scrollview = new ScrollView(this);
		_adcontainer.addView(_scrollview);
		_webviewcontainer = new FrameLayout(this);
		_scrollview.addView(_webviewcontainer);
		
		_webview = new AdWebView(getApplicationContext());
		_webviewcontainer.addView(_webview);
		
		_closeBtn = new ImageView(this);
		_adcontainer.addView(_closeBtn);
		
		SharedPreferences _settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Stored as a string; a non-numeric value makes parseInt throw, onCreate's catch takes it,
		// and setContent never runs.
		String adtime = _settings.getString("adtime", "3");
		_closeBtnAppearDelay = Integer.parseInt(adtime);
		
		Bundle bundle = getIntent().getExtras();
		_contentHtml = "";
		// Default height is 504 design units; on a 720-px-wide screen that is 720 / 320 * 504 =
		// 1134 px.
		_contentHeight = calcPx(320, 504);
		_autoCloseDelay = 999;
		_closeOnRight = true;
		if(bundle != null){
			if (bundle.containsKey(CONTENTSTRING))
				_contentHtml = bundle.getString(CONTENTSTRING);
			if (bundle.containsKey(TARGETSTRING))
			{
				String targetString = bundle.getString(TARGETSTRING);
                // Example: "x:10" has two fields and closes after 10 s; "x:600:15:l" sets height
                // calcPx(320, 600), a 15 s delay and a left close button. Other field counts keep
                // the defaults, and field 0 is never read.
                String content[] = targetString.split(":");
                try
                {
                    if(content.length == 2){
                        _autoCloseDelay = Integer.parseInt(content[1]);
                    }
                    if (content.length == 4)
                    {
                        int h = Integer.parseInt(content[1]);
                        // Height is capped at 1000 design units, 2250 px on a 720-px screen.
                        _contentHeight = Math.min( calcPx(320, h), calcPx(320, 1000) );
                        _autoCloseDelay = Integer.parseInt(content[2]);
                        _closeOnRight = !content[3].equalsIgnoreCase("l");
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
			}
		}
		
		_autoCloseHandler = new Handler();
		// The runnable is assigned to its field inside the call so onDestroy can remove it; the
		// delay is converted from seconds to milliseconds.
		_autoCloseHandler.postDelayed(_autoCloseRunnable = new Runnable() {			
			@Override
			public void run() {
				if(!isFinishing()){
				    finish();
				}
			}
		}, _autoCloseDelay * 1000);
	}
	
	private void getScreenInfo() 
	{
		DisplayMetrics _dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(_dm);
    	
    	globalApp myapp = (globalApp)getApplication();
    	myapp.m_screenWidth = _dm.widthPixels ;
    	myapp.m_screenHeight = _dm.heightPixels ;
	}
	
	private void setContent()	{
		
		initLayouts();
		setWebView();
		setButtons();
	}
	
	public void initLayouts()	{
		
		// The container takes the smaller of content and screen height, while the WebView inside
		// the ScrollView keeps the full _contentHeight.
		_adcontainer.getLayoutParams().height =  Math.min( _contentHeight, _screenHeight );
		
		_webviewcontainer.setLayoutParams( new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		
		FrameLayout.LayoutParams fparams_scrollview = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fparams_scrollview.gravity =  Gravity.CENTER; 
		_scrollview.setLayoutParams(fparams_scrollview);
		
		android.widget.FrameLayout.LayoutParams sparams_webview = new LayoutParams(LayoutParams.MATCH_PARENT, _contentHeight );
		sparams_webview.gravity =  Gravity.CENTER; 
		_webview.setLayoutParams( sparams_webview );
		
		// Square of 58/720 of the screen width, 58 px on a 720-px screen, with margins of 4/320 of
		// the width, 9 px there.
		FrameLayout.LayoutParams fparams_closeBtn = new FrameLayout.LayoutParams(calcPx(720,  58), calcPx(720, 58) );
		if (_closeOnRight)
			fparams_closeBtn.gravity =  (Gravity.TOP | Gravity.RIGHT);
		else
			fparams_closeBtn.gravity =  (Gravity.TOP | Gravity.LEFT);
		fparams_closeBtn.topMargin = calcPx(320,  4);
		fparams_closeBtn.bottomMargin = calcPx(320,  4);
		fparams_closeBtn.leftMargin = calcPx(320,  4);
		fparams_closeBtn.rightMargin = calcPx(320,  4);
		_closeBtn.setLayoutParams( fparams_closeBtn );
		
		_webview.setBackgroundColor( Color.BLACK );
		
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView() 
	{
		((AdWebView)_webview).setHardwareAcceleration(true);
		
		_webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Script is injected on every progress update above zero and again in
				// onPageFinished, so the play listener is added as early as the page allows.
				if (newProgress>0)
					loadLocalPlayerJs(view);
			}
			
		});
		_webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Page stays invisible while loading and is shown in onPageFinished.
				_webview.setAlpha(0f);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				_webview.setAlpha(1f);
				
				loadLocalPlayerJs(view);
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// handleHouseadClick returns true on every path, so the WebView never loads the
				// URL itself and the activity always finishes after a navigation attempt.
				boolean webviewClickSuccess = handleHouseadClick(url);
				if (webviewClickSuccess)
					TranspageActivity.this.finish();
				
				return webviewClickSuccess ;				
			}						
			
		});
		
		_webview.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			 	// consume drag gestures so the ad content cannot be scrolled
				if(event.getAction() == MotionEvent.ACTION_MOVE) 
					return true;
				
				return false;
			} 
		});
		
		_webview.setFocusableInTouchMode(false);
		_webview.setVerticalScrollBarEnabled(false);
		_webview.setHorizontalScrollBarEnabled(false);
		
		_webview.getSettings().setAllowFileAccess(false);
		_webview.getSettings().setJavaScriptEnabled(true);
		// Wide viewport with overview mode lets the page lay out at its own width and then fit the
		// view.
		_webview.getSettings().setLoadWithOverviewMode(true);
		_webview.getSettings().setUseWideViewPort(true);
		_webview.getSettings().setBuiltInZoomControls(false);
		_webview.getSettings().setDisplayZoomControls(false);

		if(_contentHtml!=null && _contentHtml.isEmpty()==false)
		{
			// Wrapper zeroes margins and padding, makes backgrounds transparent, and hides an
			// element with id Toolbar if one exists when the script runs.
			String content = "<html>" 
					+ "<body>" 
					  + "<style type='text/css'>html,body, #showArea, #androidcontent {margin: 0 0 0 0;padding: 0 0 0 0;background-color:transparent;}"
					  + "body {position: relative;}"
					  + "</style>"
					  + "<script>"
					  + "if ( document.getElementById('Toolbar') ) {"
					  + "document.getElementById('Toolbar').style.display = 'none';"
					  + "smartTone = true;"
					  + "}\t"
					  + "</script>"
		              + _contentHtml 
					  + "</body>"
					  + "</html>";
			// Relative links in the fragment resolve against this base URL.
			_webview.loadDataWithBaseURL("http://127.0.0.1/", content, "text/html", "utf-8", null);
			
			// Scales so 320 CSS pixels span the screen: 720 px gives ceil(720 / 320.0 * 100) = 225
			// percent.
			int initialScale = (int) Math.ceil( _screenWidth / 320.0 * 100.0 );
			_webview.setInitialScale(initialScale);
			
		}
		else 
		{
			// Used when no fragment was passed or it is empty.
			String url = "http://203.0.113.10/ipad/ads/iphone/ball/release/other/defaultad.html";			
			_webview.loadUrl(url);
		}
		
	}

	// Redirects HTML5 mp4 playback in the page to the native player via the callplayer:// scheme.
	private synchronized void loadLocalPlayerJs(WebView _webview) {

		String js = "javascript:"
			+ "document.addEventListener('play', function(e){";
		js += 		"if($(e.target).is('video')){";
		js += 		"  var targetElement = e.target; targetElement.pause();targetElement.currentTime=0;targetElement.load();";
		js +=		"for(var i=0;i<targetElement.getElementsByTagName('source').length;i++){";
		js +=		"if(targetElement.getElementsByTagName('source')[i].type=='video/mp4'){";
		js +=		"var orgstr =''+targetElement.getElementsByTagName('source')[i].src; ";
		js += 		"if(targetElement.getElementsByTagName('source')[i].src.indexOf('http://')!=-1";
		js += 		"&&targetElement.getElementsByTagName('source')[i].src.indexOf('https://')!=-1";
		js += 		"&&targetElement.getElementsByTagName('source')[i].src.indexOf('www.')!=-1){";
		js += 			"var href = window.location.href.split('/');";
		js += 			"orgstr = href[0]+'//'+href[2]+'/'+orgstr";
		js += 		"}";
		js +=		"window.location = 'callplayer://'+orgstr;";
		js +=		"}";
		js +=		"}";
		js +=		"}";
		js +=	"}, true);";
		
		// Loading a javascript: URL runs the script in the current page.
		_webview.loadUrl(js);
	}
	
	public void setButtons()	{
		
		_closeBtn.setImageResource(R.drawable.ad_off);
		_closeBtn.setVisibility(View.GONE);
		// This runnable is not kept, so only the isFinishing check stops it from acting once the
		// activity is closing.
		new Handler().postDelayed(new Runnable()	{
			@Override
			public void run()	{
				if(!isFinishing()){
					_closeBtn.setVisibility(View.VISIBLE);
				}
			}
		}, _closeBtnAppearDelay * 1000);
				
		_closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if(!isFinishing()){
				    finish();
				}
			}
		});
	}
	
	public void clearWebView() 
	{    
		if( _webview != null )
		{
			 
			 // Detaches the WebView before teardown; its parent is the inner FrameLayout, whose
			 // only child it is.
			 ViewGroup parent = (ViewGroup) _webview.getParent();
			 if (parent != null)
				 parent.removeAllViews();
			
			// Script is turned off and a blank page loaded before the clients are cleared and the
			// view destroyed; nulling the field makes a second call do nothing.
			_webview.getSettings().setJavaScriptEnabled(false);
			_webview.loadUrl("about:blank");
			_webview.setWebChromeClient(null);
			_webview.setWebViewClient(null);
			_webview.destroy();			
			_webview = null;
		}
			
	}  

	public boolean handleHouseadClick(String _url)
	{
		Log.d("opx","house ad click) " + _url);
		try	{

			// Schemes are checked in order and the first match wins; a URL matching none starts
			// nothing.
			if(_url.startsWith("http://") || _url.startsWith("https://")) 
			{
				Intent _intent = new Intent(Intent.ACTION_VIEW);
				Uri _data = Uri.parse(_url);
				_intent.setData(_data);
				startActivity(_intent);				
			}
			else if(_url.startsWith("video://")) 
			{
				Intent form = new Intent();
				form.setClass(this, CVideoForm.class);
				Bundle b = new Bundle();
				// Rewrites the custom scheme to http so CVideoForm receives a plain web URL.
				_url = _url.replaceAll("video://", "http://");
				b.putString("videoUrl", _url);
				form.putExtras(b);
				startActivity(form);
				
			}
			else if (_url.startsWith("http-inhouse://"))
			{
				Intent _WebviewActivity = new Intent();
				_WebviewActivity.setClass(this, cAdWebView.class);
				// Opens the link inside the in-app cAdWebView with the real scheme restored.
				_WebviewActivity.putExtra("url", _url.replace("http-inhouse", "http") );
				startActivity( _WebviewActivity );				
			}
			else if (_url.startsWith("https-inhouse://"))
			{
				Intent _WebviewActivity = new Intent();
				_WebviewActivity.setClass(this, cAdWebView.class);
				_WebviewActivity.putExtra("url", _url.replace("https-inhouse", "https") );
				startActivity( _WebviewActivity );
			}
			else if (_url.startsWith("market:"))
			{
				String _packagename = "";
				if (_url.contains("details?id="))
					_packagename = _url.replace("market://details?id=", "");
				else
					_packagename = _url.replace("market://", "");
			
				startActivity( new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + _packagename)) );
			}
			else if ( _url.toLowerCase(Locale.US).indexOf("videoshare://") >= 0 )
			{
				Intent form = new Intent();
				form.setClass(this, CVideoForm.class);
				Bundle b = new Bundle();
				_url = _url.replaceAll("videoshare://", "http://");
				_url = _url.replaceAll("videoShare://", "http://");
				b.putString("videoUrl", _url);
				b.putString("sharead", "true");
				form.putExtras(b);
				startActivity(form);
			
			}											
			else if ( _url.startsWith("callplayer://") )
			{
				// Strips the scheme and passes the rest as the video URL.
				html5VideoStarting( _url.substring("callplayer://".length()) );
			}
			else if ( _url.startsWith("telephone://") )
			{
				_url = _url.replace("telephone://", "tel://");
				
				Intent _callIntent = new Intent(Intent.ACTION_DIAL);
				_callIntent.setData( Uri.parse(_url) );
				
				startActivity( _callIntent );
			}
			else if ( _url.startsWith("tel://") )
			{
				Intent _callIntent = new Intent(Intent.ACTION_DIAL);
				_callIntent.setData( Uri.parse(_url) );
				
				startActivity( _callIntent );
			}
			else if ( _url.startsWith("webview://") )
			{				
				Intent _myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url.replace("webview://", "http://")));
				startActivity(_myIntent);	
			}
			else if ( _url.startsWith("safari://") )
			{
				Intent _myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url.replace("safari://", "http://")));
				startActivity(_myIntent);
			}
			else if (_url.indexOf("play.google.com") >= 0)
			{
				Intent _myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
				startActivity(_myIntent);				
			}						
		} 
		catch (Exception ex)
		{}
		
		return true;
	}	

    public int calcPx(double relativeWidth, int value)
    {
        // Example on a 720-px screen: calcPx(320, 4) = 720 / 320 * 4 = 9.0, giving 9; the cast
        // truncates toward zero.
        return (int)( _screenWidth / relativeWidth * value);
    }

	@Override
	public void html5VideoStarting(String _videoUrl) {
		Intent intent = new Intent(this, RacingVideoPlayerActiviy.class);
		// Single-top reuses the player if it is already on top of the stack; this activity then
		// finishes so the ad does not remain behind the video.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("videoUrl", _videoUrl);
        startActivity(intent);
        finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
