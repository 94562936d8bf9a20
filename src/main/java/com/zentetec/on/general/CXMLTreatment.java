/*
 * Converts quote, search, news, video and portfolio data from XML into lists and maps of strings
 * under fixed keys such as stockCode, stockPrice or newsTitle. The JSON branch of
 * readHSIndexBaseInfo1 and the raw-text replies of the portfolio save and delete calls are the
 * exceptions. Each reader opens its own source, either an HTTP stream from a URL it builds or that
 * the caller left in _url, or a cached file in the app's private storage through context, and
 * walks it with an XmlPullParser. Element names are pushed onto the shared _tags stack, and each
 * TEXT event is routed by the name on top through _myput, which drops blank text. Failures while
 * opening are swallowed: most methods then set globalPub's success flag to false and return an
 * empty list or null, while parse errors thrown later by next() reach the caller. The instance
 * holds state, so _url, _key1, _key2, m_StockType and context must be set before the methods that
 * read them.
 */
package com.zentetec.on.general;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zentetec.ad.JSONfunctions;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.TimeFormatUtils;
import com.zentetec.on.utils.general.cBasicUqil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import m18pool.m18Pool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CXMLTreatment {
	
	/**
	 * Address of the current request. searchStock, the stock-info readers, the fixed-list readers
	 * and the portfolio calls overwrite it before they fetch. readRelativeNewsList, readNewsList1,
	 * readIndexValue1 and the other methods that start by testing _url.trim() read whatever the
	 * caller stored, so it must be assigned before them. readHSIndexBaseInfo1 also compares it
	 * with two fixed addresses to choose between its JSON and XML paths.
	 */
	public String _url;
	/**
	 * Search text for searchStock, and stock code for readStockInfoList, readStockBaseInfoDetail
	 * and the two m18Pool URL builders; set it through setKey1 before any of those calls.
	 */
	public String _key1;
	/**
	 * Sent as the searchtype query parameter by searchStock; no other method here reads it.
	 */
	public String _key2;
	public String _key3;
	/**
	 * Passed with _key1 to m18Pool.GetGrepTypeUrl by readStockBaseInfoSimple, which picks the
	 * quote URL from the pair; set it through setType first.
	 */
	public int m_StockType;
	
	/**
	 * Every parser loop pushes element names here and uses peek() to decide which field a TEXT
	 * event fills. Nothing in the class pops. In loops that also push on END_TAG, the top is the
	 * last tag seen, open or closed. In loops that push only on START_TAG, text after a closing
	 * tag is still credited to the last opened element. The stack is shared by every method on
	 * this instance.
	 */
	Stack<String> _tags = new Stack<String>();
	/**
	 * The list readers each declare a local _index that hides this field, so the numbering they
	 * produce never changes it.
	 */
	public int _index = 0;
	/**
	 * Needed by each readLocal* method for openFileInput, by searchStock for the preference
	 * helper, and by showToast. In the readLocal* methods a null context is caught like any other
	 * open failure and gives the empty or null result.
	 */
	public Context context=null;
	/**
	 * Optional. When it is set, most open failures call setSuccessStatus(false) on it.
	 * readHotStockList1, readVideoList1, readUpDownStatusList1 and the XML branch of
	 * readHSIndexBaseInfo1 return without touching it.
	 */
	public globalApp globalPub = null;
	
	/**
	 * Filled only by setCategory from the delayed retry in readHSIndexBaseInfo1. Once it is
	 * non-null it replaces the array fetched on every later call.
	 */
	private JSONArray category = null;
	
	public void setType(int type)
	{
		this.m_StockType = type;
	}
	
	public void setKey1(String key1)
	{
		this._key1 = key1;
	}
	public void setKey2(String key2)
	{
		this._key2 = key2;		
	}
	public void setKey3(String key3)
	{
		this._key3 = key3;
	}
	
	// **** === start === share part ====	
	public ArrayList<HashMap<String, Object>> searchStock() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Result list. It stays empty when the request cannot be opened, so a caller can tell a
		// failure from zero hits only through globalPub's status.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		// appendQueryParameter percent-encodes _key1 and _key2, so search text with spaces or
		// non-ASCII characters reaches the server intact; the finished string is also left in
		// _url.
		_url = Uri.parse("http://203.0.113.199/cgi-bin/securityQuoteBox/securityQuoteSearch.cgi").buildUpon()
				.appendQueryParameter("searchtype", _key2)
				.appendQueryParameter("encode", "utf8")
				.appendQueryParameter("search", _key1)
				.build().toString();
		
		Log.d("search url",_url);
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			// URL construction, opening and parser setup share one try, so a malformed _url, a
			// network error or a factory failure all end in the same catch and return the empty
			// list instead of throwing.
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes getName() return the local name without any prefix, which
			// is what the tag comparisons below expect.
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		boolean _isOk = true;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			// START_DOCUMENT needs no work, and END_DOCUMENT never gets here because it ends the
			// loop.
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				// A new map is opened at each STOCK start, and until the next STOCK opens, every
				// field below is written into it.
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("STOCK"))
				{
					_infoItem = new HashMap<String, Object>();
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				// Closing names are pushed too, so the whitespace text that follows an element is
				// matched against the closed name, not the parent, and the field checks below
				// never match it.
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("STOCK"))
				{
					if (_isOk)
					{
						// The map is added when its STOCK element closes, so the list follows
						// document order, one entry per STOCK element.
						_listData.add(_infoItem);
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				// The text belongs to whichever element name was pushed last.
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("code")){
					// A bare newline between elements is skipped here; other whitespace-only text
					// is still dropped by _myput, so neither replaces a value already stored.
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chiName"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				
				// The preference helper reads through a static context, so it is pointed at this
				// instance's context before each lookup.
				cBasicSharePerferenceHelper.m_Context = context;
				// With TsCnSetting equal to "1", schiName text also fills stockChName. Since
				// chiName was already stored above, whichever element comes later in the document
				// wins: chiName "A" followed by schiName "B" leaves "B". With any other stored
				// value, chiName is simply written again. With no value stored, only the chiName
				// branch above runs.
				if(cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting")!=null){
					if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting").equalsIgnoreCase("1"))
					{
						// 簡
						if (tag.equalsIgnoreCase("schiName"))
						{	
							if (!value.equals("\n"))
							{
								_myput(_infoItem, "stockChName", value);
							}
						}
					}
					else
					{
						if (tag.equalsIgnoreCase("chiName"))
						{			
							if (!value.equals("\n"))
							{
								_myput(_infoItem, "stockChName", value);
							}
						}
					}					
				}		
				
				// location and relatedStock are copied under their own names; each stock map holds
				// only the keys whose elements had non-blank text.
				if (tag.equalsIgnoreCase("location"))
				{
					if (!value.equals("\n"))
					{					
						_myput(_infoItem, "location", value);
					}
				}
				if (tag.equalsIgnoreCase("relatedStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedStock", value);
					}
				}
			}		
			
			// next() advances to the next event. An XmlPullParserException or IOException raised
			// here, after setup, is not caught and propagates to the caller.
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;	
	}
	
	/**
	 * Reads one cached search file chosen by _type and tags every stock it returns with that type
	 * under "ksection", so lists from different markets can be merged and still told apart.
	 */
	public ArrayList<HashMap<String, Object>> readLocalSearchStockWithType(int _type) throws XmlPullParserException, IOException, URISyntaxException 
	{
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		String _fileUrl = "";
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			// Codes 1998, 1999 and 2004 select stock_search.xml, stock_search_sh.xml and
			// stock_search_sz.xml; for any other code the file name stays empty.
			if(_type == 1998)
				_fileUrl = "stock_search.xml";
			else if(_type == 1999)
				_fileUrl = "stock_search_sh.xml";
			else if(_type == 2004)
				_fileUrl = "stock_search_sz.xml";
			Log.i("print out ","print data out :"+_fileUrl);
			// Files come from the app's private storage through context. A missing file falls into
			// the catch below, which marks globalPub as failed and returns the empty list.
			stream = context.openFileInput(_fileUrl);
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				// Tag matching is case-insensitive, so both "stock" and "STOCK" open a new entry.
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_infoItem = new HashMap<String, Object>();
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					// ksection is set from _type just before the checks below, so for 1998, 1999
					// and 2004 each closed stock is added exactly once, and for any other code
					// none is.
					_infoItem.put("ksection", ""+_type);
					Log.i("section", "show stock item :"+_infoItem);
					if(_type==1998&&_infoItem.get("ksection").toString().equalsIgnoreCase("1998"))
					{
						_listData.add(_infoItem);
					}
					if(_type==1999&&_infoItem.get("ksection").toString().equalsIgnoreCase("1999"))
					{
						_listData.add(_infoItem);
					}else if(_type==2004&&_infoItem.get("ksection").toString().equalsIgnoreCase("2004"))
					{
						_listData.add(_infoItem);
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("code")){
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chiName"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				// Unlike searchStock, this reader also copies the cached quote fields and the lock
				// flag, so a list can be shown before any network request.
				if (tag.equalsIgnoreCase("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equalsIgnoreCase("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equalsIgnoreCase("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equalsIgnoreCase("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
				// The element name and the stored key are the same m18Pool.kLocation string.
				if (tag.equalsIgnoreCase(m18Pool.kLocation))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, m18Pool.kLocation, value);
					}
				}
				// usCode and uaCode are copied under their own names when present; stocks without
				// them simply lack those keys.
				if (tag.equalsIgnoreCase("usCode"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "usCode", value);
					}
				}
				if (tag.equalsIgnoreCase("uaCode"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "uaCode", value);
					}
				}
				if (tag.equalsIgnoreCase("lock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "lock", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	public ArrayList<HashMap<String, Object>> readLocalSearchStock() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Same parse as readLocalSearchStockWithType, but fixed to stock_search.xml and without
		// ksection, location, usCode or uaCode.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			// The file is opened from private storage; if it is absent the result is an empty list
			// and globalPub is marked failed.
			stream = context.openFileInput("stock_search.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		boolean _isOk = true;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_infoItem = new HashMap<String, Object>();
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					if (_isOk)
					{
						// Each stock map is added when its closing tag is reached; the entries
						// come back in file order.
						_listData.add(_infoItem);
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("code")){
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chiName"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equalsIgnoreCase("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equalsIgnoreCase("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equalsIgnoreCase("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equalsIgnoreCase("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
				if (tag.equalsIgnoreCase("lock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "lock", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	public ArrayList<HashMap<String, Object>> readLocalWidgetStock() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Reads the same stock_search.xml as readLocalSearchStock, but keeps only code and
		// chiName, which gives a smaller list for the widget.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();		
		
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("stock_search.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		boolean _isOk = true;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_infoItem = new HashMap<String, Object>();
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					if (_isOk)
					{
						_listData.add(_infoItem);
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				// Only stockCode and stockChName are filled; price and time elements in the file
				// are passed over.
				if (tag.equalsIgnoreCase("code")){
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chiName"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	/**
	 * Scans the whole search file only for updatetime. Returns null rather than an empty map when
	 * the file cannot be opened.
	 */
	public HashMap<String, Object> readLocalSearchStockBaseInfo() throws XmlPullParserException, IOException, URISyntaxException 
	{
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("stock_search.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		eventType = _xpp.getEventType();
		// One map serves the whole document, so a later updatetime replaces an earlier one: a
		// file-level time followed by per-stock times ends with the last stock's value.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("updatetime")){
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	/**
	 * Reads the cached favorites list from stock_favorite.xml, including holding data that the
	 * search readers do not carry.
	 */
	public ArrayList<HashMap<String, Object>> readLocalFavoriteStock() throws XmlPullParserException, IOException, URISyntaxException 
	{
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("stock_favorite.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		boolean _isOk = true;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_infoItem = new HashMap<String, Object>();
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					if (_isOk)
					{
						_listData.add(_infoItem);
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("code")){
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chiName"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equalsIgnoreCase("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equalsIgnoreCase("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equalsIgnoreCase("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				// stockHeldAmount and stockAverageInPrice are copied as text; no arithmetic is
				// done on them here.
				if (tag.equalsIgnoreCase("stockHeldAmount"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockHeldAmount", value);
					}
				}
				if (tag.equalsIgnoreCase("stockAverageInPrice"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockAverageInPrice", value);
					}
				}
				if (tag.equalsIgnoreCase("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	/**
	 * Same fields as readLocalFavoriteStock, read from the separate stock_favorite_widget.xml
	 * file.
	 */
	public ArrayList<HashMap<String, Object>> readLocalFavoriteStockForWidget() throws XmlPullParserException, IOException, URISyntaxException 
	{
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			// The widget keeps its own favorites file, so this list can differ from the one
			// returned by readLocalFavoriteStock.
			stream = context.openFileInput("stock_favorite_widget.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		boolean _isOk = true;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_infoItem = new HashMap<String, Object>();
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					if (_isOk)
					{
						_listData.add(_infoItem);
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("code")){
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chiName"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equalsIgnoreCase("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equalsIgnoreCase("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equalsIgnoreCase("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equalsIgnoreCase("stockHeldAmount"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockHeldAmount", value);
					}
				}
				if (tag.equalsIgnoreCase("stockAverageInPrice"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockAverageInPrice", value);
					}
				}
				if (tag.equalsIgnoreCase("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	/**
	 * Returns the last non-blank updatetime in stock_favorite.xml, or null if the file cannot be
	 * opened.
	 */
	public HashMap<String, Object> readLocalFavoriteStockBaseInfo() throws XmlPullParserException, IOException, URISyntaxException 
	{
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("stock_favorite.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	/**
	 * Reads userName, userPassword and userPID from userSettings.xml into one map; returns null if
	 * the file cannot be opened.
	 */
	public HashMap<String, Object> readLocalUserInfo() throws XmlPullParserException, IOException, URISyntaxException 
	{
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("userSettings.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				// Only START_TAG pushes here, so whitespace after </userName> is still credited to
				// userName; it is dropped by the newline check or by _myput, so the stored value
				// stays the element's own text.
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("userName"))
				{
					if (!value.equals("\n"))
					{					
						_myput(_infoItem, "userName", value);
					}
				}	
				if (tag.equalsIgnoreCase("userPassword"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "userPassword", value);
					}
				}				
				if (tag.equalsIgnoreCase("userPID"))
				{			
					if (!value.equals("\n"))
					{			
						_myput(_infoItem, "userPID", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	////********  === end === share part ====
	
	////********  === start === simple info part ====
	public HashMap<String, Object> readStockBaseInfoSimple() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// The URL comes from m18Pool.GetGrepTypeUrl with m_StockType and _key1, so setType and
		// setKey1 must be called before this method.
		_url = m18Pool.GetGrepTypeUrl(m_StockType,_key1);
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			// Any failure before parsing returns null, not an empty map, so callers must check for
			// null before reading keys.
			return null;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				// END_TAG is not pushed in this loop, so text between elements is credited to the
				// element that opened last.
				_tags.push(_xpp.getName());
			}
			
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();			
				
				// Tag names are compared with case-sensitive equals here, unlike the
				// equalsIgnoreCase checks in the local readers, so "Chinese" would not match.
				if (tag.equals("chinese"))
				{
					if (!value.equals("\n"))
					{					
						_myput(_infoItem, "stockChName", value);
					}
				}
				// sChinese fills "stocksChName", a key separate from stockChName, so both name
				// forms are kept side by side.
				if (tag.equals("sChinese"))
				{	
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stocksChName", value);
					}
				}
				
				if (tag.equals("english"))
				{			
					if (!value.equals("\n"))
					{			
						_myput(_infoItem, "stockEnName", value);
					}
				}
				
				if (tag.equals("price"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("stockPrice", value);
					}
				}
				if (tag.equals("change"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("stockPriceChange", value);
					}
				}
				if (tag.equals("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				// The feed's date element is stored under "updatetime", the same key the cached
				// readers use, so display code can read either source the same way.
				if (tag.equals("date"))
				{
					if (!value.equals("\n"))
					{	
						_myput(_infoItem, "updatetime", value);
					}
				}
				if (tag.equals("relatedStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedStock", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	public ArrayList<HashMap<String, Object>> readStockInfoListWithSectionCode(int _sectionCode) throws XmlPullParserException, IOException, URISyntaxException 
	{
		// The URL comes from m18Pool.GetListSearchRecordUrl with the section code and _key1; the
		// code is also stamped on each stock below.
		_url = m18Pool.GetListSearchRecordUrl(_sectionCode,_key1);
		Log.i("stockInfo", "xml data :c  "+_url);
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		// This first map is replaced as soon as the first stock element opens.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		int _index = 0;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_infoItem = new HashMap<String, Object>();
				
					// Each stock gets type "item" and a zero-based index in document order: the
					// first stock is "0", the third "2".
					_infoItem.put("type", "item");
					_infoItem.put("index", String.valueOf(_index));
					_index++;
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					// ksection is the section code passed in, as a string; for example, a code of
					// 2004 gives "2004".
					_infoItem.put("ksection", ""+_sectionCode);
					_listData.add(_infoItem);
				}
				
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("symbol"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equals("chinese"))
				{
					if (!value.equals("\n"))
					{					
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equals("english"))
				{			
					if (!value.equals("\n"))
					{			
						_myput(_infoItem, "stockEnName", value);
					}
				}
				if (tag.equals("price"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("stockPrice", value);
					}
				}
				if (tag.equals("change"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("stockPriceChange", value);
					}
				}
				if (tag.equals("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equals("date"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
				// relatedStock, relatedSZStock, usCode and uaCode are matched without case, unlike
				// the fields above.
				if (tag.equalsIgnoreCase("relatedStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedStock", value);
					}
				}
				if (tag.equalsIgnoreCase("relatedSZStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedSZStock", value);
					}
				}
				if (tag.equalsIgnoreCase("usCode"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "usCode", value);
					}
				}
				if (tag.equalsIgnoreCase("uaCode"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "uaCode", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	public ArrayList<HashMap<String, Object>> readStockInfoList() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// _key1 is appended without encoding, unlike the query that searchStock builds, so the
		// code must already be safe to place in a URL.
		_url = "http://quotes.example/securityQuote/genStockXMLHK.php?stockcode="+_key1;
		
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		// Replaced when the first stock opens; entries are numbered from "0" in document order, as
		// in readStockInfoListWithSectionCode, but carry no ksection.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		int _index = 0;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_infoItem = new HashMap<String, Object>();
				
					_infoItem.put("type", "item");
					_infoItem.put("index", String.valueOf(_index));
					_index++;
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equalsIgnoreCase("stock"))
				{
					_listData.add(_infoItem);
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("symbol"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equals("chinese"))
				{
					if (!value.equals("\n"))
					{					
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equals("english"))
				{			
					if (!value.equals("\n"))
					{			
						_myput(_infoItem, "stockEnName", value);
					}
				}
				if (tag.equals("price"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("stockPrice", value);
					}
				}
				if (tag.equals("change"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("stockPriceChange", value);
					}
				}
				if (tag.equals("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equals("date"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
				// usCode and uaCode are compared case-sensitively in this reader.
				if (tag.equals("usCode"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "usCode", value);
					}
				}
				if (tag.equals("uaCode"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "uaCode", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	////********  === end === simple info part ===

	
	////********  === start === detail info part ====
	public HashMap<String, Object> readStockBaseInfoDetailSZ(String _code) throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Builds one detail map for a single stock from the feed for the given code. The SH, HK
		// and code-based methods below use the same tag loop against other addresses.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		_url = "http://quotes.example/securityQuote/genStockXMLSZ.php?stockcode="+_code;
		Log.i("test", "log data :"+_url);
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			// null here means the request failed; a feed that parses but has no known tags gives
			// an empty map instead.
			return null;
		}
		
		// 11 = inside <ma>, 12 = inside <rsi>
		int _valueType=0;
		
		eventType = _xpp.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				// The mode is set when <ma> or <rsi> opens and is never reset, so d10 and d20 go
				// to the keys of whichever group opened last. For <ma> holding d10, d20 and d50,
				// followed by <rsi> holding d10, d14 and d20, the map gets mad10, mad20 and mad50,
				// then rsid10, rsid14 and rsid20.
				_tags.push(_xpp.getName());
				String tag = _tags.peek();
				if (tag.equalsIgnoreCase("ma"))
					_valueType = 11;
				if (tag.equalsIgnoreCase("rsi"))
					_valueType = 12;
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("symbol"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chinese"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equals("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equals("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equals("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equals("high"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceHigh", value);
					}
				}
				if (tag.equals("low"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceLow", value);
					}
				}
				// A bare newline credited to <open> sets "-" only if no opening price was stored
				// yet. Trace for <open></open> followed by a newline: the start tag pushes open,
				// the end tag is not pushed, the newline is credited to open, and stockPriceOpen
				// becomes "-". If the element held text, that value stays.
				if (tag.equals("open"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceOpen", value);
					}
					else
					{
						if(_infoItem.get("stockPriceOpen")==null)
							_myput(_infoItem, "stockPriceOpen", "-");
					}
				}
				if (tag.equals("pexit"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceEx", value);
					}
				}
				if (tag.equals("year_high"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WHigh", value);
					}
				}
				if (tag.equals("year_low"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WLow", value);
					}
				}
				if (tag.equals("volume"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockVolume", value);
					}
				}
				if (tag.equals("turnover"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockTurnover", value);
					}
				}
				if (tag.equals("pe"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPE", value);
					}
				}
				if (tag.equals("dps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "dps", value);
					}
				}
				if (tag.equals("eps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "eps", value);
					}
				}				
				if (tag.equals("lot"))
				{
					if (!value.equals("\n"))
					{
						// The lot element is stored as stockNumberPerHand.
						_myput(_infoItem, "stockNumberPerHand", value);
					}
				}
				
				if (tag.equals("d10"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad10", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid10", value);
					}
				}
				// d14 always goes to the rsi key and d50 always to the ma key, whatever the
				// current mode.
				if (tag.equals("d14"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "rsid14", value);
					}
				}
				if (tag.equals("d20"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad20", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid20", value);
					}
				}
				if (tag.equals("d50"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "mad50", value);
					}
				}
				// In the detail maps the feed date goes under infoLastUpdate, not the updatetime
				// key used by the list readers.
				if (tag.equals("date"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "infoLastUpdate", value);
					}
				}
				if (tag.equalsIgnoreCase("sspn"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "sspn", value);
					}
				}
				if (tag.equalsIgnoreCase("relatedStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedStock", value);					
					}
				}
				
				if (tag.equals("pexit"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceEx", value);
					}
				}
				// currency is matched case-sensitively here and stored as currCode.
				if (tag.equals("currency"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "currCode", value);
					}
				}
				
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	public HashMap<String, Object> readStockBaseInfoDetailSH(String _code) throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Same parse as readStockBaseInfoDetailSZ, pointed at a different feed; the code is
		// appended without encoding.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		_url = "http://quotes.example/securityQuote/genStockXMLSH.php?stockcode="+_code;
		Log.i("test", "log data :"+_url);
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		// 11 = inside <ma>, 12 = inside <rsi>
		int _valueType=0;
		
		eventType = _xpp.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				String tag = _tags.peek();
				// As in the SZ reader, <ma> and <rsi> set the mode that sends d10 and d20 to the
				// mad or rsid keys.
				if (tag.equalsIgnoreCase("ma"))
					_valueType = 11;
				if (tag.equalsIgnoreCase("rsi"))
					_valueType = 12;
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("symbol"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chinese"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equals("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equals("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equals("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equals("high"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceHigh", value);
					}
				}
				if (tag.equals("low"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceLow", value);
					}
				}
				// The "-" fallback for an empty open element works as in the SZ reader.
				if (tag.equals("open"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceOpen", value);
					}
					else
					{
						if(_infoItem.get("stockPriceOpen")==null)
							_myput(_infoItem, "stockPriceOpen", "-");
					}
				}
				if (tag.equals("pexit"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceEx", value);
					}
				}
				if (tag.equals("year_high"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WHigh", value);
					}
				}
				if (tag.equals("year_low"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WLow", value);
					}
				}
				if (tag.equals("volume"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockVolume", value);
					}
				}
				if (tag.equals("turnover"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockTurnover", value);
					}
				}
				if (tag.equals("pe"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPE", value);
					}
				}
				if (tag.equals("dps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "dps", value);
					}
				}
				if (tag.equals("eps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "eps", value);
					}
				}				
				if (tag.equals("lot"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockNumberPerHand", value);
					}
				}
				
				if (tag.equals("d10"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad10", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid10", value);
					}
				}
				if (tag.equals("d14"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "rsid14", value);
					}
				}
				if (tag.equals("d20"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad20", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid20", value);
					}
				}
				if (tag.equals("d50"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "mad50", value);
					}
				}
				if (tag.equals("date"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "infoLastUpdate", value);
					}
				}
				if (tag.equalsIgnoreCase("sspn"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "sspn", value);
					}
				}
				if (tag.equalsIgnoreCase("relatedStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedStock", value);					
					}
				}
				
				if (tag.equals("pexit"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceEx", value);
					}
				}
				if (tag.equals("currency"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "currCode", value);
					}
				}
				
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	public HashMap<String, Object> readStockBaseInfoDetail() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Detail reader for the code in _key1; compared with the SZ and SH readers, it also keeps
		// relatedSZStock and matches currency without case.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		_url = "http://quotes.example/securityQuote/genStockXMLHK.php?stockcode="+_key1;
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		// 11 = inside <ma>, 12 = inside <rsi>
		int _valueType=0;
		
		eventType = _xpp.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				String tag = _tags.peek();
				if (tag.equalsIgnoreCase("ma"))
					_valueType = 11;
				if (tag.equalsIgnoreCase("rsi"))
					_valueType = 12;
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("symbol"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chinese"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equals("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equals("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equals("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equals("high"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceHigh", value);
					}
				}
				if (tag.equals("low"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceLow", value);
					}
				}
				// Same "-" fallback for an empty <open> as in the SZ reader.
				if (tag.equals("open"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceOpen", value);
					}
					else
					{
						if(_infoItem.get("stockPriceOpen")==null)
							_myput(_infoItem, "stockPriceOpen", "-");
					}
				}
				if (tag.equals("pexit"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceEx", value);
					}
				}
				if (tag.equals("year_high"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WHigh", value);
					}
				}
				if (tag.equals("year_low"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WLow", value);
					}
				}
				if (tag.equals("volume"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockVolume", value);
					}
				}
				if (tag.equals("turnover"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockTurnover", value);
					}
				}
				if (tag.equals("pe"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPE", value);
					}
				}
				if (tag.equals("dps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "dps", value);
					}
				}
				if (tag.equals("eps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "eps", value);
					}
				}				
				if (tag.equals("lot"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockNumberPerHand", value);
					}
				}
				
				if (tag.equals("d10"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad10", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid10", value);
					}
				}
				if (tag.equals("d14"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "rsid14", value);
					}
				}
				if (tag.equals("d20"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad20", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid20", value);
					}
				}
				if (tag.equals("d50"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "mad50", value);
					}
				}
				if (tag.equals("date"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "infoLastUpdate", value);
					}
				}
				if (tag.equalsIgnoreCase("sspn"))
				{
					if (!value.equals("\n"))
					{				
						_myput(_infoItem, "sspn", value);
					}
				}
				if (tag.equalsIgnoreCase("relatedStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedStock", value);					
					}
				}
				// relatedSZStock is read only by this detail reader and by
				// readStockInfoListWithSectionCode.
				if (tag.equalsIgnoreCase("relatedSZStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedSZStock", value);					
					}
				}
				
				if (tag.equalsIgnoreCase("currency"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "currCode", value);
					}
				}
				
			}		
				
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	public HashMap<String, Object> readStockBaseInfoDetailCode(String _obj) throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Same as readStockBaseInfoDetail, but the code comes from the argument instead of _key1,
		// and neither currency nor relatedSZStock is read.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		_url = "http://quotes.example/securityQuote/genStockXMLHK.php?stockcode="+_obj;
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		// 11 = inside <ma>, 12 = inside <rsi>
		int _valueType=0;
		
		eventType = _xpp.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				// Mode switching for d10 and d20 matches the other detail readers.
				String tag = _tags.peek();
				if (tag.equalsIgnoreCase("ma"))
					_valueType = 11;
				if (tag.equalsIgnoreCase("rsi"))
					_valueType = 12;
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("symbol"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockCode", value);
					}
				}
				if (tag.equalsIgnoreCase("chinese"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockChName", value);
					}
				}
				if (tag.equals("price"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPrice", value);
					}
				}
				if (tag.equals("change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceChange", value);
					}
				}
				if (tag.equals("pct_change"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPCTPriceChange", value);
					}
				}
				if (tag.equals("high"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceHigh", value);
					}
				}
				if (tag.equals("low"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceLow", value);
					}
				}
				if (tag.equals("open"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceOpen", value);
					}
					else
					{
						if(_infoItem.get("stockPriceOpen")==null)
							_myput(_infoItem, "stockPriceOpen", "-");
					}
				}
				if (tag.equals("pexit"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPriceEx", value);
					}
				}
				if (tag.equals("year_high"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WHigh", value);
					}
				}
				if (tag.equals("year_low"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockPrice52WLow", value);
					}
				}
				if (tag.equals("volume"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockVolume", value);
					}
				}
				if (tag.equals("turnover"))
				{
					if (!value.equals("\n")) 
					{
						_myput(_infoItem, "stockTurnover", value);
					}
				}
				if (tag.equals("pe"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockPE", value);
					}
				}
				if (tag.equals("dps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "dps", value);
					}
				}
				if (tag.equals("eps"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "eps", value);
					}
				}				
				if (tag.equals("lot"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockNumberPerHand", value);
					}
				}
				
				if (tag.equals("d10"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad10", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid10", value);
					}
				}
				if (tag.equals("d14"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "rsid14", value);
					}
				}
				if (tag.equals("d20"))
				{
					if (!value.equals("\n"))
					{
						if (_valueType==11)
							_myput(_infoItem, "mad20", value);
						else if (_valueType==12)
							_myput(_infoItem, "rsid20", value);
					}
				}
				if (tag.equals("d50"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "mad50", value);
					}
				}
				if (tag.equals("date"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "infoLastUpdate", value);
					}
				}
				if (tag.equalsIgnoreCase("sspn"))
				{
					if (!value.equals("\n"))
					{				
						_myput(_infoItem, "sspn", value);
					}
				}
				if (tag.equalsIgnoreCase("relatedStock"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "relatedStock", value);					
					}
				}
				
			}		
				
			eventType = _xpp.next();
		}	
		stream.close();		
		return _infoItem;
	}
	////********  === end === detail info part ===

	////********  === start === stock content info part ====
	public HashMap<String, Object> readLocalStockNewsMainListBaseInfo()
			throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Reads only the updatetime of the cached funList1.xml; the last non-blank value wins, and
		// null is returned if the file cannot be opened.
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("funList1.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		eventType = _xpp.getEventType();		
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("updatetime"))
				{
					if (!value.equals("\n"))
					{
						// put is called directly, with no blank check from _myput; the
						// bare-newline test above is the only filter.
						_infoItem.put("updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	public ArrayList<HashMap<String, Object>> readStockNewsMainList() throws XmlPullParserException, IOException, URISyntaxException 
	{	
		// Downloads the first function list and returns one map per funItem, numbered from "0",
		// with id, title and titleDesc.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		_url = "http://203.0.113.198/ipad/ads/android/m18/funList1.xml";
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		int _index = 0;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				// funItem is compared case-sensitively, so other spellings open no entry.
				if (_tags.peek().equals("funItem"))
				{
					_infoItem = new HashMap<String, Object>();
					
					_infoItem.put("type", "item");
					_infoItem.put("index", String.valueOf(_index));
					_index++;
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equals("funItem"))
				{
					// Each funItem map is added when its closing tag is seen, in document order.
					_listData.add(_infoItem);
				}
				
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("id"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "id", value);
					}
				}
				if (tag.equals("title"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "title", value);
					}
				}
				if (tag.equals("titleDesc"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "titleDesc", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		
		return _listData;
	}
	
	public ArrayList<HashMap<String, Object>> readStockNewsMainListLocal() throws XmlPullParserException, IOException, URISyntaxException 
	{	
		// Cached version of the first function list; it also keeps url and updatetime, which the
		// online reader does not copy.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("funList1.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		int _index = 0;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equals("funItem"))
				{
					_infoItem = new HashMap<String, Object>();
					
					_infoItem.put("type", "item");
					_infoItem.put("index", String.valueOf(_index));
					_index++;
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equals("funItem"))
				{
					_listData.add(_infoItem);
				}
				
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("id"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "id", value);
					}
				}
				if (tag.equals("title"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "title", value);
					}
				}
				if (tag.equals("titleDesc"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "titleDesc", value);
					}
				}
				if (tag.equals("url"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "url", value);
					}
				}
				if (tag.equals("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		
		return _listData;
	}
	
	/**
	 * Same as readLocalStockNewsMainListBaseInfo, for the cached funList2.xml.
	 */
	public HashMap<String, Object> readLocalStockTopMainListBaseInfo()
			throws XmlPullParserException, IOException, URISyntaxException 
	{
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			stream = context.openFileInput("funList2.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return null;
		}
		
		eventType = _xpp.getEventType();
	
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _infoItem;
	}
	
	public ArrayList<HashMap<String, Object>> readStockTopMainList() throws XmlPullParserException, IOException, URISyntaxException 
	{	
		// Downloads the second function list and keeps only id and title for each funItem.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		_url = "http://203.0.113.198/ipad/ads/android/m18/funList2.xml";
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		int _index = 0;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equals("funItem"))
				{
					_infoItem = new HashMap<String, Object>();
					
					_infoItem.put("type", "item");
					_infoItem.put("index", String.valueOf(_index));
					_index++;
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equals("funItem"))
				{
					_listData.add(_infoItem);
				}
				
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("id"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "id", value);
					}
				}
				if (tag.equals("title"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "title", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		
		return _listData;
	}
	
	public ArrayList<HashMap<String, Object>> readStockTopMainListLocal() throws XmlPullParserException, IOException, URISyntaxException 
	{	
		// Cached version of the second function list, with id, title, url and updatetime; the
		// values are stored by direct put.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{

			stream = context.openFileInput("funList2.xml");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			_xpp.setInput(stream, "UTF-8");				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = new HashMap<String, Object>();
		int _index = 0;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equals("funItem"))
				{
					_infoItem = new HashMap<String, Object>();
					
					_infoItem.put("type", "item");
					_infoItem.put("index", String.valueOf(_index));
					_index++;
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				if (_tags.peek().equals("funItem"))
				{
					_listData.add(_infoItem);
				}
				
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equals("id"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("id", value);
					}
				}
				if (tag.equals("title"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("title", value);
					}
				}
				if (tag.equals("url"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("url", value);
					}
				}
				if (tag.equals("updatetime"))
				{
					if (!value.equals("\n"))
					{
						_infoItem.put("updatetime", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		
		return _listData;
	}
	
	public ArrayList<HashMap<String, Object>> readRelativeNewsList() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Returns at most ten news entries from the feed at _url, and only entries whose title
		// decoded to non-blank text; an empty _url gives an empty list without any request.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType=0;
			
			try
			{
				URL myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");		
			}
			catch (Exception e)
			{
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _listData;
			}

			eventType = _xpp.getEventType();
			boolean _isOk = true;
			HashMap<String, Object> _infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
					if (_tags.peek().equalsIgnoreCase("NEWS"))
					{
						_infoItem = new HashMap<String, Object>();
						_infoItem.put("type", "item");						
						
						// An entry becomes eligible only after a non-blank TITLE is decoded, so a
						// NEWS element without a usable title is parsed but never added.
						_isOk= false;
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					_tags.push(_xpp.getName());
					String tag = _tags.peek();
					if (_isOk && tag.equalsIgnoreCase("NEWS"))
					{
						_listData.add(_infoItem);
						// The loop stops at the tenth entry; the rest of the feed is not read, and
						// the stream is closed right after.
						if(_listData.size()>=10)
							break;
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					if (tag.equalsIgnoreCase("DATE"))
					{
						if (!value.equals("\n") && !value.equalsIgnoreCase("") )
						{						
							// The raw DATE is kept as newsTimeOriginal. newsTime is formatted by
							// its length: 12 or more characters go through _strDateTime, 8 to 11
							// through _strDate, and shorter values are kept as they are.
							_myput(_infoItem, "newsTimeOriginal", value);
							if(value.length()>=12)
								_myput(_infoItem, "newsTime", globalCommonFunction._strDateTime(value));
							else if(value.length()>=8)
								_myput(_infoItem, "newsTime", globalCommonFunction._strDate(value));
							else
								_myput(_infoItem, "newsTime", value);
							
						}
					}					
					if (tag.equalsIgnoreCase("TITLE"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{
							// Titles may carry &#x…; character references, which _utf16Cover turns
							// into characters before the emptiness check.
							String _str = _utf16Cover(value);
							if (!_str.trim().equalsIgnoreCase(""))
							{
								_myput(_infoItem, "newsTitle", _str);
								_isOk = true;
							}
						}
					}
					if (tag.equalsIgnoreCase("SECTION"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "section", value);
						}
					}
					if (tag.equalsIgnoreCase("SUBSECTION"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "subsection", value);
						}
					}
					if (tag.equalsIgnoreCase("ARTICLEID"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "articleid", value);
						}
					}					
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _listData;
			
		}
		
		return _listData;
	}
	
	public HashMap<String, Object> readRelativeNewsContent1WithPhoto() throws XmlPullParserException, IOException, URISyntaxException 
	{
		
		// Returns null both for an empty _url and for a failed request; otherwise the returned map
		// holds title, date, paragraph text and every photo and caption.
		if (!_url.trim().equalsIgnoreCase(""))
		{
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;
			
			try
			{
				URL myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");						
			}
			catch (Exception e)
			{	
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return null;
			}
			
			eventType = _xpp.getEventType();
			HashMap<String, Object> _titleInfoItem = new HashMap<String, Object>();
			HashMap<String, Object> _photoInfoItem = new HashMap<String, Object>();
			HashMap _contentInfoItem = new HashMap();
			
			// _bArticle is true only between <ARTICLE> and the first <PHOTO> or <PARAGRAPH>, so
			// the article header fields are read only in that span. _photoIndex and _contentIndex
			// count opened photos and paragraphs.
			boolean _bArticle = false;
			int _photoIndex = 0;
			int _contentIndex = 0;
			int _PIdx = 0;
			int _CaptionIdx = 0;
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());
					String tag = _tags.peek();
					if (tag.equalsIgnoreCase("ARTICLE"))
					{
						_bArticle = true;
					}
					else if (tag.equalsIgnoreCase("PHOTO"))
					{
						_bArticle = false;
						_photoIndex++;
						
					}
					else if (tag.equalsIgnoreCase("PARAGRAPH"))
					{
						_bArticle = false;
						_contentIndex++;
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					
					if (_bArticle)
					{
						if (tag.equalsIgnoreCase("ARTICLE_ID"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "articleid", value);
							}
						}
						if (tag.equalsIgnoreCase("DATE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "newsDate", value);
								_myput(_contentInfoItem, "newsDate", value);							
							}
						}
						if (tag.equalsIgnoreCase("TITLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "newsTitle", value);						
								_myput(_contentInfoItem, "newsTitle", value);
							}
						}
						if (tag.equalsIgnoreCase("NEXT_ARTICLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "nextNews", value);
								// Because _bArticle is cleared by the first paragraph,
								// _contentIndex is normally 0 here, so the key is usually
								// "nextNews0".
								_myput(_contentInfoItem, "nextNews"+String.valueOf(_contentIndex), value);
							}
						}
						if (tag.equalsIgnoreCase("TOTAL_PHOTOS"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "photoCount", value);
							}
						}
						if (tag.equalsIgnoreCase("TOTAL_PARAGRAPHES"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "contentCount", value);
							}
						}
					}
					
					// The first photo is collected into _photoInfoItem; that map and
					// _titleInfoItem are built but not returned, and only _contentInfoItem leaves
					// the method.
					if (_photoIndex==1)
					{
						if (tag.equalsIgnoreCase("THUMBNAIL"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_photoInfoItem, "thumbnail", value);
							}
						}
						if (tag.equalsIgnoreCase("LARGE_IMAGE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_photoInfoItem, "largeImage", value);
							}
						}
						if (tag.equalsIgnoreCase("CAPTION"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_photoInfoItem, "caption"+String.valueOf(_photoIndex), value);
							}
						}
					}
					// Every non-blank LARGE_IMAGE and CAPTION, in any section, is numbered from
					// zero into the returned map: photo0, photo1, … and caption0, caption1, ….
					if (tag.equalsIgnoreCase("LARGE_IMAGE"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{
							_myput(_contentInfoItem, "photo"+_PIdx, value);
							_PIdx++;
						}
					}
					if (tag.equalsIgnoreCase("CAPTION"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{
							_myput(_contentInfoItem, "caption"+_CaptionIdx, value);
							_CaptionIdx++;
						}
					}
					// The first paragraph sets newsTitle and newsContent. Each later paragraph
					// appends to newsContent, so the first paragraph must supply content before
					// any later one is read.
					if (_contentIndex==1)
					{
						if (tag.equalsIgnoreCase("PARAGRAPH_TITLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsTitle", value);
							}
						}
						if (tag.equalsIgnoreCase("PARAGRAPH_CONTENT"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsContent", value);
							}
						}
					}
					else if (_contentIndex!=0)
					{
						// Join example: first content "A", then a second paragraph with title "T"
						// and content "B" gives "A<br/>T<br/>" and then "A<br/>T<br/><br/>B". _str
						// is read again for each text event, so each append builds on the last
						// one.
						String _str = _contentInfoItem.get("newsContent").toString(); 
						if (tag.equalsIgnoreCase("PARAGRAPH_TITLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsContent", _str+"<br/>"+value+"<br/>");
							}
						}
						if (tag.equalsIgnoreCase("PARAGRAPH_CONTENT"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsContent", _str+"<br/>"+value);
							}
						}
						Log.i("dev without pic", _str+"");
					}
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _contentInfoItem;
		}
		
		return null;
	}
	
	/**
	 * Same article parse as readRelativeNewsContent1WithPhoto, but no photo or caption keys go
	 * into the returned map.
	 */
	public HashMap<String, Object> readRelativeNewsContent1() throws XmlPullParserException, IOException, URISyntaxException 
	{
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;
			
			try
			{
				URL myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");						
			}
			catch (Exception e)
			{	
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return null;
			}
			
			eventType = _xpp.getEventType();
			HashMap<String, Object> _titleInfoItem = new HashMap<String, Object>();
			HashMap<String, Object> _photoInfoItem = new HashMap<String, Object>();
			HashMap _contentInfoItem = new HashMap();
			
			boolean _bArticle = false;
			int _photoIndex = 0;
			int _contentIndex = 0;
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());
					String tag = _tags.peek();
					if (tag.equalsIgnoreCase("ARTICLE"))
					{
						_bArticle = true;
					}
					else if (tag.equalsIgnoreCase("PHOTO"))
					{
						_bArticle = false;
						_photoIndex++;
						
					}
					else if (tag.equalsIgnoreCase("PARAGRAPH"))
					{
						_bArticle = false;
						_contentIndex++;
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					
					if (_bArticle)
					{
						if (tag.equalsIgnoreCase("ARTICLE_ID"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "articleid", value);
							}
						}
						if (tag.equalsIgnoreCase("DATE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "newsDate", value);
								_myput(_contentInfoItem, "newsDate", value);							
							}
						}
						if (tag.equalsIgnoreCase("TITLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "newsTitle", value);						
								_myput(_contentInfoItem, "newsTitle", value);
							}
						}
						if (tag.equalsIgnoreCase("NEXT_ARTICLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "nextNews", value);
								_myput(_contentInfoItem, "nextNews"+String.valueOf(_contentIndex), value);
							}
						}
						if (tag.equalsIgnoreCase("TOTAL_PHOTOS"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "photoCount", value);
							}
						}
						if (tag.equalsIgnoreCase("TOTAL_PARAGRAPHES"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_titleInfoItem, "contentCount", value);
							}
						}
					}
					
					if (_photoIndex==1)
					{
						if (tag.equalsIgnoreCase("THUMBNAIL"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_photoInfoItem, "thumbnail", value);
							}
						}
						if (tag.equalsIgnoreCase("LARGE_IMAGE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_photoInfoItem, "largeImage", value);
							}
						}
						// In this version caption text is read but nothing is stored.
						if (tag.equalsIgnoreCase("CAPTION"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
							}
						}
					}
					// Paragraph joining works as in the photo version: the first paragraph starts
					// newsContent, later ones append with <br/> separators.
					if (_contentIndex==1)
					{
						if (tag.equalsIgnoreCase("PARAGRAPH_TITLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsTitle", value);
							}
						}
						if (tag.equalsIgnoreCase("PARAGRAPH_CONTENT"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsContent", value);
							}
						}
					}
					else if (_contentIndex!=0)
					{
						String _str = _contentInfoItem.get("newsContent").toString(); 
						if (tag.equalsIgnoreCase("PARAGRAPH_TITLE"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsContent", _str+"<br/>"+value+"<br/>");
							}
						}
						if (tag.equalsIgnoreCase("PARAGRAPH_CONTENT"))
						{
							if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
							{
								_myput(_contentInfoItem, "newsContent", _str+"<br/>"+value);
							}
						}
						Log.i("dev", _str+"");
					}
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _contentInfoItem;
		}
		
		return null;
	}
	
	public ArrayList<HashMap<String, Object>> readNewsList1() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Returns one map per NEWS element from the feed at _url, plus at most one "more" entry
		// for the next page; an empty _url gives an empty list.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;
			
			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _listData;
			}

			eventType = _xpp.getEventType();
			boolean _bNext = false;
			HashMap<String, Object> _infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
					if (_tags.peek().equalsIgnoreCase("NEWS"))
					{
						_infoItem = new HashMap<String, Object>();
						_infoItem.put("type", "item");
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("NEWS"))
					{
						_listData.add(_infoItem);
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					if (tag.equalsIgnoreCase("DATE"))
					{
						if (!value.equals("\n") && !value.equalsIgnoreCase("") )
						{
							// The DATE text is passed through globalCommonFunction._strDate before
							// storing; TIME is stored as it is.
							_myput(_infoItem, "newsDate", globalCommonFunction._strDate(value));
						}
					}
					if (tag.equalsIgnoreCase("TIME"))
					{
						if (!value.equals("\n"))
						{		
							_myput(_infoItem, "newsTime", value);
						}
					}
					if (tag.equalsIgnoreCase("TITLE"))
					{
						if (!value.equals("\n")&& !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsTitle", _utf16Cover(value));
						}
					}
					if (tag.equalsIgnoreCase("HREF"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "newsHref", value);
						}
					}
					// The first non-blank "next" element adds a sentinel with type "more", empty
					// display fields and the next page's address in moreListXML. _bNext keeps any
					// later "next" from adding a second one.
					if (!_bNext && tag.equalsIgnoreCase("next"))
					{
						if (!value.equals("\n"))
						{
							_bNext = true;
							_infoItem = new HashMap<String, Object>();
							_infoItem.put("type", "more");
							_infoItem.put("newsDate", "");
							_infoItem.put("newsTime", "");
							_infoItem.put("newsTitle", "");
							_infoItem.put("newsHref", "");
							_infoItem.put("moreListXML", value);
							_listData.add(_infoItem);
						}
					}
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _listData;
		}
		
		return _listData;
	}
	
	
	public ArrayList<HashMap<String, Object>> readExpertCommentList1() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Same shape as readNewsList1 for ARTICLE elements. The "more" sentinel is triggered by
		// TOTAL_PAGES and carries its value instead of a next-page address.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;
			
			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _listData;
			}

			eventType = _xpp.getEventType();
			boolean _bNext = false;
			HashMap<String, Object> _infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
					if (_tags.peek().equalsIgnoreCase("ARTICLE"))
					{
						_infoItem = new HashMap<String, Object>();
						_infoItem.put("type", "item");
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("ARTICLE"))
					{
						_listData.add(_infoItem);
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					
					if (tag.equalsIgnoreCase("ARTICLE_ID"))
					{
						if (!value.equals("\n"))
						{						
							// The article id is stored under "article_id", unlike "articleid" in
							// the relative-news readers.
							_myput(_infoItem, "article_id", value);
						}
					}
					if (tag.equalsIgnoreCase("DATE"))
					{
						if (!value.equals("\n") && !value.equalsIgnoreCase("") )
						{
							_myput(_infoItem, "newsDate", value);
						}
					}					
					if (tag.equalsIgnoreCase("TITLE"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsTitle", _utf16Cover(value));
						}
					}
					if (tag.equalsIgnoreCase("SOURCE"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "source", value);	
						}
					}					
					// Only the first non-blank TOTAL_PAGES adds the sentinel, with empty
					// article_id, newsDate, newsTitle and source, so list adapters find every key
					// they read.
					if (!_bNext && tag.equalsIgnoreCase("TOTAL_PAGES"))
					{
						if (!value.equals("\n"))
						{			
							_bNext = true;
							_infoItem = new HashMap<String, Object>();
							_infoItem.put("type", "more");
							
							_infoItem.put("total_pages", value);
							
							_infoItem.put("article_id", "");
							_infoItem.put("newsDate", "");
							_infoItem.put("newsTitle", "");
							_infoItem.put("source", "");
							_listData.add(_infoItem);												
						}
					}
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _listData;
		}
		
		return _listData;
	}
	
	public HashMap<String, Object> readNewsContent1Img() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Stays null when _url is empty or the request fails; otherwise a map is returned even if
		// no known tags were found.
		HashMap _infoItem = null;
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;
			
			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _infoItem;
			}
			
			eventType = _xpp.getEventType();				
			_infoItem = new HashMap();
			int m_PhotoIdx =0;
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					
					if (tag.equalsIgnoreCase("DATE"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "newsDate", value);
						}
					}
					if (tag.equalsIgnoreCase("TIME"))
					{
						if (!value.equals("\n"))
						{		
							_myput(_infoItem, "newsTime", value);
						}
					}
					// Each non-blank photo element is numbered from zero as photo0, photo1, … in
					// document order.
					if (tag.equalsIgnoreCase("photo"))
					{
						if (!value.equals("\n"))
						{		
							_myput(_infoItem, "photo"+m_PhotoIdx, value);
							m_PhotoIdx++;
						}
					}										
					if (tag.equalsIgnoreCase("TITLE"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsTitle", _utf16Cover(value));
						}
					}
					// Title and content are decoded with _utf16Cover; the previous and next links
					// are stored raw as prevNews and nextNews.
					if (tag.equalsIgnoreCase("CONTENT"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsContent", _utf16Cover(value));
						}	
					}					
					if (tag.equalsIgnoreCase("previous"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "prevNews", value);
						}
					}
					if (tag.equalsIgnoreCase("next"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "nextNews", value);
						}
					}
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _infoItem;
		}
		
		return _infoItem;
	}
	
	public HashMap<String, Object> readNewsContent1() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Same reader as readNewsContent1Img, without the photo keys.
		HashMap<String, Object> _infoItem = null;
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;
			
			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _infoItem;
			}
			
			eventType = _xpp.getEventType();				
			_infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					
					if (tag.equalsIgnoreCase("DATE"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "newsDate", value);
						}
					}
					if (tag.equalsIgnoreCase("TIME"))
					{
						if (!value.equals("\n"))
						{		
							_myput(_infoItem, "newsTime", value);
						}
					}
					if (tag.equalsIgnoreCase("TITLE"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsTitle", _utf16Cover(value));
						}
					}
					if (tag.equalsIgnoreCase("CONTENT"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsContent", _utf16Cover(value));
						}	
					}					
					if (tag.equalsIgnoreCase("previous"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "prevNews", value);
						}
					}
					if (tag.equalsIgnoreCase("next"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "nextNews", value);
						}
					}
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _infoItem;
		}
		
		return _infoItem;
	}
	
	public HashMap<String, Object> readExpertCommentContent1() throws XmlPullParserException, IOException, URISyntaxException 
	{
		// Returns null for an empty _url or a failed request; otherwise one map with date, title
		// and content.
		HashMap<String, Object> _infoItem = null;
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;
			
			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _infoItem;
			}
			
			eventType = _xpp.getEventType();				
			_infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					
					if (tag.equalsIgnoreCase("DATE"))
					{
						if (!value.equals("\n"))
						{						
							_myput(_infoItem, "newsDate", value);
						}
					}
					if (tag.equalsIgnoreCase("TITLE"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsTitle", _utf16Cover(value));
						}
					}
					// Each PARAGRAPH_CONTENT overwrites newsContent, so only the last paragraph's
					// text is kept; unlike readRelativeNewsContent1, nothing is joined.
					if (tag.equalsIgnoreCase("PARAGRAPH_CONTENT"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{						
							_myput(_infoItem, "newsContent", _utf16Cover(value));
						}	
					}					
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _infoItem;
		}
		
		return _infoItem;
	}

	public HashMap<String, Object> readIndexValue1() throws XmlPullParserException, IOException, URISyntaxException
	{		
		HashMap<String, Object> _infoItem = null;
		if (!_url.trim().equalsIgnoreCase(""))
		{
			// The URL is built before the try, so a malformed _url throws MalformedURLException to
			// the caller instead of returning null; only opening and parser setup are caught.
			URL myurl = new URL(_url);			
			InputStream stream;
			XmlPullParser _xpp;			
			XmlPullParserFactory factory;
			int eventType;	
			
			try
			{
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");	
			}
			catch (Exception e)
			{
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _infoItem;
			}
			
			eventType = _xpp.getEventType();				
			_infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();								

					// Unlike the stock readers, the symbol is stored under "symbol", and turnover
					// is kept under its own name.
					if (tag.equalsIgnoreCase("symbol"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "symbol", value);
						}
					}
					if (tag.equalsIgnoreCase("chinese"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockChName", value);
						}
					}
					if (tag.equalsIgnoreCase("english"))
					{
						if (!value.equals("\n"))
						{					
							_myput(_infoItem, "stockEnName", value);
						}
					}

					if (tag.equalsIgnoreCase("price"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPrice", value);
						}
					}
					if (tag.equalsIgnoreCase("change"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPriceChange", value);																
						}
					}
					if (tag.equalsIgnoreCase("pct_change"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPCTPriceChange", value);
						}
					}
					if (tag.equalsIgnoreCase("date"))
					{
						if (!value.equals("\n"))
						{			
							_myput(_infoItem, "updatetime", value);
						}
					}
					if (tag.equalsIgnoreCase("turnover"))
					{
						if (!value.equals("\n"))
						{			
							_myput(_infoItem, "turnover", value);
						}
					}
				}		
				eventType = _xpp.next();
			}	
			stream.close();
			return _infoItem;			
		}	

		return _infoItem;
	}
	
	
	public void mytest(String _url)
	{
		try{
			URL myurl = new URL(_url);
			//开启连接 ... 
			URLConnection urlConn = myurl.openConnection();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(urlConn.getInputStream());
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Response");
			nodeList.getLength();
			
			for (int i = 0; i <nodeList.getLength(); i++ )
			{
				nodeList.item(i);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	////********  === end === stock content info part ====
	
	////********  === start === stock top list ====
	public ArrayList<HashMap<String, Object>> readTopStockList1() throws XmlPullParserException, IOException, URISyntaxException 
	{	
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();		
		
		// Returns one map per RANK element from the ranking feed at _url; an empty _url gives an
		// empty list.
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;

			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				if(globalPub!=null)
					globalPub.setSuccessStatus(false);
				return _listData;
			}

			eventType = _xpp.getEventType();
			HashMap<String, Object> _infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("RANK"))
					{
						_infoItem = new HashMap<String, Object>();
						_infoItem.put("type", "item");
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("RANK"))
					{
						_listData.add(_infoItem);
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					if (tag.equalsIgnoreCase("SYMBOL"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{
							// The symbol is expanded with globalCommonFunction._fullStockCode
							// before storing, so stockCode here may differ from the raw feed text.
							String _stkCode = globalCommonFunction._fullStockCode(value);
							_myput(_infoItem, "stockCode", _stkCode);
						}
					}					
					
					if (tag.equalsIgnoreCase("CHINESE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockChName", value);
						}
					}		
					// schinese is kept separately as stockSChName, next to stockChName.
					if (tag.equalsIgnoreCase("schinese"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockSChName", value);
						}
					}
					if (tag.equalsIgnoreCase("PRICE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPrice", value);
						}
					}
					if (tag.equalsIgnoreCase("CHANGE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPriceChange", value);
						}
					}
					if (tag.equalsIgnoreCase("PCT_CHANGE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPCTPriceChange", value);
						}
					}
					if (tag.equalsIgnoreCase("volume"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockVolume", value);
						}
					}
					if (tag.equalsIgnoreCase("turnover"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockTurnover", value);
						}
					}					
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _listData;
		}
		
		return _listData;
	}
	
	public ArrayList<HashMap<String, Object>> readHotStockList1() throws XmlPullParserException, IOException, URISyntaxException 
	{	
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();		
		
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;

			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				// Unlike most readers, a failed request here does not touch globalPub.
				return _listData;
			}

			eventType = _xpp.getEventType();
			HashMap<String, Object> _infoItem = null;
			// orderIndex starts at 1 and carries a trailing dot, so the first stock reads "1." and
			// the third "3.".
			int _index =1;
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("STOCK"))
					{
						_infoItem = new HashMap<String, Object>();
						
						_infoItem.put("type", "item");
						_infoItem.put("orderIndex", String.valueOf(_index)+".");
						_index++;
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("STOCK"))
					{
						_listData.add(_infoItem);
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					if (tag.equalsIgnoreCase("STOCKCODE"))
					{
						if (!value.equals("\n"))
						{							
							_myput(_infoItem, "stockCode", value);
						}
					}					
					
					if (tag.equalsIgnoreCase("NAME"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockChName", value);
						}
					}					
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
			return _listData;
		}
		
		return _listData;
	}
	
	/**
	 * Converts through Double.toString so the decimal form shown for d is what gets rounded.
	 * ROUND_UP moves away from zero: round(1.2341, 3) is 1.235 and round(-1.2341, 3) is -1.235.
	 */
	public double round(double d, int decimalPlace){
		 BigDecimal bd = new BigDecimal(Double.toString(d));
		 bd = bd.setScale(decimalPlace,BigDecimal.ROUND_UP);
		 return bd.doubleValue();
	}
	
	public HashMap<String, Object> readHSIndexBaseInfo1() throws XmlPullParserException, IOException
	{
		HashMap<String, Object> _infoItem;
		
		// Three paths: an empty _url returns null; the two index addresses tested next read a JSON
		// feed; any other address is parsed as XML.
		if (_url.trim().equalsIgnoreCase(""))
			_infoItem = null;
		else if (_url.equalsIgnoreCase("http://203.0.113.198/fin/xml/delay/index/u_HSI.xml")||_url.equalsIgnoreCase("http://203.0.113.198/fin/xml/delay/index/u_HSCEI.xml"))
		{
			// HSI / HSCEI are read from the realtime JSON feeds instead of the delayed XML
			String _ActionUrl[]={
								 "http://quotes.example/js/mobile/real/index/HSI_r.js",
								 "http://quotes.example/js/mobile/real/index/HSCEI_r.js",
								 "http://quotes.example/js/mobile/real/sh/index/CSI300_r.js",
								 cBasicUqil.TranlateCn("恆生指數"),
								 cBasicUqil.TranlateCn("恆生中國企業指數"),
								 "HSI",
								 "HSCEI"
								};
			// idx picks matching slots from the array: 0 uses the first feed, the name at slot 3
			// and the code at slot 5; 1 uses the second feed, slot 4 and slot 6. The third feed
			// address is not selected by this code.
			int idx = 0;
			if(_url.equalsIgnoreCase("http://203.0.113.198/fin/xml/delay/index/u_HSCEI.xml"))
			{
				idx = 1;
			}
			
			JSONArray category = null;			
			final String url = _ActionUrl[idx];
			// If the first fetch throws, a second fetch is scheduled one second later on a Handler
			// bound to the calling thread's Looper. Its result only reaches this.category through
			// setCategory, so this call returns without it.
			try{
				category = JSONfunctions
				        .getJSONfromURL(_ActionUrl[idx],0);
			}
			catch(Exception e) {
				Log.i("abcd", "catch and error HSCEI"+url);
				Handler handler = new Handler(); 
		        handler.postDelayed(new Runnable() { 
		             public void run() { 
		            	try{
		     				setCategory(JSONfunctions
		     				        .getJSONfromURL(url,0));
		            	}
		            	catch(Exception e) {
		        			
		        		}
		             } 
		        }, 1000); 
				
			}
			
			// An array stored by an earlier delayed retry takes precedence over the one just
			// fetched.
			if(this.category!=null)
				category = this.category;
		
			if (category==null)
			{
				_infoItem = null;
			}
			else
			{
				Log.i("a", "l an here"+category);
				_infoItem = null;
				// looping through All items
				
				for (int i = 0; i < category.length(); i++) {
					try {
					    JSONObject jsonItem = category.getJSONObject(i);
					    _infoItem = new HashMap<String, Object>();
					    // A non-numeric difference or pc throws NumberFormatException out of the
					    // method, because only JSONException is caught around each element.
					    float _fQty1 = Float.parseFloat(jsonItem.getString("difference"));
					    float _fQty2 = Float.parseFloat(jsonItem.getString("pc"));
					    
					    // Percentage = difference / pc × 100. With difference 64 and pc 2048 this
					    // gives 3.125 and "3.125%"; with 1 and 3 it gives about 33.3333, which
					    // round moves up to "33.334%".
					    float _fQty3 = _fQty1/_fQty2*100;
					    
						_myput(_infoItem, "stockCode", _ActionUrl[5+idx]);

						_myput(_infoItem, "stockChName", _ActionUrl[3+idx]);

						_myput(_infoItem, "stockPrice",  jsonItem.getString("value"));

						_myput(_infoItem, "stockPriceChange", jsonItem.getString("difference"));

						_myput(_infoItem, "stockPCTPriceChange", String.valueOf(round(_fQty3,3))+"%");

						_myput(_infoItem, "stockPriceHigh", jsonItem.getString("high"));

						_myput(_infoItem, "stockPriceLow", jsonItem.getString("low"));

						_myput(_infoItem, "stockTurnover", jsonItem.getString("turnover"));
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}				
			}
		}
		else
		{					
			// XML path: starts at null so that a failed open returns null, and again without
			// marking globalPub.
			_infoItem = null;
			
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			// 0 is START_DOCUMENT, so if getEventType fails below, the loop still begins and calls
			// next().
			int eventType = 0;
	
			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				return _infoItem;
			}
	
			try
			{
				eventType = _xpp.getEventType();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			_infoItem = new HashMap<String, Object>();
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					
					if (tag.equalsIgnoreCase("SYMBOL"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockCode", value);
						}
					}					
					
					if (tag.equalsIgnoreCase("CHINESE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockChName", value);
						}
					}					

					if (tag.equalsIgnoreCase("PRICE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPrice", value);
						}
					}
					if (tag.equalsIgnoreCase("CHANGE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPriceChange", value);
						}
					}
					if (tag.equalsIgnoreCase("PCT_CHANGE"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPCTPriceChange", value);
						}
					}
					if (tag.equalsIgnoreCase("high"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPriceHigh", value);
						} 
					}
					if (tag.equalsIgnoreCase("low"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockPriceLow", value);
						}
					}
					if (tag.equalsIgnoreCase("turnover"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "stockTurnover", value);
						}
					}
					// These XML-only fields keep their raw names (open, pexit, date, volume),
					// unlike the stockPrice… keys used by the detail readers.
					if (tag.equalsIgnoreCase("open"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "open", value);
						}
					}
					
					if (tag.equalsIgnoreCase("pexit"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "pexit", value);
						}
					}
					
					if (tag.equalsIgnoreCase("date"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "date", value);
						}
					}
					
					if (tag.equalsIgnoreCase("volume"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "volume", value);
						}
					}
				}		
				
				eventType = _xpp.next();
			}	
			stream.close();
		}
		return _infoItem;
	}
	
	////********  === end === stock top list ======

	
	////********  === start === video part ====
	public ArrayList<HashMap<String, Object>> readVideoList1() throws XmlPullParserException, IOException, URISyntaxException 
	{
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();		
		
		// Returns one map per VIDEO element from the feed at _url, plus at most one "more" entry;
		// an empty _url gives an empty list.
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;

			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				return _listData;
			}

			eventType = _xpp.getEventType();
			HashMap<String, Object> _infoItem = null;
			boolean _bNext = false;
			boolean _isVideoUrl = false;
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());					
					String tag = _tags.peek();
					if (tag.equalsIgnoreCase("VIDEO"))
					{
						_infoItem = new HashMap<String, Object>();
						_infoItem.put("type", "item");						
					}
					
					// A URL element's first attribute decides whether its text is kept: only "mp4
					// for ipad", compared without case, sets the flag that lets the following text
					// become videoUrl.
					if (tag.equalsIgnoreCase("URL"))
					{
						if (_xpp.getAttributeValue(0).equalsIgnoreCase("mp4 for ipad"))
							_isVideoUrl = true;
						else
							_isVideoUrl = false;						
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("VIDEO"))
					{
						_listData.add(_infoItem);
					}
					
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					if (tag.equalsIgnoreCase("displaydate"))
					{
						if (!value.equals("\n"))
						{							
							_myput(_infoItem, "videoDate", value);
						}						
					}				
					
					if (tag.equalsIgnoreCase("displaytime"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "videoTime", value);
						}						
					}
					
					if (tag.equalsIgnoreCase("title"))
					{
						if (!value.equals("\n"))
						{
							// Title and thumbnail are trimmed before storing; the dates and times
							// are stored as they come.
							_myput(_infoItem, "videoTitle", value.trim());
						}						
					}
					
					if (tag.equalsIgnoreCase("thumbnail"))
					{
						if (!value.equals("\n"))
						{
							_myput(_infoItem, "videoThumbnail", value.trim());
						}						
					}
					
					if (tag.equalsIgnoreCase("url"))
					{
						if (!value.equals("\n"))
						{
							if (_isVideoUrl)
								_myput(_infoItem, "videoUrl", value);
						}						
					}								
					
					// As in readNewsList1, the first non-blank "next" adds a single "more" entry
					// with empty video fields and the next list's address.
					if (!_bNext && tag.equalsIgnoreCase("next"))
					{
						if (!value.equals("\n"))
						{
							_bNext = true;
							_infoItem = new HashMap<String, Object>();
							_infoItem.put("type", "more");						
							_infoItem.put("videoDate", "");
							_infoItem.put("videoTime", "");
							_infoItem.put("videoTitle", "");
							_infoItem.put("videoThumbnail", "");
							_infoItem.put("videoUrl", "");
							_infoItem.put("moreListXML", value);
							_listData.add(_infoItem);
						}
					}
				}		
				
				eventType = _xpp.next();
			}
			stream.close();
			return _listData;
		}
		
		return _listData;
	}
	
	public void showToast(String _s)
	{
		// Shown through the context field; Toast calls normally run on the main thread.
		Toast.makeText(context, _s, Toast.LENGTH_SHORT).show();
	}
	////********  === end === video part ====

	////********  === start === up down status part ====
	public ArrayList<HashMap<String, Object>> readUpDownStatusList1() throws XmlPullParserException, IOException, URISyntaxException 
	{
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();		
		
		// Returns the value elements whose first attribute is an integer from 5 to 12, followed by
		// one final map that holds only the feed's date.
		if (!_url.trim().equalsIgnoreCase(""))
		{
			URL myurl;
			InputStream stream;
			XmlPullParser _xpp;
			XmlPullParserFactory factory;
			int eventType;

			try
			{
				myurl = new URL(_url);
				stream = myurl.openStream();
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);			
				_xpp = factory.newPullParser();
				_xpp.setInput(stream, "utf-8");			
			}
			catch (Exception e)
			{		
				return _listData;
			}

			eventType = _xpp.getEventType();
			HashMap<String, Object> _infoItem = null;
			boolean _isOk = false;
			String _sDate = "";			
			while(eventType!=XmlPullParser.END_DOCUMENT )
			{
				if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
					;//do nothing
				else if(eventType == XmlPullParser.START_TAG)
				{
					_tags.push(_xpp.getName());
					if (_tags.peek().equalsIgnoreCase("value"))
					{
						// The first attribute is parsed with _tryStrToInt, which gives -9999 for
						// non-numeric text. A value element with attribute "4", "13" or "abc" is
						// skipped, while "5" and "12" are kept.
						String _strTmp = _xpp.getAttributeValue(0);
						int _iVal = _tryStrToInt(_strTmp);
						if (_iVal>=5 && _iVal<=12)
						{
							_infoItem = new HashMap<String, Object>();
							_isOk= true;							
						}
						else
						{
							_isOk = false;
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					_tags.push(_xpp.getName());
					String tag = _tags.peek();
					// An entry is added at its closing tag only if its opening tag passed the
					// range test, so skipped elements leave no empty maps behind.
					if (_isOk && tag.equalsIgnoreCase("value"))
					{
						_listData.add(_infoItem);
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{	
					String tag = _tags.peek();
					String value = _xpp.getText();
					if (_isOk)
					{
						if (tag.equalsIgnoreCase("value"))
						{
							if (!value.equals("\n"))
							{
								_myput(_infoItem, "itemvalue", value);								
							}
						}				
					}

					if (tag.equalsIgnoreCase("date"))
					{
						if (!value.equals("\n") && !value.trim().equalsIgnoreCase(""))
						{
							// The last non-blank date text in the feed is the one kept.
							_sDate = value;
						}						
					}
									
				}		
				
				eventType = _xpp.next();
			}
			
			// The date map is appended even when no date was found, in which case it holds an
			// empty string, so callers can rely on the last element being the date entry.
			HashMap<String, Object> _infoItem1 = new HashMap<String, Object>();
			_infoItem1.put("date", _sDate);
			_listData.add(_infoItem1);
			
			stream.close();
			return _listData;
		}
		
		return _listData;
	}
	////********  === end === up down status part ====
	
	// **** === start === private user info part ==== 
	public ArrayList<HashMap<String, Object>> readUserFavoriteRecord(String pid, String stockcode, String type) throws XmlPullParserException, IOException, URISyntaxException 
	{
		//update xml url
		_url = Uri.parse("http://quotes.example/cgi-bin/hkexIVT/gen_xml.cgi?datatype=detail&recordStart=0&recordNum=100").buildUpon()
				.appendQueryParameter("pid[]", pid)
				.appendQueryParameter("stockCode", stockcode)
				.appendQueryParameter("TransType", type)
				.appendQueryParameter("timestamp", TimeFormatUtils.getServerTimestamp().getTime()+"").build().toString();
		
		// _relID collects the related transaction ids of the current REL_TRANS group.
		ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> _relID= new ArrayList<String>();
		
		URL myurl;
		InputStream stream;
		XmlPullParser _xpp;
		XmlPullParserFactory factory;
		int eventType;
		try
		{
			myurl = new URL(_url);
			Log.d("weblog", _url);
			stream = myurl.openStream();
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			_xpp = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the document instead of
			// forcing UTF-8.
			_xpp.setInput(stream, null);				
		}
		catch (Exception e)
		{
			if(globalPub!=null)
				globalPub.setSuccessStatus(false);
			return _listData;
		}
		
		eventType = _xpp.getEventType();
		HashMap<String, Object> _infoItem = null;
		while(eventType!=XmlPullParser.END_DOCUMENT )
		{
			if(eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) 
				;//do nothing
			else if(eventType == XmlPullParser.START_TAG)
			{
				_tags.push(_xpp.getName());
				String tag = _tags.peek();
				if (tag.equalsIgnoreCase("TRAN"))
				{
					_infoItem = new HashMap<String, Object>();
					
					// TRAN attributes are read by position, and only when there are exactly three:
					// txid, date, stockCode. With any other count the map starts without them.
					if (_xpp.getAttributeCount()==3)
					{
						_myput(_infoItem, "txid", _xpp.getAttributeValue(0));

						_myput(_infoItem, "date", _xpp.getAttributeValue(1));
						
						_myput(_infoItem, "stockCode", _xpp.getAttributeValue(2));						
					}
				}
				
				if (tag.equalsIgnoreCase("REL_TRANS"))
				{				
					if (_xpp.getAttributeCount()==1)
					{
						// Each REL_TRANS with one attribute starts a new id list and stores that
						// attribute as total_qty.
						_relID = new ArrayList<String>();
						
						_myput(_infoItem, "total_qty", _xpp.getAttributeValue(0));
					}
				}
				
				if (tag.equalsIgnoreCase("REL_TRAN"))
				{		
					if (_xpp.getAttributeCount()==1)
						_relID.add(_xpp.getAttributeValue(0));
				}						
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				_tags.push(_xpp.getName());
				String tag = _tags.peek();
				if (tag.equalsIgnoreCase("TRAN"))
				{
					// A transaction map is added when its TRAN element closes; the list keeps
					// document order.
					_listData.add(_infoItem);
				}
				
				if (tag.equalsIgnoreCase("REL_TRAN"))
				{							
					// The same list object is stored again at each REL_TRAN end, so rel_tran_id
					// always ends up holding every id of the group. With three REL_TRAN children,
					// the key finally points to a list of three ids.
					_infoItem.put("rel_tran_id", _relID);
				}
			}
			else if(eventType == XmlPullParser.TEXT)
			{
				String tag = _tags.peek();
				String value = _xpp.getText();
				if (tag.equalsIgnoreCase("STOCK_NAME"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockName", value);
					}
				}
				
				if (tag.equalsIgnoreCase("STOCK_NAME_ENG"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "stockNameEng", value);
					}
				}
				
				if (tag.equalsIgnoreCase("TRANS_TYPE"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "transType", value);
					}
				}
				
				if (tag.equalsIgnoreCase("AMOUNT"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "amount", value);
					}
				}
				 
				if (tag.equalsIgnoreCase("QTY"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "qty", value);
					}
				}
				
				if (tag.equalsIgnoreCase("SURCHARGE"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "surcharge", value);
					}
				}
				
				if (tag.equalsIgnoreCase("REMARK"))
				{
					if (!value.equals("\n"))
					{
						_myput(_infoItem, "remark", value);
					}
				}
			}		
			
			eventType = _xpp.next();
		}	
		stream.close();
		return _listData;
	}
	
	public String delUserFavoriteRecord(String pid, String stockcode, String txid) throws XmlPullParserException, IOException, URISyntaxException 
	{	
		//update xml url
		_url = Uri.parse("http://quotes.example/cgi-bin/hkexIVT/delete_portfolio.cgi").buildUpon()
				.appendQueryParameter("SECURITY_CODE[]", stockcode)
				.appendQueryParameter("PID[]", pid)
				.appendQueryParameter("TXID[]", txid)
				.appendQueryParameter("CHG[]", "1")
				.build().toString();
		String line;
		URL myurl;
		InputStream stream;
		BufferedReader in;
		StringBuilder response;
		try
		{
			myurl = new URL(_url);
			Log.d("weblog", _url);
			stream = myurl.openStream();
			in = new BufferedReader(new InputStreamReader(stream));
			response = new StringBuilder();
			String newLine = System.getProperty("line.separator");
			// The reply is read line by line and joined with the platform line separator, so the
			// returned text has a separator after every line, including the last.
			while ((line = in.readLine())!=null)
			{
				response.append(line).append(newLine);
			}
			Log.d("weblog", ""+ response);	
		}
		catch (Exception e)
		{
			// On failure the exception text is returned in place of a reply, so callers see an
			// error description rather than an exception.
			return e.toString();
		}
		
		stream.close();
		return response.toString();
	}
	
	public String saveUserFavoriteRecord(String pid, String stockcode, String type, String amount,  String qty,
			String date, String surcharge, String remark,ArrayList<String> buyTxid,ArrayList<String> sellQty) throws XmlPullParserException, IOException, URISyntaxException 
	{
		//update xml url
		_url = Uri.parse("http://quotes.example/cgi-bin/hkexIVT/save_stock_portfolio.cgi?").buildUpon()
				.appendQueryParameter("SECURITY_CODE[]", stockcode)
				.appendQueryParameter("PID[]", pid)
				.appendQueryParameter("TRANS_TYPE[]", type)
				.appendQueryParameter("AMOUNT[]", amount)
				.appendQueryParameter("QTY[]", qty)
				.appendQueryParameter("TRADING_DATE[]", date)
				.appendQueryParameter("SURCHARGE[]", surcharge)
				.appendQueryParameter("REMARK[]", remark)
				.appendQueryParameter("CHG[]", "1")
							
				.build().toString();
		
		// Sell pairs are added only when both lists are given. Entry i becomes BUY_TXID_(i+1) and
		// SELL_QTY_(i+1), so two buys give BUY_TXID_1, SELL_QTY_1, BUY_TXID_2 and SELL_QTY_2.
		// sellQty needs at least as many items as buyTxid.
		if (buyTxid!=null&&sellQty!=null)
		{
			for(int i=0;i<buyTxid.size();i++)
			{
				// The URL is re-parsed and rebuilt for each pair, which keeps the earlier
				// parameters and appends the new ones.
				_url = Uri.parse(_url).buildUpon().appendQueryParameter("BUY_TXID_"+(i+1), buyTxid.get(i)) 
				.appendQueryParameter("SELL_QTY_"+(i+1), sellQty.get(i))
				.build().toString();
			}
		}		
		
		String line;
		URL myurl;
		InputStream stream;
		BufferedReader in;
		StringBuilder response;
		try
		{
			myurl = new URL(_url);
			Log.d("weblog", _url);
			stream = myurl.openStream();
			in = new BufferedReader(new InputStreamReader(stream));
			response = new StringBuilder();
			String newLine = System.getProperty("line.separator");
			while ((line = in.readLine())!=null)
			{
				response.append(line).append(newLine);
			}
			Log.d("weblog", ""+ response);	
		}
		catch (Exception e)
		{
			// As in delUserFavoriteRecord, any failure is returned as the exception text.
			return e.toString();
		}
		
		stream.close();
		return response.toString();
	}
	// ====== end === private user info part ====
	
	// ********** start ****** commom functions************
	private boolean _myput(HashMap<String, Object> _item, String _key, String _value)
	{
		// Stores the value only when it is non-blank after trimming and returns whether it did. An
		// existing value is therefore never replaced by whitespace, and a non-blank value
		// overwrites any earlier one under the same key.
		boolean _bIsPut = false;
		if (_value.trim().equalsIgnoreCase(""))
		{
			;//do nothing
		}
		else
		{
			_item.put(_key, _value);
			_bIsPut = true;
		}
		return _bIsPut;
	}
	
	private int _tryStrToInt(String s)
	{
		// -9999 is the marker for text that does not parse as an int; readUpDownStatusList1 relies
		// on it falling outside its accepted range.
		int _result = -9999;
		try
		{
			_result = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			;//do nothing
		}
		
		return _result;
	}
	
	// Decodes "&#xHHHH;" character references, keeping other text as is
	private String _utf16Cover(String _utf16)
	{
		// The text is split on ';' and each piece again on the characters '&' and '#'. A sub-token
		// of five or more characters that starts with 'x' is read as hex after the x, and any
		// other sub-token is copied as it is. For "&#x0041;" the sub-token is "x0041", giving
		// 0x41, which is 'A'. Any ';', '&' or '#' in plain text is used up as a delimiter and does
		// not appear in the result.
		StringTokenizer _tokens = new StringTokenizer(_utf16, ";");
		int _c = _tokens.countTokens();
		String _strTemp = "";
		String _strResult = "";
		for (int i=0; i< _c; i++)
		{
			_strTemp = "";
			String _str = _tokens.nextToken();
			StringTokenizer _tokensSub = new StringTokenizer(_str, "&#");
			int _cSub = _tokensSub.countTokens();
			for (int j=0;j<_cSub;j++)
			{
				_strTemp = _tokensSub.nextToken();				
				if (!_strTemp.equalsIgnoreCase(""))
				{
					if (_strTemp.length()>=5 && _strTemp.charAt(0) == 'x')
					{
						String _strValue = _strTemp.substring(1);
						// parseInt throws NumberFormatException if the rest of an x-token is not
						// hex, and that exception reaches the reader that called this method.
						_strResult += (char) Integer.parseInt(_strValue,16);
					}
					else
					{
						_strResult += _strTemp;
					}					
				}
			}
		}
		
		return _strResult;
	}
	// ********** end ****** commom functions************
	private void setCategory(JSONArray category) {
		// Called only from the delayed retry in readHSIndexBaseInfo1; the array is read on the
		// next call of that method, not on the one that scheduled the retry.
		this.category = category;
	}
}
