/*
 * Shows one breaking-news item opened from a push notification. onCreate clears the notification
 * and sets the application's fromPush flag, and setupBasicLayout reads the pid extra first.
 * setupListFragment starts a worker thread running GetJSContentData, which loads a character code
 * table, applies the saved locale, fetches the push JSON for the pid and derives the content URL
 * and caption. That thread posts setContent to the UI thread, which builds a one-page ViewPager
 * whose ContentAdapter creates a PushRevampContentFragment. Fields m_pid, m_topic and _url are
 * written on the worker thread and read by setContent only after the post.
 */
package revamp.pushRevamp;

import amazon.receiver.NotificationId;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.TPInventory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import m18NewSection.cM18Config;

import m18pool.m18JsonParser;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import revamp.cContentRevampFragment;
import revamp.cM18ContentRevamp;

public class PushRevampContentActivity extends cM18ContentRevamp {
	/**
	 * Push id from the "pid" extra; it forms the JSON path and picks which entry supplies the
	 * content URL.
	 */
	protected String m_pid = "";
	/**
	 * Top-bar caption; setContent shows it only when it is not the initial empty string.
	 */
	protected String m_topic = "";
	/**
	 * Relative content path taken from the JSON, then prefixed with cM18Config.m_contentPush; it
	 * becomes the only page URL.
	 */
	protected String _url = "";
	
	@Override
	protected void setupBasicLayout() {
		// The pid is read before the base layout setup so m_pid is set before any later step uses
		// it.
		GetParamsFromParent();
		super.setupBasicLayout();
	}

	@Override
	protected void setupListFragment() {
		// Replaces the base list setup with a background fetch; the pager is only built later, in
		// setContent.
		handle_data();
	}

	/**
	 * Runs off the UI thread. showTemplate is true only when the JSON request returned null, and
	 * it is passed to the pager adapter.
	 */
	public class GetJSContentData implements Runnable {
		boolean showTemplate;
		
		@Override
		public void run() {
			// Failures in the code table load or the locale change are only logged, so the JSON
			// request still runs.
			try {
				globalApp application = (globalApp) getApplication();
				GetTextConvertor();
				setLocal();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			m18JsonParser parser = new m18JsonParser();
			// The path is the push header base plus brknews/js/push/<pid>.js; a null result
			// selects the fallback branch below.
			JSONArray resultArr = parser.getJSONArrayFromUrlTimeOut(cM18Config.m_headerPush+"brknews/js/push/"+m_pid+".js");
			_url = "";
			if (resultArr!=null) {
				for (int i=0;i<resultArr.length();i++) {
					try {
						JSONObject obj = resultArr.getJSONObject(i);
						// Only entries typed breakingNews, compared case-insensitively, count; a
						// later matching entry overwrites the caption set by an earlier one.
						if (obj.get("type").toString().equalsIgnoreCase("breakingNews")) {
							// Only the entry whose pid equals m_pid supplies the URL, but every
							// breakingNews entry updates m_topic.
							if (obj.get("pid").toString().equalsIgnoreCase(m_pid)){	// get specific content url
								_url = obj.get("js").toString();
							}
							JSONArray sectArr = obj.getJSONArray("extSect");
							// With two or more sections, any section containing "exp" picks the
							// fixed caption, otherwise the first key goes through getTopic; e.g.
							// ["stlgroup","fov"] has no "exp" and maps "stlgroup". With zero or
							// one section the fixed caption is used.
							if (sectArr.length()>1){
								for (int j = 0;j<sectArr.length();j++){
									if (sectArr.get(j).toString().indexOf("exp")>=0){
										m_topic = "股民速訊 ";
									}
								}
								if (m_topic == "")
								{
									m_topic = getTopic(sectArr.get(0).toString());
								}
							}
							else
							{
								m_topic = "股民速訊 ";
							}
						}
					}
					catch (Exception ex){
						ex.printStackTrace();
					}
				}
				// Set to false even when no entry matched the pid.
				showTemplate = false;
			}
			else
			{
				showTemplate = true;
				m_topic = "東網Money18";
			}
			// The prefix is applied in both branches, so the fallback case yields just the base
			// URL.
			_url =  cM18Config.m_contentPush+_url;
			// Views may only be changed on the UI thread, so setContent is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setContent(showTemplate);
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TPInventory.getInstance(this);
		((globalApp) getApplication()).fromPush = true;
		// getInt gives 0 when the extra is absent; missing extras altogether would throw here.
		int nid = getIntent().getExtras().getInt("nid");

		// Removes the notification that launched this screen, using its id.
		NotificationId.getInstance(getApplicationContext()).removeNotificationById(nid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the class from GetActivityClass with firstin=true, reordering an existing
		// instance to the front, then finishes this screen; the key is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			globalApp m_application = (globalApp) getApplication();
			Intent intent = new Intent(this, m_application.GetActivityClass());
			Bundle bundle = new Bundle();
			bundle.putBoolean("firstin", true);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on the UI thread after the JSON has been parsed.
	 */
	public void setContent(boolean showTemplate){
		try {
			// The caption goes through cBasicUqil.TranlateCn before display.
			if (m_topic != "") {
				TextView tmp = (TextView)findViewById(R.id.topCaption);
				if (tmp != null) {
					tmp.setText(cBasicUqil.TranlateCn(m_topic));
				}
			}
			// Always a single page, so the counter reads "1/1".
			m_ContentList = new String[1];
			m_ContentList[0] = _url;
			m_Item = m_ContentList.length;
			m_CurrentPosition = 0;
			TextView bottomControlCount = (TextView)findViewById(R.id.PagingText);
			bottomControlCount.setText(1+"/"+m_Item);
			ViewPager mPager = (ViewPager) findViewById(R.id.vpPager);
			// The adapter's page count comes from m_Item, so it must be set before this line.
			mPager.setAdapter(new ContentAdapter(showTemplate,getSupportFragmentManager()));
			mPager.setCurrentItem(m_CurrentPosition);			
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					getCurrentPagerFragment().refreshListTextSize();
					TextView bottomControlCount = (TextView)findViewById(R.id.PagingText);
					bottomControlCount.setText((position+1)+"/"+m_Item);
					// The zone comes from the zoneA extra, or the default in GetBannerZone.
					m_ZoneId = GetBannerZone();
					LoadBottomBanner();
				}
			});
			
		} catch (Exception ex) {
			// Any failure, such as a missing view, is only logged and leaves the pager unset.
			ex.printStackTrace();
		}
	}
	
	protected void GetParamsFromParent() {
		m_pid = getIntent().getExtras().getString("pid");
	}
	
    /**
     * Each call starts a new thread and keeps no reference to it, so two calls would run two
     * fetches writing the same fields.
     */
    public void handle_data(){
		Runnable myRun = new GetJSContentData();
		Thread myThread;
		myThread = new Thread(myRun);
		myThread.start();  
    }
    
    /**
     * The map is rebuilt on each call; several keys share one caption, and an unknown key returns
     * null.
     */
    public String getTopic(String _key){
        Map<String, String> mapA = new HashMap<String, String>();  
        
        mapA.put("exp","股民速訊");
        mapA.put("fov","全日焦點");
        mapA.put("stlgroup","港股通新聞");
        mapA.put("stlcomm","港股通評論(專欄)");
        mapA.put("ntlgroup","滬股通新聞");
        mapA.put("ntlcomm","滬股通評論(專欄)");
        mapA.put("lit","貼市貼士");
        mapA.put("fls","股民速訊");
        mapA.put("finInt","國金");
        mapA.put("pro","股民速訊");
        mapA.put("loc","股民速訊");
        mapA.put("intcomm","經濟評論");
        mapA.put("mktcomm","投資評論(專欄)");
        mapA.put("cps","股民速訊");
        
        return mapA.get(_key);
    }
    
    public void GetTextConvertor() {					
		String ContentLine = "";
		InputStream is = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			URL url = new URL("http://203.0.113.10/codetable/zhToCN_zh_CN.properties");
            //create the new connection
            URLConnection conexion = url.openConnection();
            // 50-second connect and read timeouts.
            conexion.setConnectTimeout(50000);
            conexion.setReadTimeout(50000);
			// The body is read through url.openStream, which opens a separate connection from this
			// one.
			conexion.connect();

			//this will get the size of the file
			int lenghtOfFile = conexion.getContentLength();

			//create a new input stream to read the data from the server
			is = new BufferedInputStream(url.openStream());
	        File testDirectory = new File(Environment.getExternalStorageDirectory() + "/Download");
	        if (!testDirectory.exists()) {
	            testDirectory.mkdir();
	        }
	        //file where we are going to write the file
			fos = new FileOutputStream(getFilesDir() + "/" + "langb.properties");

			//this is used to write the data according to the buffer size.
			byte data[] = new byte[1024];

			long total = 0;
			int count;
			// Copies in 1024-byte chunks until read returns -1.
			while ((count = is.read(data)) != -1) {

				total += count;

				int progress = (int)total * 100 / lenghtOfFile;
				fos.write(data, 0, count);

			}

			is.close();
			fos.close();
		} catch (Exception e) {
			// Any download failure returns here, so nothing is parsed and the bundled asset is not
			// tried on this path.
			Log.d("downloadfile", "Exception " + e);
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
			return;
		}

		try {
			fis = new FileInputStream(getFilesDir() + "/" + "langb.properties");
			ContentLine = IOUtils.toString(fis, "UTF-8");

			Log.d("downloadfile", ContentLine);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fis);
		}
		// Content of four characters or fewer is not parsed.
		if (ContentLine.length()>4)
		{
			String ContentLine1 = "";
			try {
				// split drops trailing empty strings, so a final newline adds no entry, but a
				// blank line in the middle yields "" and parsing it throws.
				String[] StrIdx =  ContentLine.split("\\r?\\n");
				for (int i=0; i<StrIdx.length; i++)
				{
					// A line with no "=" or with non-hex text throws an exception other than
					// UnsupportedEncodingException, which reaches the outer catch and switches to
					// the asset; pairs already stored stay in T2S.
					String[] StrLc =  StrIdx[i].split("=");
					Character cT = '1';
					try {
						cT = convertUni(StrLc[0].replace("\\u", ""));
					}
					catch (UnsupportedEncodingException ue)	{
						ue.printStackTrace();
					}
					Character cS = '1';
					try {
						cS = convertUni(StrLc[1].replace("\\u", ""));
					}
					catch (UnsupportedEncodingException ue)	{
						ue.printStackTrace();
					}
					// Keyed by the first character, so a duplicate key overwrites the earlier
					// mapping.
					cBasicUqil.T2S.put(cT, cS);
				}
			} catch (Exception e) {
				// fall back to the bundled code table
				try {
					// Fallback: reads the bundled zhToCN_zh_CN.properties asset and parses it with
					// the same line rules.
					AssetManager assManager = getApplicationContext().getAssets();
			        is = null;
			        try {
			            is = assManager.open("zhToCN_zh_CN.properties");
			        } catch (IOException e1) {
			            e.printStackTrace();
			        }
					InputStream caInput = new BufferedInputStream(is);
					ContentLine1 = IOUtils.toString(caInput, "UTF-8");
					Log.d("downloadfile local", ContentLine1);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Errors while parsing the asset are ignored, keeping whatever pairs were stored.
				if (ContentLine1.length()>4)
				{
					try {
						String[] StrIdx =  ContentLine1.split("\\r?\\n");
						for (int i=0; i<StrIdx.length; i++)
						{
							String[] StrLc =  StrIdx[i].split("=");
							Character cT = '1';
							try {
								cT = convertUni(StrLc[0].replace("\\u", ""));
							}
							catch (UnsupportedEncodingException ue)	{
								e.printStackTrace();
							}
							Character cS = '1';
							try {
								cS = convertUni(StrLc[1].replace("\\u", ""));
							}
							catch (UnsupportedEncodingException ue)	{
								e.printStackTrace();
							}
							cBasicUqil.T2S.put(cT, cS);
						}
					}
					catch (Exception e2) {
					}
				}
			}  
		}

	}

	/**
	 * TsCnSetting of "0", or no saved value, selects Traditional Chinese and any other value
	 * Simplified; both the resource configuration and the JVM default locale are changed. This is
	 * called from the worker thread.
	 */
	private void setLocal(){
		cBasicSharePerferenceHelper.m_Context = this;
		if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting") != null){
			if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting").equalsIgnoreCase("0")){		//Traditional Chinese
				String languageToLoad  = "zh_TW";
				Locale locale = Locale.TRADITIONAL_CHINESE;
				Resources res = getResources();
				// Change locale settings in the app.
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = locale;
				Locale.setDefault(locale);
				res.updateConfiguration(conf, dm);
			}
			else	// Simplified Chinese
			{
				String languageToLoad  = "zh_CN";
				Locale locale = Locale.SIMPLIFIED_CHINESE;
				Resources res = getResources();
				// Change locale settings in the app.
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = locale;
				Locale.setDefault(locale);
				res.updateConfiguration(conf, dm);
			}
		}
		else	// tradtional Chinese
		{
			String languageToLoad  = "zh_TW";
			Locale locale = Locale.TRADITIONAL_CHINESE;
			Resources res = getResources();
			// Change locale settings in the app.
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			conf.locale = locale;
			Locale.setDefault(locale);
			res.updateConfiguration(conf, dm);
		}		
	}

	/**
	 * Parses the hex digits and casts to char, so values above 0xFFFF keep only their low 16 bits;
	 * e.g. "0041" gives 65, 'A'. Non-hex input throws NumberFormatException.
	 */
	public Character convertUni(String uni) throws UnsupportedEncodingException {
	    char hex = (char) Integer.parseInt(uni, 16);
	    return hex;
	}	
	
	/**
	 * Returns a non-empty zoneA extra, otherwise "265"; if the extras are missing, the exception
	 * is caught and the default is returned.
	 */
	@Override
    public String GetBannerZone(){
		try {
			String string = getIntent().getExtras().getString("zoneA");
			if (string != null && !string.isEmpty()) {
				Log.d("aws_test","PushRevampContentActivity : GetBannerZone() : zoneA = " + string);
				return string;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "265";
	}
	
	/**
	 * Same lookup as GetBannerZone, using the zoneB extra with default "2725"; the fragment calls
	 * it for its content ad.
	 */
	public String getLRECZone(){
		try {
			String string = getIntent().getExtras().getString("zoneB");
			if (string != null && !string.isEmpty()) {
				return string;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "2725";
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Pages come from m_ContentList, and the count is m_Item.
	 */
	private class ContentAdapter extends FragmentStatePagerAdapter{
		private boolean _showTemplate;
		
		public ContentAdapter(boolean showTemplate,FragmentManager fm){
			super(fm);
			_showTemplate = showTemplate;
		}

		@Override
		public int getCount() {
			return m_Item;
		}

		@Override
		public Fragment getItem(int position) {
			// Data for each page is parcelled into the arguments under "fragdata", with this
			// activity as both interface and parent.
			cContentRevampFragment myFrag = new PushRevampContentFragment();
	    	cContentRevampFragment.RevampFragData fragdata = myFrag.new RevampFragData();
	    	fragdata.outputUrl = m_ContentList[position];
	    	fragdata.headerPath = cM18Config.m_headerPush;
	    	fragdata.color = "#035e55";
	    	fragdata.fragInterface = PushRevampContentActivity.this;
	    	fragdata.position = position;
	    	fragdata.parentFragment = PushRevampContentActivity.this;
	    	// A colorlist extra is indexed by page position, so it must have at least m_Item
	    	// entries.
	    	if (getIntent().getExtras().containsKey("colorlist")){
	    		fragdata.comColor = getIntent().getExtras().getStringArray("colorlist")[position];
	    	}
	    	else{
	    		fragdata.comColor = null;
	    	}
	    	Bundle args = new Bundle();
	    	args.putParcelable("fragdata", fragdata);
	    	args.putString("urchinTag", "/m18_app/android/hk/push");
	    	args.putBoolean("fromPush", true);
	    	myFrag.setArguments(args);
			
			return myFrag;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			try{
				super.destroyItem(container, position, object);
			}
			catch (IllegalStateException ex){
				ex.printStackTrace();
			}
		}
	}
}
