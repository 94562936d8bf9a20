/*
 * Full-screen activity that plays the video whose URL comes in the launching intent's "videoUrl"
 * extra. A "formtype" extra may also be read, and "section" is read only when formtype is 60. A
 * progress dialog shows until the player is prepared. A playback error shows an alert whose button
 * closes the form; normal completion closes it directly. The playback position is saved in onPause
 * and restored in onResume.
 */
package com.zentetec.on.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;

public class CVideoForm extends Activity {  
	protected VideoView _videoView = null;
	/**
	 * Both stay -1 when the intent lacks the matching extras.
	 */
	public int _formtype = -1;
	public int _section = -1;
   	public ProgressDialog _progressDlg = null;
   	public boolean _isPlaying = false;
   	public String _videoUrl;
   	public String _progressTipsMsg;
   	public WebView _webViewSilent; 
   	
   	/**
   	 * Playback position in milliseconds, saved in onPause. It is 0 before the first pause, so the
   	 * first resume seeks to the start.
   	 */
   	public int _index;
  	public globalApp globalPub;
  	
  	public String TAG_C_VIDEO_FORM = "CVideoForm";
  	/**
  	 * Set by the error listener, read and then reset by the completion listener.
  	 */
  	public boolean m_PlayVideoError = false;
    private boolean gobg = false;
   	
   	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.videoformclass1);
   
        Bundle _bundle = this.getIntent().getExtras();
        _videoUrl = _bundle.getString("videoUrl");
        Log.i(TAG_C_VIDEO_FORM,"_videoUrl: " + _videoUrl);

        if (_bundle.containsKey("formtype")){
        	_formtype = _bundle.getInt("formtype");
        	
        	if (_bundle.containsKey("section") && _formtype == 60){
        		_section = _bundle.getInt("section");
        	}
        }
       
        _initControls();
    }
    
    public void _initControls(){   
        _progressTipsMsg = getResources().getString(R.string.TIPS_LOADING_VIDEO1);
        _showProgressBox();
   
    	_videoView = (VideoView) this.findViewById(R.id.videoView);
    	// The wallpaper covers the view until onPrepared makes the background fully transparent
    	// (alpha 0), letting video frames show.
    	_videoView.setBackgroundDrawable(this.getWallpaper());
    	_videoView.setVideoURI(Uri.parse(_videoUrl));
    	
    	// 進度條
    	MediaController _controller = new cCustomProgess(this);
    	_controller.setMediaPlayer(_videoView); 
    	_videoView.setMediaController(_controller); 
    	_videoView.requestFocus(); 
    	_controller.show();
    	
    	_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    	    @Override
	    	    public void onPrepared(MediaPlayer mp) {
          	    	_videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
	    	    	_killProgressBox();
	    	    	_initCounter();
	    	    }    	 
    	 });
    	
    	// Returning true marks the error as handled. The alert's button then closes the form.
    	_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {  		
        	public boolean onError(MediaPlayer mp, int what, int extra) {  
        		m_PlayVideoError = true;
        		_killProgressBox();
		        showAlert1("你的網絡不穩定，影片暫未能播放");
        		return true;
        	}  
        });      
   
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()  { 
       	    public void onCompletion(MediaPlayer mp)  { 
       	    	// A completion after an error shows the alert again instead of finishing. The flag
       	    	// is then cleared for the next playback.
       	    	if (!m_PlayVideoError) {
       	    		finish();
       	    	} else
       	    		showAlert1("你的網絡不穩定，影片暫未能播放");
       	    	
       	    	m_PlayVideoError = false;
       	    } 
        }); 
        
	}
 
    // media controller that keeps seeking within the buffered part and closes the form on back
	public class cCustomProgess  extends MediaController{

		public cCustomProgess(Context context)
		{
			super(context);
		}
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			int n_SecondProgrss = seekBar.getSecondaryProgress();
			if(progress > n_SecondProgrss)
				seekBar.setProgress(n_SecondProgrss);
        }
		/**
		 * Back finishes the host activity and stops playback. The event is still passed to
		 * MediaController's own handling.
		 */
		public boolean dispatchKeyEvent(KeyEvent event)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{   
				((Activity)getContext()).finish();
				_videoView.stopPlayback();
			}
				
			return super.dispatchKeyEvent(event);
		}
	}
	
	
    /**
     * Resumes the suspended view, then seeks to the position saved in onPause and starts playback.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	_videoView.resume();
    	
    	if (_videoView != null) { 
    		_videoView.seekTo(_index); 
    		_videoView.start();  
    	} 
    	
    	globalApp appg = (globalApp)this.getApplication();
    	appg.onActivityResumed(this);
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	if (_videoView != null) { 
    		_videoView.pause();   
    	} 	
    }

    /**
     * The position must be read before suspend() releases the player.
     */
    public void onPause() {
    	_index = _videoView.getCurrentPosition();
    	_videoView.suspend();
    	super.onPause();
    	
        globalApp appg = (globalApp)this.getApplication();
        appg.onActivityPaused(this);
    }
    
    @Override
    protected void onDestroy() {
    	 // Stops playback before the activity is torn down.
    	 _videoView.stopPlayback();  
    	 super.onDestroy();
    }
 
    public void _initCounter(){
    }
    
    public void _showProgressBox(){
    	_progressDlg = ProgressDialog.show(this, "", _progressTipsMsg, false);
    }
    
    public void _killProgressBox(){
    	try {
	    	if (_progressDlg != null && _progressDlg.isShowing() && ! isFinishing()) {
	    		_progressDlg.dismiss();
	    		_progressDlg = null;
	    	}
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * The dialog's only button finishes the activity and stops playback.
     */
    public void showAlert1(String sMsg){
	 	new AlertDialog.Builder(this)
	 	.setPositiveButton("確認", new DialogInterface.OnClickListener()  {
		    public void onClick(DialogInterface dialog, int which) {
		    	finish();
		    	_videoView.stopPlayback();
		    }
		  })
		  .setMessage(sMsg)
		  .show();
	}

}
