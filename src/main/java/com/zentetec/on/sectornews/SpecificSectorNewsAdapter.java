/*
 * Backs a news ListView with rows built from string-keyed maps. Each map's "type" entry picks the
 * row layout: article rows, a focus variant of them that shows an extra marker view, date
 * separators, commentary items with an author line, a "more" row, and inline ad WebViews. getView
 * inflates a layout and caches its view lookups in a holder only for fresh rows, then binds the
 * position's data on every call, so recycled rows are rebound by the same second switch.
 * AddCatadAtIdx splices ad rows into m_Data and refreshes the list. Pictures load asynchronously
 * through one shared loader, with each ImageView's tag holding the URL it is waiting for.
 */
package com.zentetec.on.sectornews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.basicSDK.cAsynLoaderSoftRefLrcachebk;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utilities.BitmapManager;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;

import m18NewSection.cM18Config;

/**
 * Rows are the maps in m_Data, which starts null, so the list reports no items until a caller
 * assigns it.
 */
public class SpecificSectorNewsAdapter extends BaseAdapter
{

	private int total = 0;

	/**
	 * Created on the first image request by either load method and reused for every later image in
	 * this adapter.
	 */
	public cAsynLoaderSoftRefLrcachebk m_SoftReferenceLoader;
	/**
	 * Row data. Each map's "type" value chooses the row layout, and a map without "type" gives
	 * view type 0. AddCatadAtIdx replaces this list wholesale rather than editing it in place.
	 */
	public ArrayList< HashMap< String, Object >> m_Data;

	public Context m_Context ;
	/**
	 * Width in dp. Half of it sets both sides of the size Rect passed to the image loader. Stays 0
	 * unless a caller assigns it.
	 */
	public int m_BannerWidth;
	public Activity m_Activity;
	/**
	 * Every ad WebView attached to a row. Created when the first ad row is inflated, and a view is
	 * appended only if it is not already listed.
	 */
	public ArrayList<WebView> _WebViewList;
	public SpecificSectorNewsAdapter(Context _context , Activity _Activity)
	{
		// The context is used for inflation and resources; the activity is handed to the image
		// loader.
		m_Context = _context;
		m_Activity = _Activity;
	}
	
	/**
	 * Copies m_Data into a new list, places an ad entry holding the WebView and its height before
	 * the item at the adjusted index, then swaps the copy in and refreshes. Does nothing while
	 * m_Data is null.
	 */
	public void AddCatadAtIdx(WebView web , int _idx , int _height){
		if(m_Data != null){
			ArrayList< HashMap< String, Object >> Data = new ArrayList< HashMap< String, Object >>();
			// Each existing ad row at or before _idx lowers the index by one. Example: [a, ad, b,
			// c] with _idx 3 finds one ad at 1, so _idx becomes 2 and the new ad lands before b,
			// giving [a, ad, newAd, b, c].
			int CorrectIdx = 0;
			for(int i = 0 ; i < m_Data.size(); i++){
				if(m_Data.get(i).containsKey("type"))
					if(m_Data.get(i).get("type").toString().equalsIgnoreCase("ad"))
						if(i <= _idx)
							CorrectIdx--;
			}
			_idx = _idx+CorrectIdx;
			// Insertion happens only when the adjusted index is between 0 and size-1. Any other
			// index leaves the copy identical to the old list.
			for(int i = 0 ; i < m_Data.size(); i++){
				if(i == _idx){
					HashMap<String, Object> tmpMap = new HashMap<String, Object>();
					tmpMap.put("type", "ad");
					tmpMap.put("view", web);
					tmpMap.put("animation", "yes");
					tmpMap.put("height",_height);
					Data.add(tmpMap);
				}
					
				Data.add(m_Data.get(i));
			}
			
			m_Data = Data;
			this.notifyDataSetChanged();
		}
	}

    @Override
    public int getCount()
    {
        return m_Data == null ? 0 : m_Data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_Data != null ? m_Data.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Always 0, so items carry no distinct ids.
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns type 0 for rows without a "type" key and for any call on a null or empty list.
        return m_Data == null || m_Data.isEmpty() ? 0 : (m_Data.get(position).containsKey("type") ? HandleDataType(position) : 0);
    }

    public int HandleDataType(int pos)
    {
        // Maps the "type" string, ignoring case, to a view type: focus 7, more 6, dateseparater 2,
        // commentaryitem 3, ad 8, anything else 1. Expects the "type" key to be present.
        return m_Data.get(pos).get("type").toString().equalsIgnoreCase("focus") ? 7 :
        (m_Data.get(pos).get("type").toString().equalsIgnoreCase("more") ? 6 : 
        (m_Data.get(pos).get("type").toString().equalsIgnoreCase("dateseparater") ? 2 : 
        (m_Data.get(pos).get("type").toString().equalsIgnoreCase("commentaryitem") ? 3 : 
        (m_Data.get(pos).get("type").toString().equalsIgnoreCase("ad") ? 8 : 1))));
    }

    @Override
    public int getViewTypeCount()
    {
        // Must exceed every value getItemViewType returns (8 at most) for ListView recycling to
        // accept the types.
        return 11;
    }

    public int SimpleCellLayout()
    {
        // Layout shared by type 1 and type 7 rows.
        return R.layout.specific_sectors_news_listview_item_simple;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        AllSectorsNewsViewHolder _holder;
        int theType = getItemViewType(position);
        
        // Only fresh rows are inflated and given a holder. A recycled convertView already carries
        // the holder for its view type in its tag, because the ListView hands back views of the
        // same type.
        if(convertView == null){
        	_holder = new AllSectorsNewsViewHolder();

        LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _holder.EmptyRow();
        
        
        switch(theType){
        
        // load ad block 
        
        case 8:
        	rowView = inflater.inflate(R.layout.listadblock, null);
        	_holder.m_AdLayout = (LinearLayout)rowView.findViewById(R.id.adBlockCat);
        	_holder.m_AdLayout.setBackgroundColor(Color.parseColor("#e1e1e1"));
        	rowView.setClickable(true);
        	_holder.m_Separator = null;
        	
        	if(_WebViewList == null)
        		_WebViewList = new ArrayList<WebView>();
        	break;
        
        // load data block
        	
        case 1:
        	rowView = inflater.inflate(SimpleCellLayout(), null);
        	_holder = ConfigSimpleCell(_holder,rowView);
        	break;

        case 2:
        	rowView = inflater.inflate(R.layout.newsseparatoritemm18, null);
        	_holder.m_Text = (TextView) rowView.findViewById(R.id.more);
        	break;
        case 3:
        	rowView = inflater.inflate(R.layout.newssimpleclasstwcomm18, null);
        	_holder.m_TitleView = (TextView)rowView.findViewById(R.id.newsTitle);
        	_holder.m_HeaderTitle = (TextView)rowView.findViewById(R.id.newsTitle2);
        	_holder.m_SubHeader = (TextView)rowView.findViewById(R.id.newsTitle3);
        	_holder.m_Text = (TextView)rowView.findViewById(R.id.newsTitle4);
        	_holder.m_ImageView = (ImageView)rowView.findViewById(R.id.thumbnail);
        	_holder.m_ParentLayout = (LinearLayout)rowView.findViewById(R.id.parentLayout);
        	_holder.m_BorderView = (LinearLayout)rowView.findViewById(R.id.block01);
        	break;
        case 6:
        	rowView = inflater.inflate(R.layout.newssimpleclassmore1, null);
        	_holder.m_Separator = null;
        	break;
        case 7:
        	rowView = inflater.inflate(SimpleCellLayout(),null);
        	// Focus rows reuse the simple article layout and only reveal the extra m18focus view.
        	rowView.findViewById(R.id.m18focus).setVisibility(View.VISIBLE);
        	_holder = ConfigSimpleCell(_holder,rowView);
        	break;
        }
        
        	// The holder travels with the view, so the else branch gets it back without repeating
        	// the findViewById lookups.
        	rowView.setTag(_holder);
        
        }else{
        	_holder = ((AllSectorsNewsViewHolder)rowView.getTag());
        }
        // This second switch binds the position's data on every call, for new and recycled rows
        // alike.
        switch(theType){
        case 3:
        	_holder.m_BorderView.setVisibility(View.GONE);
        	_holder.m_TitleView.setText(cBasicUqil.TranlateCn(m_Data.get(position)
                    .get("titlefield").toString())); 
        	// When an author name exists, the "-" + name suffix is cut from the title. For
        	// example, "Outlook-Writer" with kAuthorName "Writer" becomes "Outlook", and this text
        	// replaces the one set just above.
        	String title = m_Data.get(position).get("titlefield").toString();
        	
        	String HeaderTitle = m_Data.get(position).get("kCommentaryRow").toString();
        	if(m_Data.get(position).containsKey("kAuthorName"))
        		title = title.replace("-" + m_Data.get(position).get("kAuthorName").toString(), "");
        	_holder.m_TitleView.setText(cBasicUqil.TranlateCn(title));
        	
        	Log.i("tas","load tracking :" + m_Data.get(position).get("aurthorPic").toString() + " " + m_Data.get(position).get("kAuthorName").toString());
        	// Only a picture value longer than three characters is loaded; shorter values show the
        	// preload drawable.
        	if( m_Data.get(position).get("aurthorPic").toString().length() > 3){
        		String _url = m_Data.get(position).get("aurthorPic").toString();
        		Log.i("print", "print data out " + _url);
        		LoadImageWithInfoCom(_url,_holder.m_ImageView,R.drawable.money18_preload_androidcom);
        	}else{
        		_holder.m_ImageView.setImageResource(R.drawable.money18_preload_androidcom);
        	}
        	
        	// The header colour is teal unless the "read" entry equals "1", in which case it is
        	// grey.
        	String color = "#035e55";
        	if(m_Data.get(position).containsKey("read"))
        		if(m_Data.get(position).get("read").toString().equalsIgnoreCase("1"))
        			color = "#9D9D9D";
        	
        	// Header HTML is the bold, coloured commentary row name, then " - " and the author.
        	// The author title, when present, is appended in small grey text.
        	if(m_Data.get(position).containsKey("kAuthorName"))
        		HeaderTitle = 
        			"<font color=\"" + color + "\">" +  "<b>" + cBasicUqil.TranlateCn(HeaderTitle) + "</b>"  + "</font>" + 
        			" - " + cBasicUqil.TranlateCn(m_Data.get(position).get("kAuthorName").toString());
        	
        	if(m_Data.get(position).containsKey("kAuthorTitle"))
        		HeaderTitle = cBasicUqil.TranlateCn(HeaderTitle) + "  " + 
        		"<small>"  +  "<font color=\"#999999\">" + cBasicUqil.TranlateCn( m_Data.get(position).get("kAuthorTitle").toString()) + "</font>" + "</small>";
        	
        	_holder.m_HeaderTitle.setText(Html.fromHtml(cBasicUqil.TranlateCn(HeaderTitle)));
        	
        	// Read items rebuild the whole header in grey from the raw values and grey the title.
        	// Unread items, and items without "read", get a black title.
        	if(m_Data.get(position).containsKey("read")){
        		if(m_Data.get(position).get("read").toString().equalsIgnoreCase("1")){
        			
        			HeaderTitle = m_Data.get(position).get("kCommentaryRow").toString();
        			
        			if(m_Data.get(position).containsKey("kAuthorName"))
                		HeaderTitle = 
                			"<font color=\"#999999\">" +  "<b>" +HeaderTitle + "</b>"  + "</font>" + 
                			"<font color=\"#999999\">" + " - " + m_Data.get(position).get("kAuthorName").toString() + "</font>";
                	
        			if(m_Data.get(position).containsKey("kAuthorTitle"))
                		HeaderTitle = HeaderTitle + "  " + 
                		"<small>"  +  "<font color=\"#999999\">" + m_Data.get(position).get("kAuthorTitle").toString() + "</font>" + "</small>";
                	
                	_holder.m_HeaderTitle.setText(Html.fromHtml(cBasicUqil.TranlateCn(HeaderTitle)));
        			
        			_holder.m_TitleView.setTextColor(Color.parseColor("#9D9D9D"));
        		}else{
        			_holder.m_TitleView.setTextColor(Color.parseColor("#000000"));
        		}
        	}else{
        		_holder.m_TitleView.setTextColor(Color.parseColor("#000000"));
        	}

        	break;
        case 7:
        	
        	SetSimpleCell(_holder,position);
        	break;
        	
        case 1:
        	SetSimpleCell(_holder,position);
            break;
        case 8:
        		// The ad WebView comes from the row's data map, and its tag is the zone id that
        		// tells ads apart.
        		Log.i("save", "position : " + position);
        	
        		WebView tmpW = (WebView) m_Data.get(position).get("view");
        		
        		
        		String zoneId = (String) tmpW.getTag();
        		// Walks every other row holding a "view" and removes from this container any
        		// WebView whose zone differs, so a recycled ad row stops showing another row's ad.
        		for(int i = 0 ; i < m_Data.size() ; i++){
        			try{
	        			if(i != position){
	        				if(m_Data.get(i).containsKey("view")){
	        					
								WebView tmpWW = (WebView) m_Data.get(i).get("view");
								
								
								Log.i("zonetest","--zone id" + tmpWW.getTag().toString());
								
								if(!zoneId.equalsIgnoreCase(tmpWW.getTag().toString())){
									WebView InsideView = (WebView) _holder.m_AdLayout.findViewWithTag(tmpWW.getTag().toString());
									if(InsideView != null)
										_holder.m_AdLayout.removeView(InsideView);
								}
	        				}
	        			}
	        			

	        			// A View can have only one parent, so the WebView is detached from any
	        			// earlier container before it is added here. After it is added, later loop
	        			// passes find it by tag and skip the add.
	        			WebView ___v = (WebView) _holder.m_AdLayout.findViewWithTag(zoneId);
						if(___v == null){
							if(tmpW.getParent() != null)
								((ViewGroup) tmpW.getParent()).removeView(tmpW);
							if(!_WebViewList.contains(tmpW))
								_WebViewList.add(tmpW);
							_holder.m_AdLayout.addView(tmpW);
						}
        			}catch(Exception e){

        			}
       			
        		}
        	
        	break;
        case 6:
        	break;
        case 2:
        	// Date separator rows show the formatted "date" value.
        	_holder.m_Text.setText(cBasicUqil.cDateFormatter(m_Data.get(position).get("date").toString()));
        	break;
        }
        
        return rowView;
    }
    
    /**
     * Resolves the simple row's views through SetSimpleView and applies fixed defaults: the play
     * icon bitmap, a black third title, the preload thumbnail, and a hidden border and 360 icon.
     * Returns the same holder it received.
     */
    public AllSectorsNewsViewHolder ConfigSimpleCell(AllSectorsNewsViewHolder _holder, View rowView)
    {
    	_holder.m_SimpleRow = 
        		_holder.SetSimpleView(
                		R.id.block01,
                		R.id.newsTime,
                		R.id.newsTitle,
                		R.id.thumbnail,
                		R.id.thumbnail2,
                		R.id.block04,
                		R.id.parentLayout,
                		R.id.comTitleWrap,
                		rowView, R.id.vrIcon);
        	_holder.m_SimpleRow.m_VdoImage.setImageBitmap(readBitMap(m_Context, R.drawable.btn_play_ontv_hk));
        	_holder.m_SimpleRow.m_Title2 = (TextView) rowView.findViewById(R.id.newsTitle2);
        	_holder.m_SimpleRow.m_Title3 = (TextView) rowView.findViewById(R.id.newsTitle3);
        	_holder.m_SimpleRow.m_Title3.setTextColor(Color.parseColor("#000000"));
        	_holder.m_Separator = null;
        	// Screen info is fetched first. The thumbnail's layout params are then changed in
        	// place, with width and height computed by calcPx from 524.0 and 376.0 against the
        	// shared 1440.0 argument.
        	globalCommonFunction.getScreenInfo(m_Context);
        	FrameLayout.LayoutParams flp_content = (FrameLayout.LayoutParams) _holder.m_SimpleRow.m_Image.getLayoutParams();
        	flp_content.width = globalCommonFunction.calcPx(m_Context, 1440.0, 524.0);
        	flp_content.height = globalCommonFunction.calcPx(m_Context, 1440.0, 376.0);
        	
        	 _holder.m_SimpleRow.m_Image.setImageBitmap(readBitMap(m_Context, R.drawable.money18_preload_android));
        	 _holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
        	 _holder.m_SimpleRow.life360Icon.setVisibility(View.GONE);
        	
    	return _holder;
   }
    
    /**
     * Binds one article map to a simple row: title, thumbnail or video marker, read colouring,
     * date and time, text sizes and the 360 icon.
     */
    public void SetSimpleCell(AllSectorsNewsViewHolder _holder, int position)
    {
    	_holder.m_SimpleRow.m_Time.setVisibility(View.VISIBLE);
    	_holder.m_SimpleRow.m_Title.setText(cBasicUqil.TranlateCn(m_Data.get(position).get("titlefield").toString()));
    	
    	_holder.m_SimpleRow.m_ImageLayout.setVisibility(View.VISIBLE);
    	if(!m_Data.get(position).containsKey("thumbnailfield") && !m_Data.get(position).containsKey("vdothum"))
    		_holder.m_SimpleRow.m_ImageLayout.setVisibility(View.GONE);
    	
    	_holder.m_SimpleRow.m_VdoImage.setVisibility(View.VISIBLE);
    	if(!m_Data.get(position).containsKey("vdothum"))
    		_holder.m_SimpleRow.m_VdoImage.setVisibility(View.GONE);
    	// The video marker ends up hidden unless "vdothum", with line breaks removed, is longer
    	// than three characters.
    	_holder.m_SimpleRow.m_VdoImage.setVisibility(View.GONE);
    	if(m_Data.get(position).containsKey("vdothum"))
    		if(m_Data.get(position).get("vdothum").toString().replace("\n", "").replace("\r", "").length() > 3){
    			String _url = cM18Config.m_VdoImgHeader + m_Data.get(position).get("vdothum").toString().replace("\n", "").replace("\r", "");
    		_holder.m_SimpleRow.m_VdoImage.setVisibility(View.VISIBLE);
    		
    		
    	}
    	
    	if(m_Data.get(position).containsKey("thumbnailfield"))
    	{
    		// The thumbnail path swaps "s.jpg" for "p.jpg", so "123s.jpg" requests "123p.jpg"
    		// under the image header. LoadImageWithInfo swaps it back if that load fails.
    		String _url = cM18Config.m_HeaderPathForImg + m_Data.get(position).get("thumbnailfield").toString().replace("s.jpg", "p.jpg");
    		_holder.m_SimpleRow.m_ImageLayout.setVisibility(View.VISIBLE);
    		
    		LoadImageWithInfo(_url, _holder.m_SimpleRow, R.drawable.money18_preload_android);
    		
    	}else{
    		_holder.m_SimpleRow.m_ImageLayout.setVisibility(View.GONE);
    	}
    	
    	
    	// Read items ("read" equals "1") get a grey title and all others a black one. The border
    	// is hidden in every branch.
    	if(m_Data.get(position).containsKey("read")){
    		if(m_Data.get(position).get("read").toString().equalsIgnoreCase("1")){
    			_holder.m_SimpleRow.m_Title.setTextColor(Color.parseColor("#9D9D9D"));
    			_holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
    		}else{
    			_holder.m_SimpleRow.m_Title.setTextColor(Color.parseColor("#000000"));
    			_holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
    		}
    	}else{
    		_holder.m_SimpleRow.m_Title.setTextColor(Color.parseColor("#000000"));
    		_holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
    	}
    
		// Combines "datefield" with "timeField" into one formatted, translated string when
		// "datefield" is present.
		if(m_Data.get(position).containsKey("datefield"))
			_holder.m_SimpleRow.m_Time.setText(cBasicUqil.TranlateCn(cBasicUqil.cDateFormatterWithTime(m_Data.get(position).get("datefield").toString(),m_Data.get(position).get("timeField").toString())));
    	setListTitleSize(_holder.m_SimpleRow.m_Title);
    	setListTimeSize(_holder.m_SimpleRow.m_Time);
    	_holder.m_SimpleRow.life360Icon.setVisibility(View.GONE);
    	// The 360 icon shows only when "file360status" equals "ENABLED", ignoring case.
    	if(m_Data.get(position).containsKey("file360status"))
    		if(m_Data.get(position).get("file360status").toString().equalsIgnoreCase("ENABLED"))
    			_holder.m_SimpleRow.life360Icon.setVisibility(View.VISIBLE);
    	
    }
    
    /**
     * Loads an author picture into an ImageView. The view's tag stores the URL in flight, so a
     * repeated call for the same URL is ignored. A result is applied only if the tag still
     * matches, which drops images meant for a view since recycled to another row.
     */
    public void LoadImageWithInfoCom(String _url ,final ImageView _group, final int _PreloadImage){

    	if(_url != null){
        	if(_group.getTag() == null || !_group.getTag().toString().equalsIgnoreCase(_url)){
        		_group.setTag(_url);
        		
        		if (this.m_SoftReferenceLoader == null) {
    				this.m_SoftReferenceLoader = new cAsynLoaderSoftRefLrcachebk();
    			}

    		
    		// The size Rect is m_BannerWidth/2 dp square, converted to pixels. For example, a
    		// width of 200 at density 3.0 gives 300 px per side.
    		this.m_SoftReferenceLoader.LoadImageViewDrawable(_url, new cAsynLoaderSoftRefLrcachebk.ImageViewCallback()
    		{
    			@Override
    			public void ImageLoaded( Drawable imageDrawable, ImageView imageView, Handler mHandler)
    			{
    				
    			}

    			@Override
    			public void ImageLoaded( Drawable imageDrawable, Object imageView, Handler mHandler)
    			{
    				// The loader hands back the ImageView passed to it, so it is cast back here.
    				ImageView _row = (ImageView) imageView;
    				if (imageDrawable != null) {
    					if (_row.getTag().toString().equalsIgnoreCase(_url)) {
    						
    						// The old drawable's callback is cleared before replacement, so the
    						// drawable keeps no reference to this view.
    						if (_row.getDrawable() != null)
    							_row.getDrawable().setCallback(null);
    						
    						_row.setImageDrawable(imageDrawable);
    						_row.setScaleType(ImageView.ScaleType.CENTER_CROP);
    						Log.i("load image", "load image fail win "+_url);
    					}else{
    						Log.i("load image", "load image fail fail");
    					}
    				}else{
    					Log.i("load image", "load image fail ");
    					// retry the same url after clearing the tag
    					String tmp = _row.getTag().toString();
    					// Resetting the tag to "-" lets the tag guard pass, so the recursive call
    					// starts a fresh request for the saved URL.
    					_row.setTag("-");
    					LoadImageWithInfoCom(tmp, _row, R.drawable.money18_preload_androidcom);
    				}

    				// Clearing the delivered drawable's callback leaves it with no reference back
    				// to a view.
    				if (imageDrawable != null)
    					imageDrawable.setCallback(null);
    			}

    		}, _group, null, new Rect(0, 0, (int) dipToPixels(m_Context, m_BannerWidth/2),
    				(int) dipToPixels(m_Context, m_BannerWidth/2)),
    				_PreloadImage, _group, m_Activity);
        	}
    	}    	
    }

    
    /**
     * Works the same way as LoadImageWithInfoCom but for a simple row: the URL tag sits on
     * m_Image, and the row holder is the object the loader hands back.
     */
    public void LoadImageWithInfo(String _url ,final AllSectorsNewsViewHolder.SimpleRow _group, final int _PreloadImage){
    	
    	if(_url != null){
        	if(_group.m_Image.getTag() == null || !_group.m_Image.getTag().toString().equalsIgnoreCase(_url)){
        		_group.m_Image.setTag(_url);
        		
        		_group.m_Image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        		
        		if (this.m_SoftReferenceLoader == null) {
    				this.m_SoftReferenceLoader = new cAsynLoaderSoftRefLrcachebk();
    			}

    		
    		this.m_SoftReferenceLoader.LoadImageViewDrawable(_url, new cAsynLoaderSoftRefLrcachebk.ImageViewCallback()
    		{
    			@Override
    			public void ImageLoaded( Drawable imageDrawable, ImageView imageView, Handler mHandler)
    			{
    				
    			}

    			@Override
    			public void ImageLoaded( Drawable imageDrawable, Object imageView, Handler mHandler)
    			{
    				AllSectorsNewsViewHolder.SimpleRow _row = (AllSectorsNewsViewHolder.SimpleRow) imageView;
    				if (imageDrawable != null) {
    					if (_row.m_Image.getTag().toString().equalsIgnoreCase(_url)) {
    						
    						if (_row.m_Image.getDrawable() != null)
    							_row.m_Image.getDrawable().setCallback(null);
    						
    						_row.m_Image.setImageDrawable(imageDrawable);
    						_row.m_Image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    					}
    				}else{
    					// fall back to the small image variant
    					Log.i("log", "image error reload " + _row.m_Image.getTag().toString());
    					// Reverses the "s.jpg" to "p.jpg" swap made in SetSimpleCell before the
    					// retry. The "-" tag lets the guard accept the new request.
    					String tmp = _row.m_Image.getTag().toString().replace("p.jpg", "s.jpg");
    					_row.m_Image.setTag("-");
    					LoadImageWithInfo(tmp, _row, R.drawable.money18_preload_android);
    				}

    				if (imageDrawable != null)
    					imageDrawable.setCallback(null);
    			}

    		}, _group, null, new Rect(0, 0, (int) dipToPixels(m_Context, m_BannerWidth/2),
    				(int) dipToPixels(m_Context, m_BannerWidth/2)),
    				_PreloadImage, _group.m_Image, m_Activity);
        	}
    	}    	
    }
    
    /**
     * Converts dp to px using the display density. For example, 100 dp at density 2.0 gives 200.0.
     */
    public float dipToPixels(Context context, float dipValue)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * The context is unused; the bitmap comes from BitmapManager by resource id alone.
     */
    public Bitmap readBitMap(Context context, int resId)
    {
        return BitmapManager.getBitmap565(resId);
    }
    
    
    /**
     * Title size by density bucket: 17 dp for low and medium, 21 dp for high, extra-high and every
     * other density.
     */
    public void setListTitleSize(TextView _v)
  	{
  		int _Density =  m_Context.getResources().getDisplayMetrics().densityDpi;

  		switch (_Density) {
  		case DisplayMetrics.DENSITY_LOW:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
  			break;
  		case DisplayMetrics.DENSITY_MEDIUM:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
  			break;
  		case DisplayMetrics.DENSITY_HIGH:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
  			break;
  		case DisplayMetrics.DENSITY_XHIGH:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
  			break;
  		default:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
  			break;
  		}

  	}
    
    /**
     * Time text size by density bucket: 13 dp for low and medium, 15 dp for every other density.
     */
    public void setListTimeSize(TextView _v)
  	{
  		int _Density = m_Context.getResources().getDisplayMetrics().densityDpi;

  		switch (_Density) {
  		case DisplayMetrics.DENSITY_LOW:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
  			break;
  		case DisplayMetrics.DENSITY_MEDIUM:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
  			break;
  		case DisplayMetrics.DENSITY_HIGH:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
  			break;
  		case DisplayMetrics.DENSITY_XHIGH:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
  			break;
  		default:
  			_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
  			break;
  		}
  	}
}
