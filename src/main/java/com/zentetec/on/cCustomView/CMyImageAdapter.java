/*
 * Feeds a gallery widget with one row per map in the list, each showing an image plus a caption.
 * getView inflates a row once, keeps its views in a cListViewHolder tag for reuse, and picks the
 * row's controls and image key from the map's "typeTag". LoadImageWithInfo shows the placeholder
 * bitmap at once, then asks AsyncImageLoaderOncc for the real image. The ContentGallary callback
 * applies that image only if the row still has the same url tag. Play buttons are collected in
 * viewList so recycleMemory can detach their drawable callbacks when the gallery is torn down.
 */
package com.zentetec.on.cCustomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentetec.on.R;
import com.zentetec.on.utilities.BitmapManager;
import com.zentetec.utils.general.ext.AsyncImageLoaderOncc;

import java.util.ArrayList;
import java.util.HashMap;

public class CMyImageAdapter extends BaseAdapter{
	public Context context = null;
	public ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String,Object>>();
	public int imageType = 1;
	public int galleryType = 1;
	public String m_ThemeColor = "";

	public int m_PreLoadIcon = 0;
    public Activity m_Activity = null;
    /**
     * Grows by one play button per newly inflated row and is emptied only by recycleMemory.
     */
    public ArrayList viewList = new ArrayList(); // imageview list
	
	public AsyncImageLoaderOncc m_asyncImageLoader;
    protected LayoutInflater mInflater;
    
	public CMyImageAdapter(Context _context, ArrayList<HashMap<String, Object>> list, int _galleryType, int _imageType, String _ThemeColor,int _Preloadresource, Activity _Activity) {
		context = _context;
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity)context;
        // Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(activity.getApplicationContext());	
		_list = list;
		imageType = _imageType;
		galleryType = _galleryType;
		m_asyncImageLoader = new AsyncImageLoaderOncc(context, _Activity);
		m_ThemeColor = _ThemeColor;
		m_PreLoadIcon = _Preloadresource;
		m_Activity = _Activity;
		
	}
	
	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}
	public int Layout() {
		return R.layout.newscontentimagegallerysimpleclass1;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		cListViewHolder _holder;
		
		// New rows get their holder and play icon once; recycled rows reuse the holder stored in
		// the tag.
		if (rowView == null) {
			_holder = new cListViewHolder();
			rowView = mInflater.inflate(Layout(), null);
			_holder.m_ContentGallary = _holder.SetGallary(R.id.playVideo, R.id.imageZoom, R.id.title, R.id.image, R.id.captionWrapper, rowView);
			_holder.m_ContentGallary.m_PlayBtn.setImageBitmap(readBitMap(context, R.drawable.btn_play_ontv));
			viewList.add(_holder.m_ContentGallary.m_PlayBtn);
			rowView.setTag(_holder);
		} else {
			_holder = (cListViewHolder) rowView.getTag();			
		}
			
		// m_ThemeColor must be a string Color.parseColor accepts, or every getView call throws.
		_holder.m_ContentGallary.m_BorderTheme.setBackgroundColor(Color.parseColor(m_ThemeColor)); 
		_holder.m_ContentGallary.m_PosterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String thumbnailImg = "";
		// Every map needs a "typeTag" entry, or toString throws NullPointerException. Video rows
		// must also carry "thumbnailfield". Other rows fall back to an empty url when
		// "bigthumbnailfield" is absent, which leaves the placeholder showing.
		if (_list.get(position).get("typeTag").toString().equalsIgnoreCase("vdoTag")) {
			_holder.m_ContentGallary.m_PlayBtn.setVisibility(View.VISIBLE);
			_holder.m_ContentGallary.m_Zoombtn.setVisibility(View.GONE);
			thumbnailImg = _list.get(position).get("thumbnailfield").toString();
		}else {
			_holder.m_ContentGallary.m_PlayBtn.setVisibility(View.GONE);
			_holder.m_ContentGallary.m_Zoombtn.setVisibility(View.VISIBLE);
				if (_list.get(position).containsKey("bigthumbnailfield"))
					thumbnailImg = _list.get(position).get("bigthumbnailfield").toString();
		}
		_holder.m_ContentGallary.m_Zoombtn.setVisibility(View.GONE);
		
		String captionStr = "";		
		if (_list.get(position).containsKey("shortCaption"))  
			captionStr = _list.get(position).get("shortCaption").toString();
		// The position counter is added only when there is more than one item. For example,
		// caption "Goal" at position 0 of 3 becomes "Goal[1/3]".
		if (_list.size() > 1)
			LoadImageWithInfo(thumbnailImg, _holder.m_ContentGallary, m_PreLoadIcon, captionStr+"["+(position + 1)+"/"+_list.size()+"]");
		else
			LoadImageWithInfo(thumbnailImg, _holder.m_ContentGallary, m_PreLoadIcon, captionStr);
		return rowView;
	}
    
	public void LoadImageWithInfo(final String _url, cListViewHolder.ContentGallary _group,
			int _PreloadImage, final String _caption) {
		// The placeholder is shown first so a recycled row doesn't keep the previous item's image
		// while loading. The casts require the poster to sit in a RelativeLayout inside a
		// LinearLayout.
		_group.m_PosterImage.setImageBitmap(readBitMap(context, _PreloadImage));
		((RelativeLayout)_group.m_PosterImage.getParent()).invalidate();
		((LinearLayout)((RelativeLayout)_group.m_PosterImage.getParent()).getParent()).invalidate();
		if (_url == null || _url.equalsIgnoreCase("")) return;
		// The url tag lets the callback tell whether this row was reused for another item before
		// the load finished.
		_group.m_PosterImage.setTag(_url);
			// Only the ContentGallary overload below acts on the result; the other overloads do
			// nothing.
			m_asyncImageLoader.LoadImageViewHolderDrawable(_url, new AsyncImageLoaderOncc.ImageViewHolderCallback() {
				
				@Override
				public void ImageLoaded(Drawable imageDrawable, cListViewHolder _OdnTsnRow) {
				}

				@Override
				public void ImageLoaded(Drawable imageDrawable,
						cListViewHolder.PosterGroup _holder) {
					
				}

				@Override
				public void ImageLoaded(Drawable imageDrawable,
						cListViewHolder.SimpleRow _row) {
					
				}

				@Override
				public void ImageLoaded(Drawable imageDrawable,
						cListViewHolder.OnTvCommentaryRow _OdnTsnRow) {
					
				}

				@Override
				public void ImageLoaded(Drawable imageDrawable,
						cListViewHolder.OdnTsnPoster _OdnTsnRow) {
					
				}

				@Override
				public void ImageLoaded(Drawable imageDrawable,
						cListViewHolder.ContentGallary _OdnTsnRow) {
					if (imageDrawable != null) {
						// Only apply if the view still shows the same url
						if (_OdnTsnRow.m_PosterImage.getTag().toString().equalsIgnoreCase(_url)) {
							// The loaded image is fit inside the view, whereas the placeholder was
							// center-cropped.
							_OdnTsnRow.m_PosterImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
							// The placeholder's callback is detached before it is replaced.
							_OdnTsnRow.m_PosterImage.getDrawable().setCallback(null);
							_OdnTsnRow.m_PosterImage.setImageDrawable(imageDrawable); // loaded image	
							// The caption is written only when an image is applied, so rows
							// without a url keep whatever text the layout or a previous use left.
							_OdnTsnRow.m_CaptionView.setText(_caption);
						}else  {
							Log.i("i", "l am here");
						}
						
						imageDrawable.setCallback(null);
						
					}
					
				}

				@Override
				public void ImageLoaded(Drawable imageDrawable, Object _holder) {
					
				}
				
			}, _group);
	}
	/**
	 * Detaches drawable callbacks from every tracked play button, then drops the references so the
	 * list stops holding the views.
	 */
	public void recycleMemory() {
		for (int i = 0; i< viewList.size(); i++) { 
			ImageView iv = (ImageView)viewList.get(i);
			if (iv.getDrawable() != null)
				iv.getDrawable().setCallback(null);
		}
		viewList.clear();
		System.gc();
	}
	/**
	 * Looks up the bitmap in BitmapManager by resource id; the context argument is not used.
	 */
	public static Bitmap readBitMap(Context context, int resId){  
        return BitmapManager.getBitmap565(resId);
    }
	
}
