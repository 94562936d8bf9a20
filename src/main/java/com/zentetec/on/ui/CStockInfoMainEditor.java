/*
 * Edits a locally stored stock list for the section picked by the "printidx" launch extra.
 * onCreate reads that section's list on a worker thread behind a progress dialog; the worker then
 * posts message 21 to mHandler, which closes the dialog, wires the buttons and pads the list with
 * blank rows for the ListView. Delete and lock actions from the adapter change the shared _list
 * and at once rewrite the section's XML file, via writeXml and then Write. Message 99 drops state
 * and finishes the screen; a back press after a deletion posts message 24 to the app's main
 * handler.
 */
package com.zentetec.on.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentetec.on.CSearchBox;
import com.zentetec.on.R;
import com.zentetec.on.general.AnimationImageView;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalStrings;
import com.zentetec.on.utils.general.cBasicUqil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import m18NewSection.cNewsListForm;

import org.xmlpull.v1.XmlSerializer;

public class CStockInfoMainEditor extends Activity {
	private LinearLayout _layoutBlock01;
	private LinearLayout _layoutBlock02;
	/**
	 * Row position chosen by the adapter's delete button, kept until the confirm dialog's positive
	 * callback removes that row.
	 */
	private int _iCurrentIndex;

	private ListView _listView;
	CXMLTreatment _xmlTreatment;
	/**
	 * Shared by the worker thread (which replaces it), initEmptyList (which pads it) and writeXml
	 * (which saves it); rows with a blank "stockCode" are padding only.
	 */
	ArrayList<HashMap<String, Object>>  _list = new ArrayList<HashMap<String, Object>>();
	Map<String, Object> _stockItem = null;
	private globalApp globalPub;

	private ImageButton _refreshButton;
	private ImageButton _searchButton;
	private AnimationImageView _tipsButton;
	
	private ProgressDialog _progressDlg = null;
	private String _progressTipsMsg;
	/**
	 * Blocks a second load while one runs; the worker clears it in its finally block.
	 */
	private boolean _isProcessing = false;

	/**
	 * Set once a row has been deleted, so a back press can tell the main screen through message
	 * 24.
	 */
	private boolean _isProcessed = false;
	
	/**
	 * Built with no Looper argument, so it binds to the thread creating the activity; the worker's
	 * message 21 is handled there, where UI calls are allowed.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 21:
				    //Show first data
				    _killProgressBox();
				    _initAfterFirstInit();
					break;
				case 22:
					initEmptyList();
					break;
				case 99:
					// Also clears the app-wide parentHandler so the global object stops holding
					// this screen's handler once it closes.
					_xmlTreatment = null;
					_list = null;
					globalPub.parentHandler = null;
					finish();
					break;
				default:
					break;	
			}
		}// end of handleMessage
		
	};
	
	public int m_SectionIdx = 0;

	
    //=====================================================START COMMON=======================================================
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras() is null when the intent has no extras, so this screen must be started with
		// them; a missing "printidx" gives 0, which matches no section, so rows pad to 20 and
		// nothing is ever saved.
		int value = getIntent().getExtras().getInt("printidx");
		
		Log.i("log idx", "print idx : " + value);
		m_SectionIdx = value;

		globalPub       = (globalApp)getApplication();
		setContentView(R.layout.stockinfomaineditor1);

        _initViewInfo();
        
		_xmlTreatment = new CXMLTreatment();
		// Set before initFirstData starts the worker, which reads through this object.
		_xmlTreatment.context = this;
		// load data
		initFirstData();
    }

    private void _initViewInfo() {
    	_layoutBlock01 = (LinearLayout) findViewById(R.id.block01);
    	_layoutBlock02 = (LinearLayout) findViewById(R.id.block02);

    	globalPub._initViewInfoFor2(_layoutBlock01, _layoutBlock02);

	}
	
	private void _initControls() {
		_refreshButton = (ImageButton)findViewById(R.id.refreshButton);
		_searchButton  = (ImageButton)findViewById(R.id.searchButton);
		_tipsButton    = (AnimationImageView)findViewById(R.id.tipsButton);

		_tipsButton.setAnimationImages(globalStrings.tipsAnimation);
		_tipsButton.startAnimation();
		
		_refreshButton.setVisibility(View.INVISIBLE);
		
		_searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands mHandler to the app so the search screen opened next can post messages
				// back here.
				globalPub.parentHandler = mHandler;

				Intent intent = new Intent();
				intent.setClass(CStockInfoMainEditor.this, CSearchBox.class);
				startActivity(intent);				
			}
		});
		
		_tipsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CStockInfoMainEditor.this, cNewsListForm.class);
				Bundle bundle = new Bundle();
				bundle.putString("sectionIdx", "lit");
				bundle.putString("sectionTitle", "貼市貼士");
				bundle.putInt("kLRECZone", 2958);
				bundle.putInt("section", 1);
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		});
	}
	
	/**
	 * Runs only from message 21, so the buttons and list are set up after loading ends, even if it
	 * failed.
	 */
	private void _initAfterFirstInit() {
		// Prepare UI
		_initControls();
		initEmptyList();
	}
	
	//-- For Empty List
	private void initEmptyList () {
		StockInfoEditorAdapter m_EditorAdapter;
		int _c;
		
		// Target row count is 20, or 40 for section 1998; e.g. 1998 with 12 stored stocks adds 28
		// blank rows; if the list is already longer, _c is negative and nothing is added.
		_c = 20 - _list.size();

		switch (m_SectionIdx)
		{
			case 1998:		// Search
				_c = 40 - _list.size();
			break;
			case 1999:		// Shanghai
				_c = 20 - _list.size();
			break;
			case 2004:		// Shenzhen
				_c = 20 - _list.size();
			break;
		}
		
		for (int i=0;i< _c; i++) {
			HashMap<String, Object> _info = new HashMap<String, Object>();
			_info.put("stockCode", "");
			_info.put("stockChName", "");
			
			// Padding rows carry only the code and name keys; writeXml skips them on their empty
			// code before reading any price key.
			_list.add(_info);
		}

		// Support for Chinese
		if (_list != null) {
			// Adds a converted copy of each name under "stockChNamecn"; recomputed on every call,
			// including after a delete.
			for (int i=0; i < _list.size(); i++) {
				if (_list.get(i).containsKey("stockChName")) {
					_list.get(i).put("stockChNamecn", cBasicUqil.TranlateCn(_list.get(i).get("stockChName").toString()));
				}
			}
		}
		
		boolean showLock = true;
		// A new adapter is built and set each call, so the ListView shows the current _list
		// contents.
		m_EditorAdapter = new StockInfoEditorAdapter(this, _list, showLock,
				//Delete Button
				new StockInfoEditorAdapter.ButtonDeleteOnClickListener() {
					@Override
					public void onClick(int _position) {
						if (_list.size() > 0) {
							_iCurrentIndex = _position;
							_alertDelete();
						}
					}
				}, 
				//Lock Button
				new StockInfoEditorAdapter.ButtonLockOnClickListener() {
					@Override
					public void onClick(int _position, String _isLock) {
						// Stores the adapter's lock string as given and saves straight away, so
						// each toggle reaches the file.
						_list.get(_position).put("lock", _isLock);
						saveListToXMLFile();
					}
				});
		_listView = (ListView) findViewById(R.id.stockInfos);
		_listView.setAdapter(m_EditorAdapter);
		
	}

	
    //First Page Data
	private void initFirstData() {
		if (!_isProcessing) {


			_isProcessing = true;
			Resources res = getResources();
			_progressTipsMsg = cBasicUqil.TranlateCn(res.getString(R.string.TIPS_LOADING_FIRST_DATA1));
			
			_showProgressBox();
			//============================
			new Thread(new myInitFirstDataThread()).start();
		}
	}

	
	class myInitFirstDataThread implements Runnable {
		@Override
		public void run() {
			// Any load error is swallowed; the finally block still posts 21, so the dialog closes
			// and the list shows with blank rows.
			try {
				initListFromXML();
				
			} catch (Exception e) {
			} finally {
				_isProcessing = false;
				//======================
				_sendMessage(21);
			}
		}
		
	}// End of myInitFirstDataThread()
	
	private void _sendMessage(int what) {
		Message message = new Message();
		message.what    = what;
		
		mHandler.sendMessage(message);
	}// End of _sendMessage()

	
		public void initListFromXML() {
			try {
				// Replaces _list with the entries read for the current section, with no merge into
				// the old list.
				_list = _xmlTreatment.readLocalSearchStockWithType(m_SectionIdx);
			} catch (Exception e) {
				showAlert1("Read remote XML error.");
			}
		}
		
		/**************************************
		* Loading ProgressBox
		**************************************/
		private void _showProgressBox() {
			_progressDlg = ProgressDialog.show(this,"",_progressTipsMsg,true);
		}// End of _showProgressBox()
		
		private void _killProgressBox() {
			try {
				if (_progressDlg != null){
				    if (_progressDlg.isShowing())
				    {
				    	// Dismisses only while the activity is not finishing; otherwise the dialog
				    	// reference is kept.
				    	if (!this.isFinishing()){
				    		_progressDlg.dismiss();
				    		_progressDlg = null;
				    	}
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}// End of _killProgressBox


		/**
		 * Each of the three sections has its own file; any other index saves nothing.
		 */
		private void saveListToXMLFile() {
			// save file
			if (m_SectionIdx == 1998) {
				Write("stock_search.xml", writeXml());
				
			} else if (m_SectionIdx == 1999) {
				Write("stock_search_sh.xml", writeXml());
				
			} else if (m_SectionIdx == 2004) {
				Write("stock_search_sz.xml", writeXml());
			}
			
			
			
		}
		
		
		//Step 1: Writing XML to String and save to local file
		private String writeXml(){

			XmlSerializer serializer = Xml.newSerializer();

			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", false);

				serializer.startTag("", "stockList");
				{
					// Non-blank rows must hold "stockPrice", "stockPriceChange" and
					// "stockPCTPriceChange"; a missing key throws, which is rethrown below as a
					// RuntimeException.
					int _c = _list.size();
					for (int i=0; i< _c; i++) {
						Map<String, Object> _item = _list.get(i);
						String _s = _item.get("stockCode").toString();
						
						if (!_s.trim().equalsIgnoreCase("")) {
							
							serializer.startTag("", "stock");
							{
								// Write Child XML Fragement
								// Start Code
								serializer.startTag("", "code");
								serializer.text(_item.get("stockCode").toString());
								serializer.endTag("", "code");
								
								serializer.startTag("", "chiName"); 
								serializer.text(_item.get("stockChName").toString());
								serializer.endTag("", "chiName");

								serializer.startTag("", "engName"); 
								// The English name is always written empty.
								serializer.text("");
								serializer.endTag("", "engName");
								
								serializer.startTag("", "price"); 
								serializer.text(_item.get("stockPrice").toString());
								serializer.endTag("", "price");

								serializer.startTag("", "change"); 
								serializer.text(_item.get("stockPriceChange").toString());
								serializer.endTag("", "change");
								
								serializer.startTag("", "pct_change"); 
								serializer.text(_item.get("stockPCTPriceChange").toString());
								serializer.endTag("", "pct_change");
								
								serializer.startTag("", "lock"); 
								// A row never toggled saves as unlocked ("false").
								if (_item.containsKey("lock")) {
									serializer.text(_item.get("lock").toString());
								} else {
									serializer.text("false");
								}
								serializer.endTag("", "lock");

								// End Code
							}
							serializer.endTag("", "stock");
						}
					}// Child XML
				}
				serializer.endTag("", "stockList");
				serializer.endDocument();

				return writer.toString();
			} catch (Exception e) {
				// Wraps the serializer's checked exceptions so callers need no throws clause.
				throw new RuntimeException(e);
			}
		}

		//Step 2: Writing String (in Step 1) to local file
		public boolean Write (String path, String txt) {
			// Save local XML

			boolean bResult = false;
			try {
				// MODE_PRIVATE replaces the whole file in the app's private storage on each save.
				OutputStream os = openFileOutput(path, Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(os);
				
				osw.write(txt);
				osw.close();
				os.close();
				// Returns true only once both streams closed without error; I/O failures leave
				// false.
				bResult = true;
			} catch (FileNotFoundException e) {
				;
			} catch (IOException e) {
				;
			}
			return bResult;
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The first back press finishes the screen; the repeat check ignores auto-repeat
			// events from a held key.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				
				//==========================
				finish();
				
				//==========================
				if (_isProcessed) {
					Message message = new Message();
					message.what    = 24;

					globalPub.main1Handler.sendMessage(message);
				}
			}

			return false;
		}

		//==============================END FOR LIST===========================
		private void _alertDelete() {
			// Only real stocks get a confirm dialog; tapping delete on a blank row does nothing.
			String _s = _list.get(_iCurrentIndex).get("stockCode").toString();
			
			if (!_s.trim().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(cBasicUqil.TranlateCn("確定要刪除 [ " + _s + " ] 嗎?"));
				builder.setTitle(cBasicUqil.TranlateCn("提示"));

				builder.setPositiveButton(cBasicUqil.TranlateCn("删除"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// After removal the list is padded back to its target length and saved,
						// and the flag tells the main screen on exit.
						_list.remove(_iCurrentIndex);
						initEmptyList();
						saveListToXMLFile();
						_isProcessed = true;
					}
				});

				builder.setNegativeButton(cBasicUqil.TranlateCn("取消"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		}

		private void showAlert1(String message) {
			new AlertDialog.Builder(this)
			.setPositiveButton(cBasicUqil.TranlateCn("确认"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.setTitle(cBasicUqil.TranlateCn("提示"))
			.setMessage(message)
			.show();
		}
		
		//==============================START APP LIFE CYCLE===========================
		@Override
		protected void onResume() {
			super.onResume();
			
			// Tells the app this screen is in front; onPause reports the opposite.
			globalApp appg = (globalApp)getApplication();
			appg.onActivityResumed(this);
			
			try
			{
				globalApp data = (globalApp) getApplication();
				
				// Errors while setting up locale or text conversion are ignored, so resume always
				// completes.
				data.setLocal();
				//Init TextConvertor
				data.GetTextConvertor();
				
			} catch (Exception ex ) {}

		}

		@Override
		protected void onPause() {
			super.onPause();
			globalApp appg = (globalApp)getApplication();
			appg.onActivityPaused(this);
		}
		//==============================END APP LIFE CYCLE===========================
}
