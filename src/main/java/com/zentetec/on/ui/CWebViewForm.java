/*
 * Shows the page named by the launching intent's "url" extra in an embedded WebView, with
 * JavaScript enabled and file access disabled. Links open inside the same view. A URL that is not
 * http or https gets a toast and nothing loads. Resume and pause are reported to the application
 * object.
 */
package com.zentetec.on.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.utils.general.cBasicUqil;

public class CWebViewForm extends Activity {
	private WebView webView = null;
	private WebSettings webSettings = null;
   	private String _progressTipsMsg;
   	private String _sUrl; 
   	private ProgressDialog _progressDlg = null;
  	private globalApp globalPub;
  	
   	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.webviewformclass1);
   	  	
        // Points the application's shared context at this activity.
        globalPub = (globalApp)getApplication();
        globalPub.context = this;
     
        Bundle _bundle = this.getIntent().getExtras();
        _sUrl = _bundle.getString("url"); 
        _initControls();  
    }
    
 
    private void _initControls(){   
    	webView = (WebView) findViewById(R.id.webView);
 	    webSettings = webView.getSettings();
 	    webSettings.setAllowFileAccess(false);
 	    webSettings.setJavaScriptEnabled(true);

 	    // Loading the URL here and returning true keeps every followed link in this WebView.
 	    webView.setWebViewClient(new WebViewClient(){
		     	   @Override
		     	   public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    		   view.loadUrl(url);
  	               
	     	           return true;
	     	    }
     		});
 	    
 	    // isNetworkUrl accepts only http and https addresses and rejects null.
 	    if (URLUtil.isNetworkUrl(_sUrl)){
 	    	webView.loadUrl(_sUrl);
 	    }else{
 	    	showToast(cBasicUqil.TranlateCn("URL格式有誤"));
 	    }
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	globalApp appg = (globalApp)this.getApplication();
    	appg.onActivityResumed(this);
    	
    	try {
            globalApp data = (globalApp)getApplication();
            data.setLocal();
            data.GetTextConvertor();
         } catch (Exception e) {}
    	
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	
        globalApp appg = (globalApp)this.getApplication();
        appg.onActivityPaused(this);
    }

    public void showToast(String _s){
    	Toast.makeText(CWebViewForm.this, _s, Toast.LENGTH_SHORT).show();
    }    
   
    private void _showProgressBox(){
    	_progressDlg = ProgressDialog.show(this, "", _progressTipsMsg, true);
    }

    private void _killProgressBox(){
    	try {
	    	if (_progressDlg != null && _progressDlg.isShowing() && ! isFinishing()) {
	    		_progressDlg.dismiss();
	    		_progressDlg = null;
	    	}
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }
}
