/*
 * Binds rows of an Android ListView from a list of string-keyed maps, choosing a row layout and
 * binding routine by the list type fixed at construction. getView hands each position to one of
 * the _init methods, which inflate a new row, fill a CMyViewHolder, tag the row with it and return
 * it. Rows whose "type" entry is "ad" get an ad layout whose image asyncImageLoader fetches from
 * the "res" URL. List type 53 builds a settings screen whose switches write shared preferences
 * through cBasicSharePerferenceHelper and push options through the static main1.mAWSData and
 * main1._awsManager, then call notifyDataSetChanged so the rows are rebuilt from the stored
 * values. Helpers set cBasicSharePerferenceHelper.m_Context before reading preferences, because
 * that helper takes its context from a static field.
 */
package com.zentetec.UI.ext;

import com.zentetec.on.amazon.AWSLocalStorage;
import com.zentetec.on.amazon.AWSManager;
import com.zentetec.on.amazon.AWSSettingMap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.UI.TCWebViewMoney18;
import com.zentetec.on.UI.cStockInfoDetailsSH;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.general.AnimationImageView;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.main1;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.pubs.globalStrings;
import com.zentetec.on.quoteboard.StockActivity;
import com.zentetec.on.utils.general.cBasicUqil;
import com.zentetec.utils.general.ext.AsyncImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Keeps the caller's list by reference: _list is the same object that was passed in, so entries
 * the caller adds or edits show after notifyDataSetChanged. Each constructor sets a different
 * subset of fields, and the row builders depend on which ones were set, as the field comments
 * explain.
 */
public class CMyListAdapter extends BaseAdapter{
	 /**
	  * Used to inflate rows, read preferences, look up the package version and start activities.
	  * The A/H click paths and the language switch cast it to Activity, so those list types need
	  * an Activity context.
	  */
	 public Context context=null;
	 /**
	  * No constructor sets this. The A/H stock click listeners fill it from the Activity's
	  * application when it is null, while the settings switches call it directly.
	  */
	 public globalApp globalPub=null;
	 public ListView _listView=null;
	 /**
	  * Stock codes that may show the inline banner icon. Only the mapper constructor sets it;
	  * otherwise it stays null and showBnppAD returns before any matching.
	  */
	 public  String[] bnppList=null;
	 /**
	  * Selects the row builder in getView. Types 1, 11 and 12 share _initStockData1, and a value
	  * with no branch there gives a null row.
	  */
	 public int _listType=1;
	 /**
	  * Set only by the constructor that also takes a CXMLTreatment; otherwise it stays -1.
	  */
	 public int _dataType=-1;
	 CXMLTreatment _xmlTreatment=null;
	 public LayoutInflater mInflater;
	 /**
	  * Replaced by the list given to each constructor, so the empty list created here is only a
	  * starting value.
	  */
	 public  ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	 public AsyncImageLoader asyncImageLoader;
	 /**
	  * State for the push switch on the settings row. It is reloaded from main1.mAWSData each time
	  * row 0 is built, and the switch listeners flip it before they update the AWS settings.
	  */
	 boolean isPush=true;
	 /**
	  * State for the mute switch on the settings row, reloaded from main1.mAWSData together with
	  * isPush whenever row 0 is rebuilt.
	  */
	 boolean isMute=false;
	 /**
	  * Banner height from the mapper constructor. showBnppAD shows icons only when it is above 0,
	  * so with any other constructor the banner icons stay off.
	  */
	 public int bnppTopBannerHeight=0;
	 /**
	  * True only when the constructor with the CSTrue flag is used. The first and the mapper
	  * constructors set it to false, and the other two leave it at the boolean default, false.
	  */
	 public boolean IsCSList;
	 public View.OnClickListener myOnClickListener = new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 try{
				 v.getId();
			 }catch(Exception e){}
		 }
	 };
	 	 
	 /**
	  * Basic constructor. It takes no mapper, so bnppTopBannerHeight stays 0 and no banner icon is
	  * ever shown.
	  */
	 public CMyListAdapter(Context _context, ArrayList<HashMap<String, Object>> list, int listType){
		 context=_context;
		 mInflater= LayoutInflater.from(context);
		 _listType=listType;
		 // The list is stored by reference, not copied, so addItem and the caller work on the same
		 // entries.
		 _list=list;
		 IsCSList=false;
		 // Each adapter gets its own loader, which every ad row and the video thumbnails go
		 // through.
		 asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * Also keeps dataType and xmlTreatment, and builds _gFun from the context. No other
	 * constructor sets _gFun.
	 */
	public CMyListAdapter(Context _context, ArrayList<HashMap<String, Object>> list, int listType, int dataType, CXMLTreatment xmlTreatment){
		context=_context;
		mInflater= LayoutInflater.from(context);
		_listType=listType;
		_dataType=dataType;
		_xmlTreatment=xmlTreatment;
		_list=list;
		asyncImageLoader = new AsyncImageLoader();
		_gFun=new globalCommonFunction(context);
	}
	
	/**
	 * The only constructor that turns on the inline banner icon, by setting bnppList and the
	 * banner height. A height of 0 still keeps the icons hidden.
	 */
	public CMyListAdapter(Context _context, ArrayList<HashMap<String, Object>> list, int listType, String[] mapper, int tobBannerHeight){
		context=_context;
		mInflater= LayoutInflater.from(context);
		_listType=listType;
		bnppList=mapper;
		bnppTopBannerHeight=tobBannerHeight;
		_list=list;
		IsCSList=false;
		asyncImageLoader = new AsyncImageLoader();
	}
	/**
	 * IsCSList becomes true whatever CSTrue holds; the flag's value is not looked at.
	 */
	public CMyListAdapter(Context _context, ArrayList<HashMap<String,Object>> list,
			int listType,boolean CSTrue) {
		context=_context;
		mInflater= LayoutInflater.from(context);
		_listType=listType;
		_list=list;
		IsCSList=true;
		asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * Both context assignments take the trailing _context argument, and the inflater is built from
	 * it as well.
	 */
	public CMyListAdapter(Context context,ArrayList<HashMap<String,Object>> list,
			int listType,Context _context){
		this.context=_context;
		mInflater= LayoutInflater.from(this.context);
		_listType=listType;
		_list=list;
		this.context=_context;
		asyncImageLoader = new AsyncImageLoader();
	}
	
	public globalCommonFunction _gFun;
	
	/**
	 * Appends to the shared list and asks the ListView to rebuild. Call it on the main thread,
	 * because the ListView reads _list while it lays out rows.
	 */
	public void addItem(final HashMap<String, Object> item) {
         _list.add(item);
         notifyDataSetChanged();
	}
	  
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return _list == null ? 0 : _list.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		// No bounds check. Positions come from the ListView, which stays below getCount.
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when entries are inserted or
		// removed.
		return position;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
	// Each branch returns a newly inflated row. A list type without a branch leaves _rCV null, and
	// null is returned.
	View _rCV=null;
	
	if(_listType==1 || _listType==11 || _listType==12)
		 _rCV=_initStockData1(position,convertView,parent);
	else if(_listType==2)
		_rCV=_initNewsData1(position,convertView,parent);
	else if(_listType==3)
		_rCV=_initStockData2(position, convertView, parent);
	else if(_listType==5)
		_rCV=_initStockSecectionData1(position,convertView,parent);
	else if(_listType==51)
		_rCV=_initStockNewsMainList1(position,convertView,parent);
	else if(_listType==52)
		_rCV=_initStockTopMainList1(position,convertView,parent);
	else if(_listType==53)
		_rCV=_initMoreFunMainList1(position,convertView,parent);
	else if(_listType==101)
		_rCV=_initNewsList1(position,convertView,parent);
	else if(_listType==102)
		_rCV=_initExpertCommentList1(position,convertView,parent);
	else if(_listType==202)
		_rCV=_initHotStockList1(position,convertView,parent);
	else if(_listType==23)
		_rCV=_initAhStockDiffList(position,convertView,parent);
	else if(_listType==24)
		_rCV=_initWorldIndex(position,convertView,parent);
	else if(_listType == 301)
		_rCV = _initVideoList1(position, convertView, parent);
		return _rCV;
	
	}

	/**
	 * Builds a stock quote row for list types 1, 11 and 12, or an ad row when the entry's "type"
	 * is "ad". The passed convertView is overwritten by a new inflation, so rows are never
	 * recycled. stockCode and stockChName are required, plus stockPriceChange, stockPrice and
	 * stockPCTPriceChange for type 1, stockVolume for 11 and stockTurnover for 12. A missing key
	 * throws NullPointerException from toString.
	 */
	public View _initStockData1(int position,View convertView,ViewGroup parent){
		CMyViewHolder _holder;
		_holder=new CMyViewHolder();
		// A missing "type" key counts as a normal stock row; only the text "ad", in any case,
		// makes an ad row.
		if(_list.get(position).get("type")!=null && _list.get(position).get("type").toString().equalsIgnoreCase("ad"))
			_holder.datatype=2;
		else
			_holder.datatype=1;
		if(_holder.datatype==1){
			if(_listType==1){ 
                // The type 1 layout has code, name, price, change, percent change, a status mark
                // and the banner image.
                convertView = mInflater.inflate(R.layout.stockinfoclass1, null);
                _holder.stockCodeText=(TextView)convertView.findViewById(R.id.stockCode);
                _holder.stockChNameText=(TextView)convertView.findViewById(R.id.stockChName);
                _holder.stockPriceText=(TextView)convertView.findViewById(R.id.stockPrice);
                _holder.stockPriceChangeText=(TextView)convertView.findViewById(R.id.stockPriceChange);
                _holder.stockPCTPriceChangeText=(TextView)convertView.findViewById(R.id.stockPCTPriceChange);
                _holder.stockPriceStatusRL=(RelativeLayout)convertView.findViewById(R.id.stockStatusMark);
                _holder.bnppImageView = (ImageView) convertView.findViewById(R.id.bnpp_bg);
            }else if(_listType==11 || _listType==12){
                  // Types 11 and 12 put the layout's single value field into stockPriceText, which
                  // then shows volume or turnover.
                  convertView = mInflater.inflate(R.layout.stockinfoclass3, null); 
                  _holder.stockCodeText=(TextView)convertView.findViewById(R.id.stockCode);
                  _holder.stockChNameText=(TextView)convertView.findViewById(R.id.stockChName);  
                  _holder.stockPriceText=(TextView)convertView.findViewById(R.id.stockValue);
                  _holder.bnppImageView = (ImageView) convertView.findViewById(R.id.bnpp_bg);
            }
		}else {
			 convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
			 _holder.isImage=true;
		}
		 _holder.position=position;
		 // Both row kinds are tagged; ad rows also pass this same holder to the image loader.
		 convertView.setTag(_holder);
		if(_holder.datatype==1){
			String _stockCode=_list.get(position).get("stockCode").toString();
			// CR-LF pairs, lone CR and lone LF are all removed before TranlateCn converts the
			// name.
			String _stockChName=cBasicUqil.TranlateCn(_list.get(position).get("stockChName").toString().replaceAll("\r\n","").replaceAll("\r", "").replaceAll("\n", ""));
			if(_listType==1){
				String _strStockPriceChange=_list.get(position).get("stockPriceChange").toString();
			    _holder.stockCodeText.setText(_stockCode);
			    _holder.stockChNameText.setText(_stockChName);
			    String _s=_list.get(position).get("stockPrice").toString();
			    // Runs before the price is bound and only touches the banner image view, never the
			    // text fields.
			    showBnppAD(_stockCode, _holder.bnppImageView);
                // An empty price shows as "-". The change text is set unchanged, and the percent
                // text gets brackets only when it is not empty, so "1.25%" becomes "(1.25%)". An
                // empty percent leaves the layout's own text.
                if(_s.equalsIgnoreCase(""))
	                _holder.stockPriceText.setText("-");
                else
	                _holder.stockPriceText.setText(_s);
                    _holder.stockPriceChangeText.setText(_strStockPriceChange);
                    _s=_list.get(position).get("stockPCTPriceChange").toString();
                if(!_s.equalsIgnoreCase(""))
                   _holder.stockPCTPriceChangeText.setText("("+_s+")");
               // The colour follows the parsed change. Zero or above uses the green base colour
               // and the raise mark; below zero uses the red base colour and the drop mark. Both
               // are passed through globalApp helpers before use. For example, "0.00" counts as a
               // rise.
               if(globalCommonFunction._strToFloat(_strStockPriceChange) >= 0.0f){
                   _holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136,0)));
                   _holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise));
                }else{
                   _holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
                   _holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop));
                }
			}else if(_listType==11){ 
                    _holder.stockCodeText.setText(_stockCode);
                    _holder.stockChNameText.setText(_stockChName);
                    showBnppAD(_stockCode, _holder.bnppImageView);
                    DecimalFormat formatter=new DecimalFormat("##,###,###.##");
				    // formatStockPriceValue with 2 turns the raw volume string into the displayed
				    // text.
				    String _tempValue=globalCommonFunction.formatStockPriceValue(_list.get(position).get("stockVolume").toString(),2);
				    _holder.stockPriceText.setText(_tempValue);
           }else if(_listType==12){
                    _holder.stockCodeText.setText(_stockCode);
                    _holder.stockChNameText.setText(_stockChName);
                    showBnppAD(_stockCode, _holder.bnppImageView);
                    DecimalFormat formatter=new DecimalFormat("##,###,###.##");
				    // Same as the volume case, but it reads stockTurnover.
				    String _tempValue=globalCommonFunction.formatStockPriceValue(_list.get(position).get("stockTurnover").toString(),2);
                    _holder.stockPriceText.setText(_tempValue);
            }
          } else if(_holder.datatype==2){
        	  try{
        		  // Ad rows load the "res" image and pass in the holder. The callback body is
        		  // empty, and any exception, for example a missing "res" key, is swallowed so the
        		  // row is still returned.
        		  if(_holder.isImage)
	        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
	        			}},_holder);
	          }catch(Exception e){}
        }
		return convertView;
	}
	
	/**
	 * Shows a clickable inline icon in the row's banner image when the stock code is in bnppList
	 * and the saved banner settings allow it. The icon and its link come from the JSON saved under
	 * "AppTopBanner".
	 */
	private void showBnppAD(String _stockCode, ImageView bnppImageView) {
		// The preference helper reads through a static context, so that context is set before each
		// read.
		cBasicSharePerferenceHelper.m_Context=context;
		String json = cBasicSharePerferenceHelper.GetSavedStringByKey("AppTopBanner");
		try {
	    	JSONObject jsonObj = new JSONObject(json);
	    	// Needs the saved flag isShowAD to be true and a positive banner height. A missing
	    	// preference or malformed JSON throws inside the try and is only printed, so the row
	    	// still binds.
	    	if(jsonObj.getBoolean("isShowAD") && bnppTopBannerHeight > 0){
	    		if(bnppList == null) return;
	    		// Every mapper entry equal to the stock code, ignoring case, starts an image load
	    		// into the same view, so duplicate entries load the icon more than once.
	    		for(int i = 0; i < bnppList.length; i++) {
	    			if(bnppList[i].equalsIgnoreCase(_stockCode)){
						final String fIconLink = jsonObj.getString("IconLink");
	    			     asyncImageLoader.LoadImageViewDrawable(jsonObj.getString("InlineIcon"),
	    			        	new AsyncImageLoader.ImageViewCallback(){ public void ImageLoaded(final Drawable imageDrawable,final ImageView imageView,Handler mHandler){;
	    				  // Runs when the loader delivers the image. The view is made visible only
	    				  // for a non-null drawable, so a failed load keeps the layout's own
	    				  // visibility.
	    				  if(imageView!=null && imageDrawable !=null){
	    				   if(imageDrawable !=null){
	    				    imageView.setImageDrawable(imageDrawable);
	    				    imageView.setVisibility(View.VISIBLE);
	    				    imageView.setOnClickListener(new View.OnClickListener() {
					            @Override
						        public void onClick(View arg0) {
						        	Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(fIconLink.replace("safari://", "http://")));
						        	context.startActivity(i);
						        }
	    				    });
	    				   }
	        			  }
	        			 }},bnppImageView,null);
	    			 }
				}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Builds a world index row: like the stock rows but without a code field. Price and change are
	 * parsed with Double.parseDouble, so non-numeric text throws NumberFormatException, which is
	 * not caught here. Ad rows are handled as in the other builders.
	 */
	protected View _initWorldIndex(int position,View convertView,ViewGroup parent){
		CMyViewHolder _holder;
		_holder=new CMyViewHolder();
		if(_list.get(position).get("type")!=null && _list.get(position).get("type").toString().equalsIgnoreCase("ad"))
			_holder.datatype=2;
		else
			_holder.datatype=1;
		if(_holder.datatype==1){
            convertView = mInflater.inflate(R.layout.stocklistform_worldindex_list_item, null);
            _holder.stockChNameText=(TextView)convertView.findViewById(R.id.stockChName);  
            _holder.stockPriceText=(TextView)convertView.findViewById(R.id.stockPrice);  
            _holder.stockPriceChangeText=(TextView)convertView.findViewById(R.id.stockPriceChange);
            _holder.stockPCTPriceChangeText=(TextView)convertView.findViewById(R.id.stockPCTPriceChange);
            _holder.stockPriceStatusRL=(RelativeLayout)convertView.findViewById(R.id.stockStatusMark);
		}else {
			 convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
			 _holder.isImage=true;
		}
		 _holder.position=position;
		 convertView.setTag(_holder);
		if(_holder.datatype==1){
			// CR and LF are removed here; TranlateCn is applied when the text is set on the next
			// line.
			String _stockChName=_list.get(position).get("stockChName").toString().replaceAll("\r", "").replaceAll("\n", "");
			_holder.stockChNameText.setText(cBasicUqil.TranlateCn(_stockChName));
			double priceValue=Double.parseDouble(_list.get(position).get("stockPrice").toString());
			// Rounds to two decimals before formatting, so 23456.789 becomes 23456.79 and shows as
			// "23,456.79". The "#,###.00" pattern drops the leading zero below one, so 0.5 shows
			// as ".50".
			priceValue = Math.round(priceValue*100) / 100.0d;
			DecimalFormat df=new DecimalFormat("#,###.00");
			String s=""+df.format(priceValue);
			_holder.stockPriceText.setText(s);
			priceValue=Double.parseDouble(_list.get(position).get("stockPriceChange").toString());
			priceValue = Math.round(priceValue*100) / 100.0d;
			// The change pattern keeps a leading zero, so 0.5 shows as "0.50", and -3.456 rounds
			// to -3.46 and shows as "-3.46".
			DecimalFormat df1=new DecimalFormat("#,##0.00");
			String s1=""+df1.format(priceValue);
			_holder.stockPriceChangeText.setText(s1);
             // The percent is shown as "(" + value + "%)", so "1.2" shows as "(1.2%)". The colour
             // is chosen from that same text: red with the drop mark when it contains "-",
             // otherwise green with the raise mark.
             _holder.stockPCTPriceChangeText.setText("("+_list.get(position).get("stockPCTPriceChange").toString()+"%)");
             if((_list.get(position).get("stockPCTPriceChange").toString().contains("-"))){
                  _holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
                  _holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop));
             }else{
            	  _holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136,0)));
                  _holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise));
             }
         } else if(_holder.datatype==2){
        	 try{
        		 if(_holder.isImage)
	        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
	        			}},_holder);
	          }catch(Exception e){}
        }
		return convertView;
	}

	/**
	 * Builds a detailed quote row with high, low and turnover, or an ad row. Unlike type 1, the
	 * colour comes from the percent text rather than the parsed change, and the stock name is not
	 * passed through TranlateCn.
	 */
	protected View _initStockData2(int position,View convertView,ViewGroup parent)
	{
		CMyViewHolder _holder;
		_holder=new CMyViewHolder();
		
		if(_list.get(position).get("type")!=null && _list.get(position).get("type").toString().equalsIgnoreCase("ad"))
			_holder.datatype=2;
		else
			_holder.datatype=1;
	
		 if(_holder.datatype==1){
	          convertView = mInflater.inflate(R.layout.stockinfoclass2, null);
	          _holder.stockChNameText=(TextView)convertView.findViewById(R.id.stockChName);
	          _holder.stockPriceText=(TextView)convertView.findViewById(R.id.stockPrice);
	          _holder.stockPriceChangeText=(TextView)convertView.findViewById(R.id.stockPriceChange);
	          _holder.stockPCTPriceChangeText=(TextView)convertView.findViewById(R.id.stockPCTPriceChange);
	          _holder.stockPriceHighText=(TextView)convertView.findViewById(R.id.stockPriceHigh);
	          _holder.stockPriceLowText=(TextView)convertView.findViewById(R.id.stockPriceLow);
	          _holder.stockTurnoverText=(TextView)convertView.findViewById(R.id.stockTurnover);
	          _holder.stockPriceStatusRL=(RelativeLayout)convertView.findViewById(R.id.stockStatusMark);
	          _holder.m_ArrowImage = (RelativeLayout)convertView.findViewById(R.id.ArrowLayout);
	     }else {
			 convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
			 _holder.isImage=true;
		 }
		 _holder.position=position;
		 convertView.setTag(_holder);
		if(_holder.datatype==1){
			// The arrow shows when the code is in globalStrings.TOP_HK_HASCONTENT or the entry has
			// a "location" key. Otherwise it is hidden with INVISIBLE, which keeps its space in
			// the layout.
			if(_holder.m_ArrowImage != null){
				if(!Arrays.asList(globalStrings.TOP_HK_HASCONTENT).contains(_list.get(position).get("stockCode").toString()) && !_list.get(position).containsKey("location"))
					_holder.m_ArrowImage.setVisibility(View.INVISIBLE);
				else
					_holder.m_ArrowImage.setVisibility(View.VISIBLE);
			}
			String _stockChName=_list.get(position).get("stockChName").toString().replaceAll("\r", "").replaceAll("\n", "");
			String _strStockPriceChange=_list.get(position).get("stockPriceChange").toString();
			_holder.stockChNameText.setText(_stockChName);
			double priceValue=Double.parseDouble(_list.get(position).get("stockPrice").toString());
			priceValue = Math.round(priceValue*100) / 100.0d;
			DecimalFormat df=new DecimalFormat("#,###.00");
			String s=""+df.format(priceValue);
			_holder.stockPriceText.setText(s);

			priceValue=Double.parseDouble(_list.get(position).get("stockPriceChange").toString());
			priceValue = Math.round(priceValue*100) / 100.0d;
			DecimalFormat df1=new DecimalFormat("#,##0.00");
			String s1=""+df1.format(priceValue);
			_holder.stockPriceChangeText.setText(s1);
			_holder.stockPCTPriceChangeText.setText("("+_list.get(position).get("stockPCTPriceChange").toString()+")");
			
			// _fixStrNumDot fixes two decimals, and a result of exactly "0.00" is shown as "-" for
			// that side.
			String hightext=globalCommonFunction._fixStrNumDot(_list.get(position).get("stockPriceHigh").toString(),2);
			String lowtext=globalCommonFunction._fixStrNumDot(_list.get(position).get("stockPriceLow").toString(),2);
			if(hightext.equalsIgnoreCase("0.00"))
		    	  hightext="-";
			if(lowtext.equalsIgnoreCase("0.00"))
				  lowtext="-";
			// The labels are passed through TranlateCn, and the number is appended after the
			// label's trailing space.
			_holder.stockPriceHighText.setText(cBasicUqil.TranlateCn("最高 ")+hightext);
			_holder.stockPriceLowText.setText(cBasicUqil.TranlateCn("最低 ")+lowtext);
			

			// A percent text without "-" counts as a rise, including "0.00%".
			if(!(_list.get(position).get("stockPCTPriceChange").toString().contains("-"))){
				 _holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136,0)));
				 _holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise));
			}else{
				 _holder.stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));  
				 _holder.stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop));
			}
			
			// Turnover is shown by size. At 100000000 or more it is shown in units of 100000000
			// with two decimals: 1234567890 gives 12.35. From 10000 it is shown in units of 10000:
			// 56789 gives 5.68. Exactly zero shows "-". Smaller or negative values show the raw
			// amount rounded to two places, formatted by _fixStrNumDot with 3. Each unit label
			// goes through TranlateCn.
			if(_list.get(position).containsKey("stockTurnover")){
				double _v=globalCommonFunction._strToDouble(_list.get(position).get("stockTurnover").toString());
				if(_v>=100000000.00)
					_holder.stockTurnoverText.setText(cBasicUqil.TranlateCn("成交額 ")+globalCommonFunction._fixStrNumDot(""+Math.round(_v/100000000.00*100)/100.00,2)+cBasicUqil.TranlateCn("億"));
				else if(_v>=10000)
					_holder.stockTurnoverText.setText(cBasicUqil.TranlateCn("成交額 ")+globalCommonFunction._fixStrNumDot(""+Math.round(_v/10000.00*100)/100.00,2)+cBasicUqil.TranlateCn("萬"));
				else if(_v==0)
					_holder.stockTurnoverText.setText(cBasicUqil.TranlateCn("成交額 ")+"-");
				else
					_holder.stockTurnoverText.setText(cBasicUqil.TranlateCn("成交額 ")+globalCommonFunction._fixStrNumDot(""+Math.round(Double.parseDouble(_list.get(position).get("stockTurnover").toString())*100)/100.0,3));
				_holder.stockTurnoverText.setVisibility(View.VISIBLE);
			}else{
				// An entry without stockTurnover still shows the field, with "-" after the label.
				_holder.stockTurnoverText.setText(cBasicUqil.TranlateCn("成交額 ")+"-");
				_holder.stockTurnoverText.setVisibility(View.VISIBLE);
			}
		} else if(_holder.datatype==2){
			try{
				if(_holder.isImage)
	        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
	        			}},_holder);
	          }catch(Exception e){}
		}
		return convertView;
	}

	/**
	 * Builds a selection row with a checkbox. There is no ad branch, so every entry needs
	 * stockCode and stockChName. The box is checked only when "check" is "1". Any other value or a
	 * missing key leaves it clear, and because the row is new each time, its state comes only from
	 * the map.
	 */
	protected View _initStockSecectionData1(int position,View convertView,ViewGroup parent){
		CMyViewHolder _holder;
		_holder=new CMyViewHolder();
		convertView = mInflater.inflate(R.layout.stockinfoselectionclass1, null);

		 _holder.stockCodeText=(TextView)convertView.findViewById(R.id.stockCode);
		 _holder.stockChNameText=(TextView)convertView.findViewById(R.id.stockChName);
		 _holder.checkBox=(CheckBox)convertView.findViewById(R.id.check);
		 _holder.checkBox.setBackgroundColor(Color.rgb(238, 238, 238));
		 _holder.position=position;
		 convertView.setTag(_holder);
		 
		 String _stockCode=_list.get(position).get("stockCode").toString();
		 _holder.stockCodeText.setText(_stockCode);
		 
		 _holder.stockChNameText.setText(_list.get(position).get("stockChName").toString());
		
		if(_list.get(position).containsKey("check") && _list.get(position).get("check").toString().equalsIgnoreCase("1"))
		  _holder.checkBox.setChecked(true);
		else
		  _holder.checkBox.setChecked(false);
		
		return convertView;
	}

	protected View _initNewsData1(int position,View convertView,ViewGroup parent){
		// Inflated before the type is read, and replaced only for "more" entries. An "ad" entry
		// therefore returns this item layout with no data bound and no tag.
		View view=mInflater.inflate(R.layout.newssimpleclass1, null);
		CMyViewHolder _holder;
		_holder=new CMyViewHolder();

		// A missing "type" counts as an item. An unrecognised type string leaves datatype at the
		// holder's default.
		if(_list!=null && _list.get(position)!=null && _list.get(position).get("type") !=null){
			String _type=_list.get(position).get("type").toString();
			if(_type.equalsIgnoreCase("ad"))
				_holder.datatype=2;
			else if(_type.equalsIgnoreCase("item"))
				_holder.datatype=1;
			else if(_type.equalsIgnoreCase("more"))
				_holder.datatype=3;
		}else
			_holder.datatype=1;
		
		if(_holder.datatype==1){
			_holder.imageView=(ImageView)view.findViewById(R.id.statusMark);
			_holder.newsTitleText=(TextView)view.findViewById(R.id.newsTitle);
			_holder.newsTimeText=(TextView)view.findViewById(R.id.newsTime);
			_holder.position=position;
			view.setTag(_holder);
			// An entry with a "read" key hides the unread mark. INVISIBLE keeps the mark's space,
			// so titles stay aligned.
			if(_list.get(position).containsKey("read"))
			  _holder.imageView.setVisibility(View.INVISIBLE);  
			_holder.newsTitleText.setText(cBasicUqil.TranlateCn(_list.get(position).get("newsTitle").toString()));
			_holder.newsTimeText.setText(cBasicUqil.TranlateCn(_list.get(position).get("newsTime").toString()));
			// Sets the time text size from the screen density through setListTimeSize.
			setListTimeSize(_holder.newsTimeText);
		}else if(_holder.datatype==3){
			view = mInflater.inflate(R.layout.newssimpleclassmore1, null);
		}
		return view;
	}

	/**
	 * Builds a news category row with an icon, title and description, or an ad row. The icon is
	 * chosen from the entry's "index" value.
	 */
	protected View _initStockNewsMainList1(int position,View convertView,ViewGroup parent){
		CMyViewHolder _holder;
		_holder=new CMyViewHolder();
		if(_list.get(position).get("type")!=null && _list.get(position).get("type").toString().equalsIgnoreCase("ad"))
			_holder.datatype=2;
		else
			_holder.datatype=1;
		if(_holder.datatype==1){
             convertView = mInflater.inflate(R.layout.stocknewsmainlistsimpleclass1, null);
              _holder.titleText=(TextView)convertView.findViewById(R.id.title); 
              _holder.titleDescText=(TextView)convertView.findViewById(R.id.titleDesc);
        }else {
		     convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
		     _holder.isImage=true;
		}
		// The head image is looked up in either layout, but only item rows with an "index" key set
		// it.
		_holder.imageView=(ImageView)convertView.findViewById(R.id.rowHeadImage);
		
		if(_holder.datatype==1 && _list.get(position).containsKey("index")){
			int _idx=globalCommonFunction._strToInt(_list.get(position).get("index").toString());
			// Indexes 0 to 11 and 13 map to icons. Index 12 and any value without a case keep the
			// layout's own image, and a non-numeric index goes through _strToInt.
			switch(_idx){
              case 0:
		        _holder.imageView.setImageResource(R.drawable.icon_news_express);
		        break;
               case 1:
        	     _holder.imageView.setImageResource(R.drawable.icon_news_recommend);
        	     break;
                case 2:
          	     _holder.imageView.setImageResource(R.drawable.icon_news_focus);
          	     break;
                case 3:
          	     _holder.imageView.setImageResource(R.drawable.icon_news_enc);
          	     break;
                case 4:
          	     _holder.imageView.setImageResource(R.drawable.icon_news_discuss);
          	     break;
                case 5:
          	     _holder.imageView.setImageResource(R.drawable.icon_news_sh);
          	     break;
                case 6:
           	     _holder.imageView.setImageResource(R.drawable.icon_news_hk);
           	     break;
                case 7:
           	     _holder.imageView.setImageResource(R.drawable.icon_top_intergold);
           	     break;
                case 8:
           	     _holder.imageView.setImageResource(R.drawable.icon_top_property);
           	     break;
                case 9:
           	     _holder.imageView.setImageResource(R.drawable.icon_news_odn);
           	     break;
                case 10:
           	     _holder.imageView.setImageResource(R.drawable.icon_news_tsn);
           	     break;
                case 11:
           	     _holder.imageView.setImageResource(R.drawable.icon_news_tv);
           	     break;
                case 13:
           	     _holder.imageView.setImageResource(R.drawable.icon_news_wealth);
           	     break;
			    }
		}
		 _holder.position=position;
		 convertView.setTag(_holder);
		if(_holder.datatype==1){
			_holder.titleText.setText(cBasicUqil.TranlateCn(_list.get(position).get("title").toString()));
			_holder.titleDescText.setText(cBasicUqil.TranlateCn(_list.get(position).get("titleDesc").toString()));
		} else{
			try{
				if(_holder.isImage)
	        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
	        			}},_holder);
	          }catch(Exception e){}
		}
		return convertView;
	}

	
	@SuppressLint("NewApi")
	private void setBg(RelativeLayout layout,Context context){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		     layout.setBackgroundDrawable(context.getResources().getDrawable( R.drawable.green_bg));
		} else {
			 layout.setBackground(context.getResources().getDrawable( R.drawable.green_bg));
	     }
		
	}
	/**
	 * Builds a top-list category row with an icon and title, or an ad row. Some indexes also get
	 * the green background or an animated marker.
	 */
	protected View _initStockTopMainList1(int position,View convertView,ViewGroup parent){
		CMyViewHolder _holder;
		_holder=new CMyViewHolder();
		
		if(_list.get(position).get("type")!=null && _list.get(position).get("type").toString().equalsIgnoreCase("ad"))
			_holder.datatype=2;
		else
			_holder.datatype=1;
		if(_holder.datatype==1){
            convertView = mInflater.inflate(R.layout.stocktopmainlistsimpleclass2, null);
            _holder.titleText=(TextView)convertView.findViewById(R.id.title); 
            _holder.newImage=(AnimationImageView)convertView.findViewById(R.id.newImage);
            // The animated marker starts hidden and only indexes 27 and 28 show it. Since the row
            // is new each time, no marker carries over from another entry.
            _holder.newImage.setVisibility(View.GONE);
        }else {
        	 convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
		     _holder.isImage=true;
		}
		_holder.imageView=(ImageView)convertView.findViewById(R.id.rowHeadImage);
		_holder.layoutRoot=(RelativeLayout)convertView.findViewById(R.id.layoutRoot);
		if(_holder.datatype==1 && _list.get(position).containsKey("index")){
			int _idx=globalCommonFunction._strToInt(_list.get(position).get("index").toString());
			// Cases 6 to 11, 19 and 20 also paint the row root green through setBg. Cases 27 and
			// 28 start the marker animation. Any index without a case, such as 24 to 26, gets the
			// icontopchiindex icon.
			switch(_idx){
             case 0:
		    	 _holder.imageView.setImageResource(R.drawable.icon_top_20share);
                 break;
            case 1:
        	     _holder.imageView.setImageResource(R.drawable.icon_top_20warrant);
        	     break;
            case 2:
            	 _holder.imageView.setImageResource(R.drawable.icon_top_20cow);
            	 break;
            case 3:
          	     _holder.imageView.setImageResource(R.drawable.icon_top_shareboard);
          	     break;
            case 4:
          	     _holder.imageView.setImageResource(R.drawable.icon_top_warrantboard);
          	     break;
            case 5:
            	 _holder.imageView.setImageResource(R.drawable.icon_top_cowboard);
           	     break;
            case 6:
            	 _holder.imageView.setImageResource(R.drawable.top_sh20a);
            	 setBg(_holder.layoutRoot, context);
            	 break;
            case 7:
            	 _holder.imageView.setImageResource(R.drawable.top_sha);
             	 setBg(_holder.layoutRoot, context);
             	 break;
            case 8:
            	 _holder.imageView.setImageResource(R.drawable.shg20);
             	 setBg(_holder.layoutRoot, context);
             	 break;
            case 9:
            	_holder.imageView.setImageResource(R.drawable.shg);
             	setBg(_holder.layoutRoot, context);
             	 break;
            case 10:
            	 _holder.imageView.setImageResource(R.drawable.hkshg20);
               	 setBg(_holder.layoutRoot, context);
               	 break;
            case 11:
            	 _holder.imageView.setImageResource(R.drawable.hkshg);
              	 setBg(_holder.layoutRoot, context);
              	 break;
            case 12:
            	 _holder.imageView.setImageResource(R.drawable.icon_top_hkindex);
          	     break;
            case 13:
            	 _holder.imageView.setImageResource(R.drawable.icontopchiindex);
            	 break;
            case 14:
            	 _holder.imageView.setImageResource(R.drawable.icon_top_plate);
            	 break;
        
            case 15:
   	    		 _holder.imageView.setImageResource(R.drawable.sha20);  
            	 break;
            case 16:
  	    		 _holder.imageView.setImageResource(R.drawable.sha);  
           	 	break;
            case 17:
  	    		 _holder.imageView.setImageResource(R.drawable.sh20);  
           	 	break;
            case 18:
  	    		 _holder.imageView.setImageResource(R.drawable.sh);  
           	 	break;
           	 	
            case 19:
            	_holder.imageView.setImageResource(R.drawable.hksh20);  
                setBg(_holder.layoutRoot, context);
           	 	break;
            case 20:
  	    		 _holder.imageView.setImageResource(R.drawable.hksh);  
  	    		 setBg(_holder.layoutRoot, context);
           	 	break;
            case 21:
 	    		 _holder.imageView.setImageResource(R.drawable.balance);  
          	 	break;
            case 22:
 	    		 _holder.imageView.setImageResource(R.drawable.ah);
          	 	break;
            case 23:
 	    		 _holder.imageView.setImageResource(R.drawable.globe);
          	 	break;
            
            case 27:
            	_holder.imageView.setImageResource(R.drawable.icon_52_high);
            	// Checked because findViewById returns null when the inflated layout has no such
            	// id.
            	if(_holder.newImage != null){
            		_holder.newImage.setAnimationImages(globalStrings.newAnimation);
                    _holder.newImage.startAnimation();
		            _holder.newImage.setVisibility(View.VISIBLE);
            	}
				break;
            case 28:
            	_holder.imageView.setImageResource(R.drawable.icon_52_low);
            	if(_holder.newImage != null){
            		_holder.newImage.setAnimationImages(globalStrings.newAnimation);
                    _holder.newImage.startAnimation();
		            _holder.newImage.setVisibility(View.VISIBLE);
            	}
	 	 		break;

            default:
            	_holder.imageView.setImageResource(R.drawable.icontopchiindex);
			         break;
			    }
		}
		 _holder.position=position;
		 convertView.setTag(_holder);
		if(_holder.datatype==1){
			_holder.titleText.setText(cBasicUqil.TranlateCn(_list.get(position).get("title").toString()));
		}else{
			try{
				if(_holder.isImage)
	        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
	        			}},_holder);
	          }catch(Exception e){}
		}
		return convertView;
	}

	/**
	 * Builds the three rows of the settings list. Row 0 holds the switches, row 1 the app version
	 * and row 2 the disclaimer link; any other position returns null.
	 */
	protected View _initMoreFunMainList1(int position,View convertView,ViewGroup parent){
		
		View view=null;
		// view is null at this point, so row 0 is built afresh, with its listeners, every time it
		// is drawn.
		if(view==null){
            if(position==0){
                view = mInflater.inflate(R.layout.moremainlistsimpleclass2, null);
                // keys, topic, btns and topics run in parallel. Setting i uses btns[2i] for its
                // first option and btns[2i+1] for its second, and option holds two labels per key
                // in the same order.
                final String [] keys = {"AutoRefreschSetting",  "TsCnSetting", "ColorSetting"};
                final String [] topic = { "指數自動更新",  "語言轉換", "升跌顏色轉換"};
                final String [] option = {  "開", 
                		                    "關", 
                		                    "繁體中文",
                		                    "简体中文", 
                		                    "綠色", 
                		                    "紅色"};
                cBasicSharePerferenceHelper.m_Context=context;
                // The push switch starts from the stored AWS values. _verHk gives the
                // subscription, and _sChi is copied into TsCnSetting as "1" or "0", so the
                // language switch is reset from the AWS copy whenever this row is built.
                boolean _bknSubscribe = main1.mAWSData.getAwsLocalValue().get_verHk();
                boolean _cnPush = main1.mAWSData.getAwsLocalValue().get_sChi();
                	if(_cnPush)
                		cBasicSharePerferenceHelper.SaveStringWithKeyAndValue(keys[1], "1");
                    else
                    	cBasicSharePerferenceHelper.SaveStringWithKeyAndValue(keys[1], "0");    
               
                boolean _mute=main1.mAWSData.getAWS_mute();
                
                // Debug traces of the values the row was built from.
                Log.d("setting test", "_bknSubscribe = " + _bknSubscribe);
                Log.d("setting test", "cnPush = " + _cnPush);
                Log.d("setting test", "TsCnSetting = " + cBasicSharePerferenceHelper.GetSavedStringByKeyDefault0("TsCnSetting"));
                Log.d("setting test", "_mute = " + _mute);
                isPush = _bknSubscribe;
                isMute = _mute;
                // Order: refresh on/off, language first/second, colour first/second, matching
                // _btnArr and options below.
                ImageView btns[] = {
						              (ImageView)view.findViewById(R.id.btn_reloadswitch_on),
									  (ImageView)view.findViewById(R.id.btn_reloadswitch_off),
									  (ImageView)view.findViewById(R.id.btn_tscnswitch_on),
									  (ImageView)view.findViewById(R.id.btn_tscnswitch_off),
									  (ImageView)view.findViewById(R.id.btn_colorswitch_on),
									  (ImageView)view.findViewById(R.id.btn_colorswitch_off)
					               };

                TextView topics[] = {
						               (TextView)view.findViewById(R.id.txtsettingref),
									   (TextView)view.findViewById(R.id.txtsettingtc),
									   (TextView)view.findViewById(R.id.txtsettingcolorswitch)
                                    };
                
                TextView options[]={
		                		    (TextView)view.findViewById(R.id.txtonsettingref),
		                		    (TextView)view.findViewById(R.id.txtoffsettingref),
		                		    (TextView)view.findViewById(R.id.txtsettingtc1),
		                		    (TextView)view.findViewById(R.id.txtsettingsc),
		                		    (TextView)view.findViewById(R.id.txt_g_arrowup),
		                		    (TextView)view.findViewById(R.id.txt_r_arrowup),
		                		 };  
                // Final so the click listeners below can use it.
                final CMyViewHolder _holder=new CMyViewHolder();
                _holder.layoutRootRefroff=(RelativeLayout)view.findViewById(R.id.offsettingref);
                _holder.layoutRootRefron=(RelativeLayout)view.findViewById(R.id.onsettingref);
                _holder.layoutRootPushoff=(RelativeLayout)view.findViewById(R.id.offsettingpush);
                _holder.layoutRootPushon=(RelativeLayout)view.findViewById(R.id.onsettingpush);
                _holder.layoutRootMuteoff=(RelativeLayout)view.findViewById(R.id.offsettingmute);
                _holder.layoutRootMuteon=(RelativeLayout)view.findViewById(R.id.onsettingmute);                
                _holder.layoutRootTC=(RelativeLayout)view.findViewById(R.id.settingtc);
                _holder.layoutRootTS=(RelativeLayout)view.findViewById(R.id.settingsc);
                _holder.layoutRootGreen=(RelativeLayout)view.findViewById(R.id.settingGreen);
                _holder.layoutRootRed=(RelativeLayout)view.findViewById(R.id.settingRed);
                ImageView btnPushOn = (ImageView)view.findViewById(R.id.btn_pushswitch_on);
                ImageView btnPushOff = (ImageView)view.findViewById(R.id.btn_pushswitch_off);
                ImageView btnMuteOn = (ImageView)view.findViewById(R.id.btn_muteswitch_on);
                ImageView btnMuteOff = (ImageView)view.findViewById(R.id.btn_muteswitch_off);
                TextView txttemp = (TextView)view.findViewById(R.id.txtsettingpush);
                txttemp.setText(cBasicUqil.TranlateCn("重大新聞推播"));
                txttemp = (TextView)view.findViewById(R.id.txtsettingmute);
                txttemp.setText(cBasicUqil.TranlateCn("推播通知靜音模式"));
                txttemp = (TextView)view.findViewById(R.id.txtonsettingpush);
                txttemp.setText(cBasicUqil.TranlateCn("開"));
                txttemp = (TextView)view.findViewById(R.id.txtoffsettingpush);
                txttemp.setText(cBasicUqil.TranlateCn("關"));
                txttemp = (TextView)view.findViewById(R.id.txtonsettingmute);
                txttemp.setText(cBasicUqil.TranlateCn("開"));
                txttemp = (TextView)view.findViewById(R.id.txtoffsettingmute);
                txttemp.setText(cBasicUqil.TranlateCn("關"));	                
                
                
                // g1 marks the selected image of a pair and g2 the other one. With push off, both
                // mute images get g2, so neither mute option looks selected.
                if(isPush){
                	btnPushOn.setImageResource(R.drawable.g1)  ;
                	btnPushOff.setImageResource(R.drawable.g2);
                }
                else{
                	btnPushOff.setImageResource(R.drawable.g1)  ;
                	btnPushOn.setImageResource(R.drawable.g2);
                	btnMuteOff.setImageResource(R.drawable.g2);
                	btnMuteOn.setImageResource(R.drawable.g2);
                }
                if(isPush && isMute)
                {
                	btnMuteOn.setImageResource(R.drawable.g1)  ;
                	btnMuteOff.setImageResource(R.drawable.g2);
                }else if(isPush && !isMute){
                	btnMuteOff.setImageResource(R.drawable.g1)  ;
                	btnMuteOn.setImageResource(R.drawable.g2);
                }
                
               
                // Acts only when push is off. It clears mute, then notifies, so the rebuilt row 0
                // reads the AWS values written in the steps below.
                _holder.layoutRootPushon.setOnClickListener(new View.OnClickListener() {
	                @Override
		            public void onClick(View v) {
	                	if(!isPush){
	                		isMute = false;
	                		isPush = true;
                	    	notifyDataSetChanged();
                	    	// If the AWS data is not loaded yet and the context is main1, main1
                	    	// sets it up first. If it is still null, the AWS update is skipped.
                	    	if(main1.mAWSData == null && context instanceof main1)
                	    		((main1)context).initialAwsSettings();
                	    	if(main1.mAWSData != null){
                	    		main1.mAWSData.refreshDataFromStorage();
                	    		
                	    		// Turning push on also clears mute, then subscribes with the
                	    		// refreshed local settings.
                	    		main1.mAWSData.setAWS_bknSubscribe(true);
                	    		main1.mAWSData.setAWS_mute(false);
                	    		awsSubscript(main1.mAWSData.getAwsLocalValue());
                	    	}
                	    }
	                }
       	        });
                
                // Acts only when push is on. It subscribes with a null setting map rather than
                // changing the stored flags itself.
                _holder.layoutRootPushoff.setOnClickListener(new View.OnClickListener() {
	                @Override
		            public void onClick(View v) {
	                	if(isPush){
	                		isPush = false;
                	    	notifyDataSetChanged();
                	    	if(main1.mAWSData != null){
                	    		main1.mAWSData.refreshDataFromStorage();
                	    		awsSubscript(null);
                	    	}
                	    }
		        	}
       	 	    });
                // Mute can only change while push is on. After the AWS update, clearPush cancels
                // the notifications already shown.
                _holder.layoutRootMuteon.setOnClickListener(new View.OnClickListener() {
	                @Override
		            public void onClick(View v) {
		    			if(isPush && !isMute){
	                		isMute = true;
                	    	notifyDataSetChanged();
                	    	if(main1.mAWSData != null){
                	    		main1.mAWSData.refreshDataFromStorage();
                	    		main1.mAWSData.setAWS_mute(true);
                	    		awsSubscript(main1.mAWSData.getAwsLocalValue());
                	    	}
                	    	clearPush();
		    			}
                	    
	                }
      	        });
                
                // The reverse of mute on: it needs push on and mute on, stores mute off,
                // resubscribes and also clears shown notifications.
                _holder.layoutRootMuteoff.setOnClickListener(new View.OnClickListener() {
	                @Override
		            public void onClick(View v) {
		    			if(isPush && isMute){
	                		isMute = false;
                	    	notifyDataSetChanged();
                	    	if(main1.mAWSData != null){
                	    		main1.mAWSData.refreshDataFromStorage();
                	    		main1.mAWSData.setAWS_mute(false);
                	    		awsSubscript(main1.mAWSData.getAwsLocalValue());
                	    	}
                	    	clearPush();
                	     
		    			}
		        	}
      	        });
              
            // For each key, the topic label is set and a missing preference is saved as "0", the
            // first option. The images are then set: "0" selects btns[2i], and any other value
            // selects btns[2i+1].
            for(int i=0;i<keys.length;i++){
            	topics[i].setText(cBasicUqil.TranlateCn(topic[i]));
            	String setting=cBasicSharePerferenceHelper.GetSavedStringByKey(keys[i]); 
            	if(setting==null){
            		 if(keys[i].equalsIgnoreCase("MutePushSetting")){
            			 cBasicSharePerferenceHelper.SaveStringWithKeyAndValue(keys[i], "1");
            			 setting="1";
            		 }
            		 else{
	            		 cBasicSharePerferenceHelper.SaveStringWithKeyAndValue(keys[i], "0");
	            		  setting="0";
	            		 // When TsCnSetting was missing, traditional Chinese also becomes the AWS
	            		 // choice. With push on this goes through a subscription; otherwise tChi
	            		 // true and sChi false are written to local storage and the data is
	            		 // reloaded.
	            		 if((main1.mAWSData != null) && (keys[i].equalsIgnoreCase("TsCnSetting"))){
	            			if(isPush){
	            				main1.mAWSData.refreshDataFromStorage();
		        	    		main1.mAWSData.setAWS_ScPush(false);
		        	    		awsSubscript(main1.mAWSData.getAwsLocalValue());
	            			}else{
		            			AWSLocalStorage _awsStorage = new AWSLocalStorage(context);
		            			_awsStorage.putBoolean("tChi", true);
		            			_awsStorage.putBoolean("sChi", false);
		            			main1.mAWSData.refreshDataFromStorage();
	            			}
	            			
	            		 }
            		 }
            	}
                   
                if(setting.equalsIgnoreCase("0")){ 
                   btns[i*2].setImageResource(R.drawable.g1);
                   btns[i*2+1].setImageResource(R.drawable.g2);
                }else{
                   btns[i*2+1].setImageResource(R.drawable.g1);
                   btns[i*2].setImageResource(R.drawable.g2);
                 }
            }
            // Same order as btns and options, so index i in all three names the same option.
            RelativeLayout [] _btnArr={
          	             _holder.layoutRootRefron,
		                 _holder.layoutRootRefroff,
		                 _holder.layoutRootTC,
		                 _holder.layoutRootTS,
		                 _holder.layoutRootGreen,
		                 _holder.layoutRootRed
            };
            // One listener per option, capturing its index. Even indexes store "0" for keys[i/2]
            // and odd indexes store "1".
            for(int i=0;i<_btnArr.length;i++){
          	  final int _idx=i;
  	        options[i].setText(cBasicUqil.TranlateCn(option[i]));
              _btnArr[i].setOnClickListener(new View.OnClickListener() {
	           @Override
		       public void onClick(View v) {
      			// A click on the option already stored returns at once, so the side effects below
      			// run only on a real change.
      			String before=cBasicSharePerferenceHelper.GetSavedStringByKey(keys[_idx/2]);
      			String after=cBasicSharePerferenceHelper.GetSavedStringByKey(keys[_idx/2]);
      			// even buttons store "0", odd buttons store "1" for keys[_idx/2]
      			String setting="";
      			if(_idx%2==0)
      			   setting="0";
      			else
      			   setting="1";
      			if(before.equalsIgnoreCase(setting))
      				return;
      		
      			// Saves the new value, then marks the clicked image g1 and its partner g2. Even
      			// indexes pair with the next image, odd ones with the previous.
      			cBasicSharePerferenceHelper.SaveStringWithKeyAndValue(keys[_idx/2], setting);
      			Log.d("abcd", "save " + setting);
      			if(setting.equalsIgnoreCase("0")){
      				btns[_idx].setImageResource(R.drawable.g1);
      				btns[_idx+1].setImageResource(R.drawable.g2);
      			}else{
      	    		btns[_idx].setImageResource(R.drawable.g1);
      	    		btns[_idx-1].setImageResource(R.drawable.g2);
      			}
      			
      			// _idx / 2 picks the key. 0 is AutoRefreschSetting, 1 is TsCnSetting and 2 is
      			// ColorSetting, so button 3 gives 1.
      			int _cIdx=_idx/2;
      			
      			after=cBasicSharePerferenceHelper.GetSavedStringByKey(keys[_cIdx]);
   			    switch(_cIdx){
      			    case 0:
      			    	// Data is reloaded only when AutoRefreschSetting goes from "1" to "0".
      			    	if(before.equalsIgnoreCase("1") && after.equalsIgnoreCase("0")){
      			    		globalPub.LoadTopJsHKData();
      			    	}
      			    	break;
      			    case 1:
      			    	// Going to "0" switches the app locale to traditional Chinese. With push
      			    	// on, it resubscribes with simplified push off. With push off, or with no
      			    	// AWS data, the tChi and sChi flags go straight to local storage.
      			    	if(before.equalsIgnoreCase("1") && after.equalsIgnoreCase("0")){
      			    		Log.d("abcd", "1 to 0");
      			    		setLocale("zh_TW",Locale.TRADITIONAL_CHINESE);
      			    		if(main1.mAWSData != null){
      			    			if(isPush){
      			    				main1.mAWSData.refreshDataFromStorage();
	      			    			main1.mAWSData.setAWS_ScPush(false);
	      			    			awsSubscript(main1.mAWSData.getAwsLocalValue());
      			    			}else{
		      			    		AWSLocalStorage _awsStorage = new AWSLocalStorage(context);
		          			    	_awsStorage.putBoolean("tChi", true);
		          			    	_awsStorage.putBoolean("sChi", false);
	      			    			main1.mAWSData.refreshDataFromStorage();
      			    			}
      			    		}
      			    		else
      			    		{
      			    			
      			    			AWSLocalStorage _awsStorage = new AWSLocalStorage(context);
          			    		_awsStorage.putBoolean("tChi", true);
          			    		_awsStorage.putBoolean("sChi", false);
      			    		}
      			    	}else if(before.equalsIgnoreCase("0") && after.equalsIgnoreCase("1")){
      			    		// Going to "1" mirrors the branch above: simplified Chinese locale,
      			    		// then simplified push on, or sChi true and tChi false in local
      			    		// storage.
      			    		Log.d("abcd", "0 to 1");
	      			    	setLocale("zh_CN",Locale.SIMPLIFIED_CHINESE);
	      			    	if(main1.mAWSData != null){
	      			    		if(isPush){
		      			    		main1.mAWSData.refreshDataFromStorage();
		      			    		main1.mAWSData.setAWS_ScPush(true);
		      			    		awsSubscript(main1.mAWSData.getAwsLocalValue());
	      			    		}else{
	      			   			        AWSLocalStorage _awsStorage = new AWSLocalStorage(context);
			          			        _awsStorage.putBoolean("tChi", false);
			          			        _awsStorage.putBoolean("sChi", true);
			      			    	    main1.mAWSData.refreshDataFromStorage();
	      			    		}
	      			    	}
	      			    	else{
		      			    		AWSLocalStorage _awsStorage = new AWSLocalStorage(context);
		          			    	_awsStorage.putBoolean("tChi", false);
		          			    	_awsStorage.putBoolean("sChi", true);
	      			    	}
      			    	}
      			    	// Rebuilds the rows so the visible labels pick up the new language.
      			    	notifyDataSetChanged();
      			    	break;
      			    case 2:
      			    	// Any colour change reloads the same data. Because of the early return,
      			    	// this is reached only on a real change.
      			    	globalPub.LoadTopJsHKData();
      			    	break;
      			      		  
      			  }
              }
              
            // Applies the second argument to the resources configuration and as the JVM default,
            // then hands the configuration to the Activity. context must be an Activity, or the
            // cast throws ClassCastException.
            public void setLocale(String string, Locale locale) {
            	  
      	      new Locale(string);
      	      Resources res = context.getResources();

      	      Configuration conf = res.getConfiguration();
      	      conf.locale = locale;
      	      Locale.setDefault(locale);
      	      res.updateConfiguration(conf, res.getDisplayMetrics());
      		  ((Activity) context).onConfigurationChanged(conf);

            }
          });

         }
	 ((TextView) (view.findViewById(R.id.txt_r_arrow_down))).setText(cBasicUqil.TranlateCn("紅色"));
     ((TextView) (view.findViewById(R.id.txt_g_arrow_down))).setText(cBasicUqil.TranlateCn("綠色"));
       
        // Tags the row with the holder of its switch layouts.
        view.setTag(_holder);
     }
   }else{
       CMyViewHolder tag=(CMyViewHolder)view.getTag();
	 }
      if(position==2){
       // Row 2 is a single clickable line that opens the disclaimer.
       view=mInflater.inflate(R.layout.moremainlistsimpleclass3, null);
       CMyViewHolder _holder;
	   _holder=new CMyViewHolder();
	   _holder.layoutRootRL=(RelativeLayout)view.findViewById(R.id.layoutSecondRoot);
	   _holder.titleText=(TextView)view.findViewById(R.id.title);
	   _holder.titleText.setText(cBasicUqil.TranlateCn("免責聲明"));
       _holder.layoutRootRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	showMainInfo();
			}
	   });
       _holder.position=position;
       view.setTag(_holder);
    }else if (position == 1){
    	// Falls back to "2.25" if the package lookup fails. The text is the version followed by
    	// "(100)", for example "3.1(100)".
    	String version = "2.25";
    	try {
    	    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    	    version = pInfo.versionName;
    	    
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
	       view=mInflater.inflate(R.layout.moremainlistsimpleclass4, null);
	       CMyViewHolder _holder;
		   _holder=new CMyViewHolder();
		   _holder.layoutRootRL=(RelativeLayout)view.findViewById(R.id.layoutRoot);
		   _holder.titleText=(TextView)view.findViewById(R.id.txt_version);
		   _holder.titleText.setText(version + "(100)");
	       _holder.position=position;
	       view.setTag(_holder);
	}
	return view;
	}		
	
	/**
	 * Cancels every notification this app has posted. The mute switches call it after an AWS
	 * update.
	 */
	public void clearPush(){
		NotificationManager _notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		_notificationManager.cancelAll(); 	
	}
	
	/**
	 * Replaces the static main1._awsManager with AWSManager.getInstance for this context, then
	 * passes the settings to subscrible. The push-off switch passes null.
	 */
	public void awsSubscript(AWSSettingMap settingMap){
			main1._awsManager = AWSManager.getInstance(context, null);
		main1._awsManager.subscrible(settingMap);
	}

	 /**
	  * Builds a news row with date and time, an ad row or a "more" row. It needs a "type" key; a
	  * missing one throws NullPointerException. Titles are shown as stored, without TranlateCn,
	  * and the time line is newsDate, a space, then newsTime.
	  */
	 protected View _initNewsList1(int position, View convertView, ViewGroup parent) {
	        CMyViewHolder _holder;
	        _holder = new CMyViewHolder();
	        String _type = _list.get(position).get("type").toString();
	    	if(_type.equalsIgnoreCase("ad"))
	    		_holder.datatype=2;
	    	else if(_type.equalsIgnoreCase("item"))
	    		_holder.datatype=1;
	    	else if(_type.equalsIgnoreCase("more"))
	    		_holder.datatype=3;
	        if (_holder.datatype == 1) {
	            convertView = mInflater.inflate(R.layout.newssimpleclass1, null); 
	            _holder.imageView = (ImageView) convertView.findViewById(R.id.statusMark);
	            _holder.newsTitleText =(TextView) convertView.findViewById(R.id.newsTitle);
	            _holder.newsTimeText =(TextView) convertView.findViewById(R.id.newsTime);
	        } else if(_holder.datatype == 2) {
	            convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
	        	_holder.isImage=true;
	        }else if(_holder.datatype==3){  
	        	convertView=mInflater.inflate(R.layout.newssimpleclassmore1,null);
	        }
	        _holder.position = position;
	        convertView.setTag(_holder);
	        if (_holder.datatype == 1) {
	        	// Hides the unread mark for entries carrying a "read" key, as in _initNewsData1.
	        	if(_list.get(position).containsKey("read"))
	  			  _holder.imageView.setVisibility(View.INVISIBLE);
	            _holder.newsTitleText.setText(_list.get(position).get("newsTitle").toString());
	            _holder.newsTimeText.setText(_list.get(position).get("newsDate").toString() + " " + _list.get(position).get("newsTime").toString());
	         }else if(_holder.datatype == 2) {
	       	  try{
	       		  if(_holder.isImage)
	        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
	        			}},_holder);
	       	  }catch(Exception e){}
	           
	        }
	        return convertView;
	    }

	

	/**
	 * Uses the same layouts and type rules as _initNewsList1, but the time line is _strDate
	 * applied to newsDate alone, with no newsTime.
	 */
	protected View _initExpertCommentList1(int position, View convertView,
			ViewGroup parent) {
		CMyViewHolder _holder;
		_holder = new CMyViewHolder();
		String _type = _list.get(position).get("type").toString();
    	if(_type.equalsIgnoreCase("ad"))
    		_holder.datatype=2;
    	else if(_type.equalsIgnoreCase("item"))
    		_holder.datatype=1;
    	else if(_type.equalsIgnoreCase("more"))
    		_holder.datatype=3;
		if (_holder.datatype == 1) {
				convertView = mInflater.inflate(R.layout.newssimpleclass1, null);
				_holder.imageView = (ImageView) convertView.findViewById(R.id.statusMark);
				_holder.newsTitleText = (TextView) convertView.findViewById(R.id.newsTitle);
				_holder.newsTimeText = (TextView) convertView.findViewById(R.id.newsTime);
		} else if(_holder.datatype == 2) {
			convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
			_holder.isImage=true;
		}else if(_holder.datatype==3){  
        	convertView=mInflater.inflate(R.layout.newssimpleclassmore1,null);
        }
		
		_holder.position = position;
		convertView.setTag(_holder);
		if (_holder.datatype == 1) {
			if(_list.get(position).containsKey("read"))
				  _holder.imageView.setVisibility(View.INVISIBLE);
			_holder.newsTitleText.setText(_list.get(position).get("newsTitle").toString());
			_holder.newsTimeText.setText(globalCommonFunction._strDate(_list.get(position).get("newsDate").toString()));
		} else if(_holder.datatype == 2) {
       	 try{
       		 if(_holder.isImage)
        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
        			}},_holder);
         }catch(Exception e){}
      }
		return convertView;
	}

	/**
	 * Builds a ranked stock row with order index, code and name shown as stored, without
	 * TranlateCn, or an ad row.
	 */
	protected View _initHotStockList1(int position, View convertView,ViewGroup parent) {
		CMyViewHolder _holder;
		_holder = new CMyViewHolder();
		if(_list.get(position).get("type")!=null && _list.get(position).get("type").toString().equalsIgnoreCase("ad"))
			_holder.datatype=2;
		else
			_holder.datatype=1;
		if (_holder.datatype == 1) {
			convertView = mInflater.inflate(R.layout.stockinfosimpleclass2, null);
            _holder.orderIndexText = (TextView) convertView.findViewById(R.id.orderIndex);
            _holder.stockCodeText = (TextView) convertView.findViewById(R.id.stockCode);
            _holder.stockChNameText = (TextView) convertView.findViewById(R.id.stockChName);
		} else if(_holder.datatype == 2) {
			convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
			_holder.isImage=true;
		}
		_holder.position = position;
		convertView.setTag(_holder);
		if (_holder.datatype == 1) {
			_holder.orderIndexText.setText(_list.get(position).get("orderIndex").toString());
			_holder.stockCodeText.setText(_list.get(position).get("stockCode").toString());
			_holder.stockChNameText.setText(_list.get(position).get("stockChName").toString());
		} else if(_holder.datatype == 2) {
       	 try{
       		 if(_holder.isImage)
        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
        			}},_holder);
         }catch(Exception e){}
      }
		return convertView;
	}
	
	/**
	 * Builds one A/H comparison row: the H and A codes, both prices, the percentage and a star
	 * when the two sides were updated at different times. Both codes are clickable and open the
	 * matching quote screen.
	 */
	protected View _initAhStockDiffList(int position, View convertView,ViewGroup parent) {
		CMyViewHolder _holder;
		_holder = new CMyViewHolder();
		if(_list.get(position).get("type")!=null && _list.get(position).get("type").toString().equalsIgnoreCase("ad"))
            _holder.datatype=2;
        else
            _holder.datatype=1;
		if (_holder.datatype == 1) {
			convertView = mInflater.inflate(R.layout.stocklistform_ah_stock_diff_list_item, null);
			_holder.stock_name=(TextView)convertView.findViewById(R.id.stock_name);
			_holder.h_stock_name=(TextView)convertView.findViewById(R.id.h_stock_name);
			_holder.h_stock_code=(TextView)convertView.findViewById(R.id.h_stock_code);
			_holder.hkd=(TextView)convertView.findViewById(R.id.hkd);
			_holder.hkd_value=(TextView)convertView.findViewById(R.id.hkd_value);
			_holder.a_stock_name=(TextView)convertView.findViewById(R.id.a_stock_name);
			_holder.a_stock_code=(TextView)convertView.findViewById(R.id.a_stock_code);
			_holder.rmb=(TextView)convertView.findViewById(R.id.rmb);
			_holder.rmb_value=(TextView)convertView.findViewById(R.id.rmb_value);
			_holder.percentage=(TextView)convertView.findViewById(R.id.percentage);
			_holder.percentage_value=(TextView)convertView.findViewById(R.id.percentage_value);
			// The three fixed labels come from the layout and go through TranlateCn on every bind.
			_holder.h_stock_name.setText(cBasicUqil.TranlateCn(_holder.h_stock_name.getText().toString()));
	    	_holder.a_stock_name.setText(cBasicUqil.TranlateCn(_holder.a_stock_name.getText().toString()));
	    	_holder.percentage.setText(cBasicUqil.TranlateCn(_holder.percentage.getText().toString()));
			
			String hName=cBasicUqil.TranlateCn(_list.get(position).get("hName").toString());
			_holder.stock_name.setText(hName);
			
			String hStockCode="";
			// A value counts as absent when the key is missing or holds the text "null" in any
			// case. Absent values show as empty text.
			if(_list.get(position).get("hStockCode")!=null && !_list.get(position).get("hStockCode").toString().equalsIgnoreCase("null"))
				hStockCode=_list.get(position).get("hStockCode").toString();
			_holder.h_stock_code.setText(hStockCode);
			
			String aStock="";
				if(_list.get(position).get("aStockCode")!=null && !_list.get(position).get("aStockCode").toString().equalsIgnoreCase("null"))
					aStock=_list.get(position).get("aStockCode").toString();
			
			// The A code is followed by getStockType of that code, even when the code is empty.
			_holder.a_stock_code.setText(aStock+globalCommonFunction.getStockType(aStock));
			
			String hPrice="";
			if(_list.get(position).get("hPrice")!=null && !_list.get(position).get("hPrice").toString().equalsIgnoreCase("null"))
				hPrice=_list.get(position).get("hPrice").toString();
			
			String aPriceRMB="";
			if(_list.get(position).get("aPriceRMB")!=null && !_list.get(position).get("aPriceRMB").toString().equalsIgnoreCase("null"))
				aPriceRMB=_list.get(position).get("aPriceRMB").toString();
			
			_holder.hkd_value.setText(hPrice);
			_holder.rmb_value.setText(aPriceRMB);
			
			// Copied into a final local so the click listener below captures the bound code.
			final String s1 = hStockCode;
			String HUpdateDate="";
			if(_list.get(position).get("hUpdateDate")!=null && !_list.get(position).get("hUpdateDate").toString().equalsIgnoreCase("null"))
				HUpdateDate=_list.get(position).get("hUpdateDate").toString();
			
			String AUpdateDate="";
			if(_list.get(position).get("aUpdateDate")!=null && !_list.get(position).get("aUpdateDate").toString().equalsIgnoreCase("null"))
				AUpdateDate=_list.get(position).get("aUpdateDate").toString();
			// A star after the name needs both update dates present and unequal; equal or missing
			// dates add nothing.
			if (HUpdateDate != null && !HUpdateDate.isEmpty() && AUpdateDate != null && !AUpdateDate.isEmpty() && !HUpdateDate.equals(AUpdateDate)) {
				_holder.stock_name.setText(_holder.stock_name.getText() + "*");
			}
			String s="";
			if(_list.get(position).get("percentage")!=null && !_list.get(position).get("percentage").toString().equalsIgnoreCase("null"))
				s=_list.get(position).get("percentage").toString();
			
			// Adds a "+" when the text has no sign, then a "%". "3.2" becomes "+3.2%" and "-1.5"
			// becomes "-1.5%". Empty text stays empty, and SetColTextColor then leaves the colour
			// unchanged.
			if (!s.isEmpty()) {
				if (s.contains("-")) {
				} else if (s.contains("+")) {
				} else {
					s = "+" + s;
				}
				s += "%";
			}
			_holder.percentage_value.setText(s);
			SetColTextColor(_holder.percentage_value, s);
			
			_holder.h_stock_code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// globalPub is filled lazily from the Activity's application, so context must
					// be an Activity here.
					if(globalPub==null)
						globalPub=(globalApp)((Activity)context).getApplication();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// getStockType2 picks the screen. HK opens StockActivity; SH and SZ open
					// cStockInfoDetailsSH with the matching subActivity. Each one registers the
					// code through globalPub.AddStock with its own number; any other type does
					// nothing.
					String type = globalCommonFunction.getStockType2(s1);
					if (type.equalsIgnoreCase("HK")) {
						intent.setClass(context, StockActivity.class);
						globalPub.AddStock(1998, s1);
					} else if (type.equalsIgnoreCase("SH")) {
						intent.setClass(context, cStockInfoDetailsSH.class);
						bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSH);
						globalPub.AddStock(1999, s1);
					} else if (type.equalsIgnoreCase("SZ")) {
						intent.setClass(context, cStockInfoDetailsSH.class);
						bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSZ);
						globalPub.AddStock(2004, s1);
					} else
						return;
					bundle.putString("_stockCode", s1);
					// hName, the H-side name, is sent as the stock name.
					bundle.putString("_stockChName", hName);
					bundle.putInt("dataType", 1);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
			final String s2 = aStock;
			// Same routing as the H listener, applied to the A code. It still sends hName as the
			// name.
			_holder.a_stock_code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(globalPub==null)
						globalPub=(globalApp)((Activity)context).getApplication();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String type = globalCommonFunction.getStockType2(s2);
					if (type.equalsIgnoreCase("HK")) {
						intent.setClass(context, StockActivity.class);
						globalPub.AddStock(1998, s2);
					} else if (type.equalsIgnoreCase("SH")) {
						intent.setClass(context, cStockInfoDetailsSH.class);
						bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSH);
						globalPub.AddStock(1999, s2);
					} else if (type.equalsIgnoreCase("SZ")) {
						intent.setClass(context, cStockInfoDetailsSH.class);
						bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSZ);
						globalPub.AddStock(2004, s2);
					} else
						return;
					bundle.putString("_stockCode", s2);
					bundle.putString("_stockChName", hName);
					bundle.putInt("dataType", 1);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		} else {
			convertView = mInflater.inflate(R.layout.stockinfoaditemclass1, null);
			_holder.isImage=true;
		}
		_holder.position = position;
		convertView.setTag(_holder);
		// Ad rows load their "res" image as in the other builders; failures are swallowed.
		if (_holder.datatype != 1) {
       	 try{
       		 if(_holder.isImage)
        		 asyncImageLoader.LoadRelativeLayoutHolderDrawable(_list.get(position).get("res").toString(),new AsyncImageLoader.RelativeLayoutHolderCallback(){ public void ImageLoaded(final Drawable imageDrawable,CMyViewHolder _holder){
        			}},_holder);
         }catch(Exception e){}
      }
		return convertView;
	}
	
	/**
	 * Video row. Types other than item or more get an empty view. The thumbnail URL is a fixed host plus
	 * videoThumbnail, and a missing key puts the text "null" into the URL.
	 */
	protected View _initVideoList1(int position, View convertView, ViewGroup parent){
		CMyViewHolder _holder;
		_holder = new CMyViewHolder();
		// A missing "type" key throws NullPointerException here.
		String _type = _list.get(position).get("type").toString();		
		if(_type.equalsIgnoreCase("item")){
			_holder.datatype = 1;
		}else if(_type.equalsIgnoreCase("more")){
			_holder.datatype = 3;
		}else
			return new View(context);
		View view = null;
		if (_holder.datatype == 1) {
			view = mInflater.inflate(R.layout.videoinfosimpleclass1, null);
			_holder.videoTitleText = (TextView) view.findViewById(R.id.videoTitle);
			_holder.videoTimeText = (TextView) view.findViewById(R.id.videoTime);
			_holder.videoThumbnailImageView = (ImageView) view.findViewById(R.id.videoThumbnail);
            _holder.position = position;
		}else if(_holder.datatype == 3) {
			view = mInflater.inflate(R.layout.newssimpleclassmore1, null);
		}
		// "more" rows are tagged with a holder whose view fields stay unset.
		view.setTag(_holder);
		if (_holder.datatype == 1) {
			_holder.videoTitleText.setText(_list.get(position).get("videoTitle").toString());
			// The time line is videoDate, a space, then videoTime, shown without TranlateCn.
			_holder.videoTimeText.setText(_list.get(position).get("videoDate").toString() + " " + _list.get(position).get("videoTime").toString());
			String _imgUrl = "http://203.0.113.10/" + _list.get(position).get("videoThumbnail");
			
			  try{
				  // The loader hands back the drawable with the holder. A null drawable leaves the
				  // layout's image, and exceptions from starting the load are swallowed.
				  asyncImageLoader.LoadImageViewHolderDrawable(_imgUrl,new AsyncImageLoader.ImageViewHolderCallback(){ 
					  public void ImageLoaded(final Drawable imageDrawable, final CMyViewHolder _holder){
	        		  
	        			if(imageDrawable !=null)
	        			   _holder.videoThumbnailImageView.setImageDrawable(imageDrawable);
	        			
	        			}},_holder);
						} catch (Exception e) {
			}
		}
		return view;
	}																					

	/**
	 * Opens TCWebViewMoney18 on the disclaimer page, passing its address in the "url" extra.
	 */
	private void showMainInfo() {
    	Intent intent = new Intent();
		intent.setClass(context, TCWebViewMoney18.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://203.0.113.10/ipad/ads/android/m18/TC/DisclaimerAndroid.html?fit320");	
		intent.putExtras(bundle);
    	context.startActivity(intent);
	}
	
	/**
	 * Red #da0000 for values containing "-", green #00A800 otherwise. When ColorSetting is "1" the
	 * two are swapped, so "+3.2%" turns red. A null view, null text or empty text leaves the
	 * colour untouched.
	 */
	public void SetColTextColor(TextView _textview1, String Value)
	{
		if(_textview1 == null || Value == null || Value.isEmpty()) 
			return;
		if (Value.contains("-")) {
			_textview1.setTextColor(Color.parseColor("#da0000"));
		} else
			_textview1.setTextColor(Color.parseColor("#00A800"));
		
		// The preference helper reads through a static context, so it is set before ColorSetting
		// is read.
		cBasicSharePerferenceHelper.m_Context=context;
		if(cBasicSharePerferenceHelper.GetSavedStringByKey("ColorSetting")!=null && cBasicSharePerferenceHelper.GetSavedStringByKey("ColorSetting").equalsIgnoreCase("1"))
		{
			if (!Value.contains("-")) 
				_textview1.setTextColor(Color.parseColor("#da0000"));
			else
				_textview1.setTextColor(Color.parseColor("#00A800"));
		}
	}
	
	/**
	 * Low and medium density screens get 13sp; high, extra-high and every other density get 15sp.
	 * Scaled pixels are used, so the user's font scale still applies.
	 */
	public void setListTimeSize(TextView _v){
		int _tempDpi=context.getResources().getDisplayMetrics().densityDpi;
    	switch(_tempDpi){
          case DisplayMetrics.DENSITY_LOW:_v.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
           break;
          case DisplayMetrics.DENSITY_MEDIUM:_v.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
           break;
          case DisplayMetrics.DENSITY_HIGH:_v.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
           break;
          case DisplayMetrics.DENSITY_XHIGH:_v.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
           break;
          default: _v.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
           break;
    	    }
    	}
	
	

}
