/*
 * Lets the user choose up to five stocks from a locally stored favourites list and saves the
 * choice as XML for a widget. onCreate sizes the layout and wires the buttons, then loads the
 * favourites on a worker thread. That thread posts message 21 to mHandler, which dismisses the
 * progress dialog and binds the list on the UI thread. Each row's "check" value ("1" or "0") is
 * the selection state shared by the loader, the click handler, the counter and the XML writer. OK
 * writes stock_widget.xml, broadcasts a widget update and finishes; other exits finish without
 * saving, and onDestroy then kills the process.
 */
package com.zentetec.on.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zentetec.UI.ext.CMyListAdapter;
import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class CStockSelectionForm extends Activity {
	CMyListAdapter _adapter = null; 
	/**
	 * Rows come from the favourites read; each needs "stockCode" and "stockChName", and gains
	 * "check" during loading. The worker thread replaces this list wholesale before message 21 is
	 * posted.
	 */
	private ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	private Button _btnCancle;
	private Button _btnOK;
	
	private LinearLayout _layoutBlock01; 
	private LinearLayout _layoutBlock02;	
	private LinearLayout _layoutBlock03; 
	private ListView _listView;
	
	private String _progressTipsMsg; 
	private ProgressDialog _progressDlg = null;
	/**
	 * Keeps a second load from starting while one is running; the worker clears it when it ends.
	 */
	private boolean _isProcessing = false;
	/**
	 * Becomes true only after Write succeeds, and onDestroy reads it to decide whether to kill the
	 * process.
	 */
	private boolean _selectionSaved = false;
	private globalCommonFunction _gFun;
	 
	public int _screenWidth; 
	public int _screenHeight;	
	public int _clientWidth;
	public int _clientHeight;
	
	private CXMLTreatment _xmlTreatment;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stockselectionform);
        
        _xmlTreatment = new CXMLTreatment();
    	_xmlTreatment.context = this;
    	
    	 _initScreenInfo();
    	 _initViewInfo();
    	 _initControls();
    	
    	 _loadUserFavoriteStockLocal();
	}

	/**
	 * The client height is the screen height minus the intrinsic height of the system phone-call
	 * status icon. For example, an 800 px screen and a 38 px icon give 762.
	 */
	private void _initScreenInfo(){
		 //獲得當前窗口管理器   
		  DisplayMetrics _dm = new DisplayMetrics();   
		  getWindowManager().getDefaultDisplay().getMetrics(_dm);   
		
		  //螢幕寬度   
		  _screenWidth = _dm.widthPixels;   
		  //螢幕高度   
		  _screenHeight = _dm.heightPixels;   
	
		  Drawable _phoneCallIcon = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
		  _clientWidth = _dm.widthPixels;
		  _clientHeight = _dm.heightPixels - _phoneCallIcon.getIntrinsicHeight();
	}
	 
	/**
	 * Must run after _initScreenInfo, because the overload it calls reads _clientHeight.
	 */
	private void _initViewInfo() {
		
    	 _layoutBlock01 = (LinearLayout)findViewById(R.id.block01);
    	 _layoutBlock02 = (LinearLayout)findViewById(R.id.block02);
    	 _layoutBlock03 = (LinearLayout)findViewById(R.id.block03);
    
  		 _initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
  	}	
	
	/**
	 * Block 2 gets whatever height blocks 1 and 3 leave. This only works if those blocks have
	 * fixed pixel heights in their LayoutParams. If they held WRAP_CONTENT (-2) or FILL_PARENT
	 * (-1), the subtraction would add pixels instead. For example, client 762, block 1 at 60 and
	 * block 3 at 80 give block 2 a height of 622.
	 */
	public void _initViewInfo(LinearLayout _layoutBlock01, LinearLayout _layoutBlock02, LinearLayout _layoutBlock03) {
		LinearLayout.LayoutParams _lp1 = (LinearLayout.LayoutParams) _layoutBlock01.getLayoutParams();		/* 固定高度 */
		LinearLayout.LayoutParams _lp3 = (LinearLayout.LayoutParams) _layoutBlock03.getLayoutParams();		/* 固定高度 */

		LinearLayout.LayoutParams _lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_lp2.height = this._clientHeight - _lp1.height - _lp3.height;
		_layoutBlock02.setLayoutParams(_lp2);																	/* 重新設定 */
	}

	private void _initControls() {
		setTitle(cBasicUqil.TranlateCn("Money18 即秒報價"));
		
		_btnOK = (Button) findViewById(R.id.btnOK);
		_btnCancle = (Button) findViewById(R.id.btnCancle);
		
		_btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// If the write fails, a toast is shown and the form stays open, so the user can
				// retry.
				if (!Write("stock_widget.xml", writeStockXmlSelection())){
					showToast(cBasicUqil.TranlateCn("信息保存失敗"));
					return;
				}
				// Set before finish(), so that onDestroy sees the save and leaves the process
				// running.
				_selectionSaved = true;
				Toast.makeText(CStockSelectionForm.this, cBasicUqil.TranlateCn("信息已保存"), Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent("com.zentetec.on.widgetDataUpdate");
				sendBroadcast(intent);
				
				finish();
			}
		});

		_btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		_listView = (ListView) findViewById(R.id.stockInfos);
		_listView.setCacheColorHint(Color.TRANSPARENT);
	
	}
    
	/**
	 * Only the first back press (repeat count 0) broadcasts the exit action and finishes. The
	 * method returns false for every key, so each event is reported as unhandled.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			Intent intent = new Intent("com.zentetec.on.exitapp");
			sendBroadcast(intent);
			
			finish();
		}
		return false;
	}

	public void onDestroy(){
		super.onDestroy();
		
		// A destroy that finishes the form, except after a successful save with OK, ends the whole app process.
		if (isFinishing() && !_selectionSaved){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 * Message 21 means loading is done; 99 finishes the form.
	 */
	public Handler mHandler = new Handler(){ 
		public void handleMessage(Message msg) {   
			switch (msg.what) {   
				case 21:
					_killProgressBox();
					_initAfterFirstInit();
					break;
				case 99: 
					finish();
					break; 
		
		 	}
		}
		
	};
	
	/**
	 * Shows the progress dialog before starting the thread; the dialog is dismissed when message
	 * 21 arrives.
	 */
	private void _loadUserFavoriteStockLocal(){
		if (! this._isProcessing){
			this._isProcessing = true;
			this._progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1));
			_showProgressBox();
			new Thread(new myLoadUserFavoriteStockLocalThread()).start();
		}
	} 
        
	 /**
	  * Runs the XML read off the UI thread. The finally block posts message 21 even after the
	  * catch returns, so the dialog is always dismissed and the list bound.
	  */
	 class myLoadUserFavoriteStockLocalThread implements Runnable { 
 	   public myLoadUserFavoriteStockLocalThread() { 
 	   } 
 	    
 	   public void run() { 
 	    try { 
 
 	    	initListUserFavoriteFromXML();
 	    	
 	    } catch (Exception e) { 
 	    	_isProcessing = false;
			return;
 	    
 		} finally {
 			_isProcessing = false;
 	    	_sendMessage(21);
 	    }
 	   } 
   } 

	private void _sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		mHandler.sendMessage(m);
		
	}
	
	/**
	 * Marks each favourite "1" if its code appears, ignoring case, in the stored widget stocks,
	 * and "0" otherwise. For example, favourites A and B with widget stock B give A "0" and B "1".
	 * The comparison is a nested scan, so it costs favourites × widget stocks. Any exception is
	 * swallowed, and the rows keep whatever marks they had by then.
	 */
	public void initListUserFavoriteFromXML(){
	    try {
	    	_list = _xmlTreatment.readLocalFavoriteStockForWidget();
	    	ArrayList<HashMap<String, Object>> _listData = _xmlTreatment.readLocalWidgetStock();
	    	// On this early return, rows carry no "check" key. The counter and the writer treat
	    	// that as unselected.
	    	if (null == _listData || null == _list || _listData.size() <= 0 || _list.size() <= 0){
	            return;
	        }
	        
	    	int _c1 = _list.size();
	    	int _c2 = _listData.size(); 
	    	for (int i = 0; i < _c1; i++){
	    		String _s = _list.get(i).get("stockCode").toString();
	    		boolean _b = false;
	    		for (int j = 0; j < _c2; j++){
		    		if (_listData.get(j).containsKey("stockCode") && _listData.get(j).get("stockCode").toString().equalsIgnoreCase(_s)){
		    			_b = true;
		    			break;
		    		}
	    		}
	    		if (_b){
	    			_list.get(i).put("check", "1");
	    		}else{
	    			_list.get(i).put("check", "0");
	    		}
	    	}
	       
		} catch (Exception e) {
		}
	}
	
	/**
	 * Counts rows whose "check" is "1"; rows without the key are not counted.
	 */
	private int _calSelectionCount(){
		int _count = 0;
    	int _c = _list.size();
    	for (int i = 0; i < _c; i++){
    		if (_list.get(i).containsKey("check") && _list.get(i).get("check").toString().equalsIgnoreCase("1")){
    			_count = _count + 1;
    		}
    	}
		return _count;
	}
		
	public void showToast(String _s){
    	Toast.makeText(CStockSelectionForm.this, _s, Toast.LENGTH_SHORT).show();
    }
		
	/**
	 * Runs on the UI thread after loading. It binds the adapter and installs the selection rule.
	 * If there are no favourites, it broadcasts a login request, opens another activity by
	 * explicit package and class name with frameIndex 2, and finishes.
	 */
	private void _initAfterFirstInit() {
		 _adapter = new CMyListAdapter(this,_list, 5,101,_xmlTreatment);
		 
		 _listView.setAdapter(_adapter);
		 _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
	    	    // The count is taken from _list before the clicked row is updated. With 4
	    	    // selected, a fifth click gives count 4 and is kept, making 5. With 5 selected,
	    	    // any click gives count 5 and forces the row to "0", so a sixth cannot be added. A
	    	    // click on a checked row also just clears it.
	    	    public void onItemClick(AdapterView parent,View v,int position,long id) {   
	    	    	CheckBox checkBox=(CheckBox)v.findViewById(R.id.check); 
	    	    	checkBox.toggle();
	    	    	
	    	    	// at most 5 stocks may be selected
	    	    	if (_calSelectionCount() >= 5){
	    	    		checkBox.setChecked(false);
	    	    		_list.get(position).put("check", "0");
	    	    	}else{
		    	    	if (checkBox.isChecked()){
		    	    		_list.get(position).put("check", "1");
		    	    	}else{
		    	    		_list.get(position).put("check", "0");
		    	    	}
	    	    	}
	    	    }   
	    	}); 
		 
		 if (_list.size() == 0){
				// broadcast
				Intent intentBroadcast = new Intent("com.zentetec.on.shouldUserLogin");
				sendBroadcast(intentBroadcast);
			
				ComponentName componentName = new ComponentName("com.zentetec.onuat", "com.zentetec.on.startInterface");

   			    Intent intent = new Intent();
   			    Bundle bundle = new  Bundle();
   			    bundle.putInt("frameIndex", 2);
   			    intent.putExtras(bundle);
   			    intent.setComponent(componentName);   
   			    intent.setAction("android.intent.action.VIEW");   
   			    
   			     startActivity(intent);  
  
				finish();
				return;
		 }
	}
	 
	/**
	 * Builds <stockList> with one <stock> per row marked "1", each holding <code>, <chiName> and
	 * <updatetime>. Selected rows whose code is blank after trimming are skipped. Serializer
	 * errors are rethrown as RuntimeException.
	 */
	private String writeStockXmlSelection(){
    	  //1.建立XmlSerializer物件
		  XmlSerializer serializer = Xml.newSerializer();
		  StringWriter writer = new StringWriter();
		  
		  try{
	          //2.設置輸出目的為stringwriter物件
	          serializer.setOutput(writer);
	          //3.開始建立XML文件
	          serializer.startDocument("UTF-8", false);
	          //4.開始撰寫根標記
	          serializer.startTag("", "stockList");
	          int i = 0; 
	          int _count = _list.size();
	          for (i = 0; i < _count; i++){
	        	  Map<String, Object> _item = _list.get(i); 
	        	  
	        	  if (_item.containsKey("check") && _item.get("check").toString().equalsIgnoreCase("1")){
	        	  		String _s = _item.get("stockCode").toString();
	        	  		if (_s.trim().equalsIgnoreCase("")){
	        	  			continue;
	        	  		}
	        	  
		              //5.開始撰寫股票標記<stock>
		              serializer.startTag("", "stock");
		                  //6.開始撰寫股票代號<code>
		                  serializer.startTag("", "code");
		                      serializer.text(_item.get("stockCode").toString());
		                  serializer.endTag("", "code");
		                  
		                  serializer.startTag("", "chiName");
		                  serializer.text(_item.get("stockChName").toString());
		                  serializer.endTag("", "chiName");
		                  
		                  // Each stock is stamped with the current local time when it is written.
		                  // Stocks written in the same call may differ by a second.
		                  Date _d = new Date();
		                  SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                  serializer.startTag("", "updatetime");
		                  serializer.text(_sdf.format(_d));
		                  serializer.endTag("", "updatetime");		                  
		              serializer.endTag("", "stock");
	              }
	          }
	          serializer.endTag("", "stockList");
	          serializer.endDocument();
	          //7.傳回XML字串
	          return writer.toString();		    	   
		  }catch(Exception e){ 
	          throw new RuntimeException(e);
		  }  	
    }
	 
    /**
     * Writes txt to the app's private storage, replacing any earlier file of that name. The
     * OutputStreamWriter uses the platform default charset. Returns true only if writing and
     * closing both succeeded; the finally block closes the stream again on failure paths.
     */
    public boolean Write(String path, String txt){
	    boolean ret=false;
	    OutputStream istr=null;
	    try {
	              istr=openFileOutput(path,Context.MODE_PRIVATE);
	              OutputStreamWriter isw=new OutputStreamWriter(istr);
	              isw.write(txt);
	              // Closing the writer flushes its buffered characters. Closing only the
	              // underlying stream could leave the file short.
	              isw.close();
	              istr.close();
	              ret=true;
	        } catch (FileNotFoundException e) {
	              e.printStackTrace();
	        } catch (IOException e) {
	              e.printStackTrace();
	        } finally {
	              if (istr != null) {
	                  try { istr.close(); } catch (IOException e) {}
	              }
	        }
	    return ret;
    }	 
	
    private void _showProgressBox(){
    	_progressDlg = ProgressDialog.show(this, "", _progressTipsMsg, true);
    }
 
    /**
     * Only dismisses a dialog that is showing while the activity is not finishing; any exception
     * is printed, not thrown.
     */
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
    
    /**
     * Reports the resume to the application object. Exceptions from setLocal and GetTextConvertor
     * are ignored, so resuming continues.
     */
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

}
