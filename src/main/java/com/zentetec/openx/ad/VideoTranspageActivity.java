/*
 * Shows a full-screen video interstitial. It pairs a video with an HTML panel, both cut from one
 * intent string, and stacks them in the order that string gives. initData parses the extras and
 * works out the sizes; setContent then builds the views, wires up the video and the WebView, and
 * adds the overlay buttons. onCreate finishes the activity if any of that throws. While the video
 * plays, an AsyncTask polls the position to fire quartile tracking URLs. Completion, video clicks
 * and page navigations go through handleHouseadClick, which maps custom schemes to intents, and
 * the lifecycle callbacks save and restore the playback position.
 */
package com.zentetec.openx.ad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.zentetec.on.R;
import com.zentetec.on.UI.CVideoForm;
import com.zentetec.on.UI.cAdWebView;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.openx.tools.AdWebView;
import com.zentetec.openx.videoplayer.RacingVideoPlayerActiviy;
import com.session.OnccSessionAbsActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

@SuppressLint("SetJavaScriptEnabled")
public class VideoTranspageActivity extends OnccSessionAbsActivity implements AdWebView.VideoEnabledWebViewObserver{
	
	private static final String TAG = "VideoTranspageActivity";
	
	/**
	 * Intent extra keys: the video/HTML content string, the colon-separated size and layout spec,
	 * and the link opened when the video is tapped.
	 */
	public static final String CONTENTSTRING = "contentString";
	public static final String TARGETSTRING = "adTarget";
	public static final String VIDEOCLICKSTRING = "videoClick";
	
	/**
	 * Seconds before the close button is shown, read from preferences in initData.
	 */
	private int _closeBtnAppearDelay;
	
	private boolean _isSound;
	/**
	 * True keeps the close button at the top right; the layout spec can move it to the left with a
	 * final part of "l".
	 */
	private boolean _closeOnRight;
	private boolean _videoOnTop;
	
	/**
	 * Pixel heights derived through calcPx. The WebView height is the full height minus the video
	 * height, clamped at 0.
	 */
	private int _fullAdHeight;
	private int _videoHeight;
	private int _webviewHeight;
	
	private int _screenWidth;
	private int _screenHeight;
	
	/**
	 * Playback position in milliseconds, saved in onPause and sought to in onResume.
	 */
	private int _currentPosition;
	
	private String _imageHtml;
	
	private String _videoSrc;
	private String _videoTracker;
	private String _videoClickLink;
	private String _videoFirstquartile;
	private String _videoMidpoint;
	private String _videoThirdquartile;
	private String _videoComplete;
	private JSONObject _videoPart;
	
	private AsyncTask<Void, Void, Void> _videoProgressTask;
	
	/**
	 * One flag each for the 25%, 50% and 75% reports. The reload button replaces this array so
	 * that a replay reports them again.
	 */
	private boolean[] _tracked = new boolean[3];
	
	/**
	 * Set only in onPrepared and null until then, so the volume and replay handlers check it
	 * before use.
	 */
	private MediaPlayer _mp;
	
	private FrameLayout _toplayer;
	private FrameLayout _videoframe;
	private LinearLayout _contentframe;
	private LinearLayout _webviewContainer;
	private ScrollView _scrollview;
	
	private VideoView _videoview;
	
	private AdWebView _webview;
	
	private ImageView _off;
	private ImageView _reload;
	private ImageView _sound;
	private ImageView _mute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_transpage);

		// Any exception from parsing, preferences or view setup ends up here and closes the
		// activity instead of leaving it half built.
		try {
		
			initData();
			
			setContent();
		
		} catch(Exception e) {
			
			e.printStackTrace();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the WebView and stops the polling task so neither outlives the activity.
		clearWebView();
		
		clearVideoProgressTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(_videoview != null) {
			
			// On the first resume the position is still 0, so playback starts from the beginning;
			// later resumes continue from where onPause stopped.
			_videoview.seekTo(_currentPosition);
			_videoview.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(_videoview != null) {

			_currentPosition = _videoview.getCurrentPosition();
			_videoview.pause();
		}
	}
	
	/**
	 * The order matters: initLayouts creates the views that the later steps configure and attach
	 * to, and setVideoButtons adds its buttons to the video frame it built.
	 */
	public void setContent() {

		initLayouts();
		
		setVideoView();
		
		setWebView();
		
		setVideoButtons();
	}
	
	/**
	 * 获取初始化数据
	 */
	public void initData() throws Exception {
		
		String _contentString = "";
		String _adTargetString = "";
		_videoClickLink = "";
		
		// Missing extras keep the defaults; a key that is absent from a present bundle yields null
		// instead.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			
			_contentString = bundle.getString(CONTENTSTRING);
			_adTargetString = bundle.getString(TARGETSTRING);
			_videoClickLink = bundle.getString(VIDEOCLICKSTRING);
		}

        getScreenInfo();
        globalApp curApp = (globalApp)getApplication();
        _screenWidth = curApp.m_screenWidth;
        _screenHeight = curApp.m_screenHeight;

		// The content must hold the separator. The video part is tried first as XML on the left
		// side; if it has no "video" element, the sides are swapped and the video is placed below
		// the HTML. Content without a separator throws on index 1, which is not a JSONException,
		// so onCreate finishes the activity.
		if(!_contentString.isEmpty()) {
			
			String[] adContentParts = _contentString.split("videointerstitialseparator");
			
			try {
				_videoPart = XML.toJSONObject(adContentParts[0].trim());
				if(_videoPart.has("video")) {
				
					_imageHtml = adContentParts[1].trim();
					_videoOnTop = true;
				
				} else {
				
					_videoPart = null;
				}
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			}
			if(_videoPart == null) {
				
				try {
					_videoPart = XML.toJSONObject(adContentParts[1].trim());
					_imageHtml = adContentParts[0].trim();
					_videoOnTop = false;
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}

			// optString gives "" for any missing attribute, so an absent tracker becomes an empty
			// URL that videoProgressTrack fails on and logs.
			if(_videoPart != null) {
				
				_videoFirstquartile = "";
				_videoMidpoint = "";
				_videoThirdquartile = "";
				_videoComplete = "";
				_videoSrc = "";
				_videoTracker = "";
				
				try {
					
					_videoSrc = _videoPart.getJSONObject("video").optString("src");
					_videoFirstquartile = _videoPart.getJSONObject("video").optString("firstquartile");
					_videoMidpoint = _videoPart.getJSONObject("video").optString("midpoint");
					_videoThirdquartile = _videoPart.getJSONObject("video").optString("thirdquartile");
					_videoComplete = _videoPart.getJSONObject("video").optString("complete");
					_videoTracker = _videoPart.getJSONObject("video").optString("clicktracker");
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
			}
		}
		
		// Default design sizes are in a 320-unit-wide frame. With a 1080 px wide screen, the full
		// ad height is 1080/320*504 = 1701, the video is 607, and the WebView is 1094.
		_fullAdHeight = calcPx(320, 504);
		_videoHeight = calcPx(320, 180);
		_webviewHeight = Math.max(0, _fullAdHeight - _videoHeight);
		_closeOnRight = true;
		
		if(!_adTargetString.isEmpty()) {
			
			try {
				// The spec needs exactly four parts, for example "x:504:180:l". The first part is
				// ignored, the next two are the full and video heights in 320-wide units, and the
				// last picks the close side. Any other count keeps the defaults, and a non-number
				// is caught here.
				String[] adTargetParts = _adTargetString.split(":");
				if(adTargetParts.length == 4) {
					
					_fullAdHeight = Math.max(0, calcPx(320, Integer.parseInt(adTargetParts[1])));
					_videoHeight = Math.max(0, calcPx(320, Integer.parseInt(adTargetParts[2])));
					_webviewHeight = Math.max(0, _fullAdHeight - _videoHeight);
					_closeOnRight = !(adTargetParts[3].equalsIgnoreCase("l"));
				}
			} catch(Exception e) {
				
				e.printStackTrace();
			}
		}
		
		SharedPreferences pref = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// The preference holds seconds as a string; a value that does not parse throws out of
		// initData.
		_closeBtnAppearDelay = Integer.parseInt(pref.getString("vtpAdtime", "3"));
		
		_toplayer = (FrameLayout) findViewById(R.id.toplayer);
		_contentframe = (LinearLayout) findViewById(R.id.contentframe);
		// Passing null leaves the frame clickable, so taps on it are consumed rather than reaching
		// views underneath.
		_contentframe.setOnClickListener(null);
    }
    
	/**
	 * 获取手机屏幕信息
	 */
	private void getScreenInfo() {
        DisplayMetrics _dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(_dm);

        // 将信息写入App对象中
        globalApp curApp = (globalApp)getApplication();
        // Writes the display size into the shared application object, which initData reads back
        // right after.
        curApp.m_screenWidth = _dm.widthPixels;
        curApp.m_screenHeight = _dm.heightPixels;
	}
	
	/**
	 * 计算分辨率比例
	 * 
	 * @param relativeWidth
	 * @param value
	 * @return
	 */
	public int calcPx(double relativeWidth, int value) {
	    
		 // Scales a design value from a frame relativeWidth units wide to the actual screen width.
		 // For example, calcPx(720, 58) on a 1080 px screen gives 1.5*58 = 87. The cast truncates,
		 // so 607.5 becomes 607.
		 return (int)(_screenWidth/relativeWidth * value);
	}
	
	/**
	 * 播放广告视频并统计播放进度
	 * 
	 * @param videoview
	 * @param duration
	 */
	public void startVideo(final VideoView videoview, final int duration) {
		
		// Only one polling task runs at a time; starting again cancels the previous one first.
		clearVideoProgressTask();
		
		_reload.setVisibility(View.GONE);
		_videoProgressTask = new AsyncTask<Void, Void, Void>() {
			
			private boolean tracked[];
			
			@Override
			protected Void doInBackground(Void... params) {

				// Flags are shared across starts and reset only by a replay, so a resume does not
				// report the quartiles again.
				tracked = _tracked;
				
				videoview.start();
				
                // The loop ends when the position reaches the duration, the activity finishes, or
                // the task is cancelled. cancel(true) interrupts the sleep, and the catch lets the
                // loop re-check isCancelled.
                while (videoview.getCurrentPosition() < duration
                    && !isFinishing() && !isCancelled()) {

                    try {

                        // The else-if chain sends at most one report per one-second poll. A video
                        // resumed at 80% with no flags set reports the first quartile, the
                        // midpoint and the third quartile on three successive polls.
                        if(duration > 0) {

                            double currentProgress = (double)videoview.getCurrentPosition()/duration;

                            if (!tracked[0] && currentProgress > 0.25) {

                                tracked[0] = true;
                                videoProgressTrack(_videoFirstquartile);

                            } else if (!tracked[1] && currentProgress > 0.5) {

                                tracked[1] = true;
                                videoProgressTrack(_videoMidpoint);

                            } else if (!tracked[2] && currentProgress > 0.75) {

                                tracked[2] = true;
                                videoProgressTrack(_videoThirdquartile);
                            }
                        }

                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

				return null;
			}
			
		}.execute();
	}
	
	/**
	 * 清除 WebView
	 */
	public void clearWebView() {
		
		// The parent is the container that holds only the WebView, so removing all of its views
		// detaches just this view. Clearing JavaScript, the page and the clients before destroy
		// keeps callbacks from reaching this activity afterwards.
		if(_webview != null) {
			
			ViewGroup parent = (ViewGroup) _webview.getParent();
			if(parent != null) {
				parent.removeAllViews();
			}
			
			_webview.getSettings().setJavaScriptEnabled(false);
			
			_webview.loadUrl("about:blank");
			_webview.setWebChromeClient(null);
			_webview.setWebViewClient(null);
			_webview.destroy();
			_webview = null;
		}
	}
	
	/**
	 * 清除视频进度线程
	 */
	public void clearVideoProgressTask() {
		
		// A cancelled task is dropped so a later start or completion does not cancel it twice.
		if(_videoProgressTask != null) {
			
			_videoProgressTask.cancel(true);
			_videoProgressTask = null;
		}
	}
	
	/**
	 * 设置广告部分按钮，如 关闭、静音、播放
	 */
	public void setVideoButtons() {
		
		_off = new ImageView(this);
		_reload = new ImageView(this);
		
		_sound = new ImageView(this);
		_mute = new ImageView(this);
		
		// Sizes come from a 720-wide design. On a 1080 px screen the close, sound and mute buttons
		// are 87 px and reload is 148 px.
		_off.setLayoutParams(new FrameLayout.LayoutParams(calcPx(720, 58), calcPx(720, 58)));
		_reload.setLayoutParams(new FrameLayout.LayoutParams(calcPx(720, 99), calcPx(720, 99)));
		
		_sound.setLayoutParams(new FrameLayout.LayoutParams(calcPx(720, 58), calcPx(720, 58)));
		_mute.setLayoutParams(new FrameLayout.LayoutParams(calcPx(720, 58), calcPx(720, 58)));
		
		if(_closeOnRight) {
		    ((FrameLayout.LayoutParams)_off.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
		} else {
		    ((FrameLayout.LayoutParams)_off.getLayoutParams()).gravity = Gravity.LEFT | Gravity.TOP;
		}
	    ((FrameLayout.LayoutParams)_off.getLayoutParams()).topMargin = calcPx(320, 4);
	    ((FrameLayout.LayoutParams)_off.getLayoutParams()).bottomMargin = calcPx(320, 4);
	    ((FrameLayout.LayoutParams)_off.getLayoutParams()).leftMargin = calcPx(320, 4);
	    ((FrameLayout.LayoutParams)_off.getLayoutParams()).rightMargin = calcPx(320, 4);
	    
	    ((FrameLayout.LayoutParams)_reload.getLayoutParams()).gravity = Gravity.CENTER;
	    
	    ((FrameLayout.LayoutParams)_sound.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
		
	    ((FrameLayout.LayoutParams)_mute.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;

	    _off.setVisibility(View.GONE);
		_reload.setVisibility(View.GONE);
		
		_sound.setVisibility(View.GONE);
		// Playback starts muted because _isSound defaults to false, so the mute icon shows first.
		_mute.setVisibility(View.VISIBLE);
	    
		// The close button stays hidden for the configured delay, for example 3 seconds becomes
		// 3000 ms. The check skips showing it if the activity is already closing.
		new Handler().postDelayed (new Runnable() {
			@Override
			public void run () {
				
				if(!isFinishing()) {
				
					_off.setVisibility(View.VISIBLE);
				}
			}
		}, _closeBtnAppearDelay*1000);
		
		_off.setImageResource(R.drawable.ad_off);
		_reload.setImageResource(R.drawable.ad_reload);
		
		_sound.setImageResource(R.drawable.ad_sound);
		_mute.setImageResource(R.drawable.ad_mute);
		
		// The close button sits on the top layer above the whole ad; the others overlay only the
		// video frame.
		_toplayer.addView(_off);
	    _videoframe.addView(_reload);
	    
	    _videoframe.addView(_sound);
	    _videoframe.addView(_mute);
	    
	    // 关闭广告
	    _off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!isFinishing()) {
					finish();
				}
			}
		});
	    
	    // 重新播放视频
	    _reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!isFinishing()) {
					
			    	// Replay needs a prepared player for its duration. Fresh flags let the
			    	// quartiles report again, and startVideo hides the reload button.
			    	if(_videoview != null && _mp != null) {
			    		_tracked = new boolean[3];
			    		
			    		startVideo(_videoview, _mp.getDuration());
			    	}
				}
			}
		});
	    
	    // 开启声音
	    _mute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!isFinishing()) {
					
					_isSound = true;
					
					_sound.setVisibility(View.VISIBLE);
					_mute.setVisibility(View.GONE);
		    		
		    		if(_mp != null) {
		    		
		    			_mp.setVolume(1.0f, 1.0f);
		    		}
				}
			}
		});
	    
	    // 静音
	    _sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!isFinishing()) {
					
					_isSound = false;
					
					_mute.setVisibility(View.VISIBLE);
					_sound.setVisibility(View.GONE);
		    		
		    		if(_mp != null) {
		    		
		    			_mp.setVolume(0.0f, 0.0f);
		    		}
				}
			}
		});
	}
	
	/**
	 * 设置广告视频参数
	 */
	public void setVideoView() {
		
		// Preparation is asynchronous; playback and tracking only begin in onPrepared.
		_videoview.setVideoPath(_videoSrc);
	    
		_videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				_mp = mp;
				
				// Reapplies the current sound choice, so a re-prepare keeps the mute state the
				// user picked.
				if(_isSound) {
					
					_sound.setVisibility(View.VISIBLE);
					_mute.setVisibility(View.GONE);
		    		
		    		_mp.setVolume(1.0f, 1.0f);
					
				} else {
					
					_sound.setVisibility(View.GONE);
					_mute.setVisibility(View.VISIBLE);
		    		
		    		_mp.setVolume(0.0f, 0.0f);
				}
				
				startVideo(_videoview, _mp.getDuration());
			}
		});
	    
	    _videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {

				// Stops polling before showing replay and sending the completion report, so no
				// quartile report follows the completion.
				clearVideoProgressTask();

		    	_reload.setVisibility(View.VISIBLE);
		    	videoProgressTrack(_videoComplete);
			}
		});
		
	    _videoframe.setOnClickListener(new View.OnClickListener() {
		    					
		   @Override
			public void onClick(View v) {
			    	
				videoProgressTrack(_videoTracker);
					
				// handleHouseadClick returns true for every input, so a tap always closes the
				// activity after launching the link. A null link throws inside its try block and
				// is swallowed.
				boolean clickSuccess = handleHouseadClick(_videoClickLink);
				if(clickSuccess) {
					
					VideoTranspageActivity.this.finish();
				}
		   }
		});
	}
	
	/**
	 * 设置 WebView 部分参数
	 */
	public void setWebView() {
		
		_webview.setHardwareAcceleration(true);
		
		// The player script is injected again on every progress update above 0 and when the page
		// finishes, so it is in place however the page loads.
		_webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged (WebView view, int progress) {
				
				super.onProgressChanged(view, progress);

				if(progress > 0) {
					
					loadLocalPlayerJs(view);
				}
			}
		});

		_webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				super.onPageStarted(view, url, favicon);

        		// Kept invisible while loading and shown in onPageFinished.
        		_webview.setAlpha(0.f);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				
				_webview.setAlpha(1.f);
				
				loadLocalPlayerJs(view);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Player links from the injected script are handed to the video player. Every
				// other navigation the page starts is routed to the ad click handler and closes
				// the activity. Returning true stops the WebView from loading it.
				if(url != null && url.startsWith("callplayer://")) {
					
					html5VideoStarting(url.substring("callplayer://".length()));
					return true;
				}
				boolean webviewClickSuccess = handleHouseadClick(url);
				if(webviewClickSuccess) {
					
					VideoTranspageActivity.this.finish();
				}

				// Since handleHouseadClick always returns true, every navigation other than a
				// player link is blocked here and the activity finishes.
				return webviewClickSuccess;
			}
		});
		
		_webview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Consuming move events keeps the WebView from scrolling by drag, while taps still
				// reach the page. Scrolling is left to the enclosing ScrollView.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		
		_webview.setFocusableInTouchMode(false);
		_webview.setVerticalScrollBarEnabled(false); 
		_webview.setHorizontalScrollBarEnabled(false); 
		
		_webview.getSettings().setAllowFileAccess(false);
		_webview.getSettings().setJavaScriptEnabled(true);
        _webview.getSettings().setLoadWithOverviewMode(true);
        _webview.getSettings().setUseWideViewPort(true);
        _webview.getSettings().setBuiltInZoomControls(false);
        _webview.getSettings().setDisplayZoomControls(false);
        
        if(_imageHtml != null && !_imageHtml.isEmpty()) {
        	
        	// Wraps the supplied HTML with zero margins and a transparent background, and hides
        	// any element with id Toolbar.
        	String _webviewContent = "<html><body><style type='text/css'>html,body,"
        			+" #showArea, #androidcontent {margin: 0 0 0 0;padding: 0 0 0 0;"
        			+"background-color:transparent;}body {position: relative;}</style>"
        			+"<script>if ( document.getElementById('Toolbar') ) {document.getElementById('Toolbar')"
        			+".style.display = 'none';smartTone = true;}\t</script>"
        			+_imageHtml+"</body></html>";
        	_webview.loadDataWithBaseURL("http://127.0.0.1/", _webviewContent, "text/html", "utf-8", null);  

        	// Scales the 320-wide content to the screen. A 1080 px screen gives ceil(337.5) = 338
        	// percent.
        	int scaleInPercent = (int)Math.ceil((double)_screenWidth/320*100);
        	_webview.setInitialScale(scaleInPercent);
        	
        } else {
        	
        	// A fixed page is loaded when there is no HTML part.
        	_webview.loadUrl("http://203.0.113.10/ipad/ads/iphone/ball/release/other/defaultad.html");
        }
	}
	
	/**
	 * 设置布局区域
	 */
	public void initLayouts() {
		
		_videoframe = new FrameLayout(this);
		
		_videoview = new VideoView(this);
		
		_scrollview = new ScrollView(this);
		_webviewContainer = new LinearLayout(this);
		_webview = new AdWebView(getApplicationContext());
		
		_videoframe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _videoHeight));
		
		_videoview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _videoHeight));
		
		// The panel is never taller than the screen space left below the video. On a 1080x1920
		// screen, min(1920-607, 1701-607) = 1094.
		_scrollview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				Math.max(0, Math.min(_screenHeight-_videoHeight, _fullAdHeight-_videoHeight))));
		_webviewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// The WebView height is capped at 1000 design units, which is 3375 px on a 1080 px screen.
		_webview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(calcPx(320, 1000), _webviewHeight)));

		_videoframe.setBackgroundColor(Color.BLACK);
		_webview.setBackgroundColor(Color.BLACK);
		
		_videoframe.addView(_videoview);
		
		_webviewContainer.addView(_webview);
		
		_scrollview.addView(_webviewContainer);
		
		// The layout order follows which side of the separator held the video.
		if(_videoOnTop) {
			
			_contentframe.addView(_videoframe);
			_contentframe.addView(_scrollview);
			
		} else {
			
			_contentframe.addView(_scrollview);
			_contentframe.addView(_videoframe);
		}
	}
	
	
	public boolean handleHouseadClick(String _url) {
		
		Log.d("opx", "house ad click) "+_url);
		
		try {
			
			if(_url.startsWith("http://") ||
		       _url.startsWith("https://")) {
				
				// normal link
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
				startActivity(browserIntent);
				
			} else if(_url.startsWith("video://")) {
				
				// video link
				Intent intent = new Intent();
				intent.setClass(VideoTranspageActivity.this, CVideoForm.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoUrl", _url.replaceAll("video://", "http://"));
				intent.putExtras(bundle);
				startActivity(intent);
			} else if(_url.startsWith("http-inhouse://")) {
				
				// in-app browser link
				Intent intent = new Intent();
				intent.setClass(VideoTranspageActivity.this, cAdWebView.class);
				intent.putExtra("url", _url.replace("http-inhouse", "http")); 
				startActivity(intent);
			} else if(_url.startsWith("https-inhouse://")) {
				
				// in-app browser link
				Intent intent = new Intent();
				intent.setClass(VideoTranspageActivity.this, cAdWebView.class);
				intent.putExtra("url", _url.replace("https-inhouse", "https")); 
				startActivity(intent);
			} else if(_url.startsWith("market:")) {
				
				// Play Store link
				String packageName = "";
				if(_url.contains("details?id=")) {
					
					packageName = _url.replace("market://details?id=", "");
					
				} else {
					
					packageName = _url.replace("market://", "");
				}
				String rLink = "https://play.google.com/store/apps/details?id="+packageName;
				
				Intent i = 
			        new Intent(Intent.ACTION_VIEW, 
			            Uri.parse(rLink));
			        startActivity(i);
			} else if(_url.toLowerCase(Locale.US).indexOf("videoshare://")>=0) {
					
				Intent intent = new Intent();
				intent.setClass(VideoTranspageActivity.this, CVideoForm.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoUrl", _url.replaceAll("videoshare://", "http://").replaceAll("videoShare://", "http://"));
				bundle.putString("sharead", "true");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if(_url.startsWith("telephone://")) {

				String tel = _url.replace("telephone://", "tel://");
				
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(tel));
				startActivity(intent);
			} else if(_url.startsWith("tel://")) {

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(_url));
				startActivity(intent);
			} else if(_url.startsWith("webview://")) {

				// Both of these schemes are rewritten to plain http and opened in an external
				// browser.
				String realUrl = _url.replace("webview://", "http://");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
				startActivity(browserIntent);
			} else if(_url.startsWith("safari://")) {

				String realUrl = _url.replace("safari://", "http://");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
				startActivity(browserIntent);
			} else if(_url.indexOf("play.google.com")>=0) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
				startActivity(browserIntent);
			}

		} catch(Exception e) {

		}
		
		return true;
	}

	/**
	 * 统计
	 * 
	 * @param url
	 */
	public void videoProgressTrack(final String url) {
		
		// Each report runs on a new thread so network I/O stays off the UI thread. Null URLs are
		// skipped, and empty or malformed ones fail with an IOException that is logged.
		new Thread(new Runnable() {
					
			@Override
			public void run() {

				if(url != null) {
					
					String urlString = url.trim();
					HttpURLConnection conn = null;
					
					try {
						
						conn = (HttpURLConnection)(new URL(urlString)).openConnection();
						// Reading the response code sends the request; the body is never read, and
						// the finally block always disconnects.
						int resCode = conn.getResponseCode();
						if(resCode == HttpURLConnection.HTTP_OK){
							
							Log.i(TAG, "HttpURLConnection.HTTP_OK: "+urlString);
						}
					} catch (IOException e) {
						
						e.printStackTrace();
					} finally {
						
						if(conn != null) {
							conn.disconnect();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 加载本地播放器JS
	 * 
	 * @param _webView
	 */
	private synchronized void loadLocalPlayerJs(WebView _webView) {
		
		String jsContent = "javascript:";
		jsContent += "document.addEventListener('play', function(e){";
		jsContent += "if($(e.target).is('video')){";
		jsContent	+= "  var targetElement = e.target; targetElement.pause();targetElement.currentTime=0;targetElement.load();";
		jsContent += "for(var i=0;i<targetElement.getElementsByTagName('source').length;i++){";
		jsContent += "if(targetElement.getElementsByTagName('source')[i].type=='video/mp4'){";
		jsContent += "var orgstr =''+targetElement.getElementsByTagName('source')[i].src; ";
		jsContent += "if(targetElement.getElementsByTagName('source')[i].src.indexOf('http://')!=-1";
		jsContent += "&&targetElement.getElementsByTagName('source')[i].src.indexOf('https://')!=-1";
		jsContent += "&&targetElement.getElementsByTagName('source')[i].src.indexOf('www.')!=-1){";
		jsContent += "var href = window.location.href.split('/');";
		jsContent += "orgstr = href[0]+'//'+href[2]+'/'+orgstr";
		jsContent += "}";
		jsContent += "window.location = 'callplayer://'+orgstr;";
		jsContent += "}";
		jsContent += "}";
		jsContent += "}";
		jsContent += "}, true);";
		_webView.loadUrl(jsContent);
	}

	@Override
	public void html5VideoStarting(String _videoUrl) {

		// SINGLE_TOP reuses an existing player at the top of the stack. This activity finishes so
		// the ad does not remain behind the player.
		Intent intent = new Intent(this, RacingVideoPlayerActiviy.class);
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
