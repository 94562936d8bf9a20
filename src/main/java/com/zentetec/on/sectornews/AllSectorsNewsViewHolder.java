/*
 * Holds references to child views of list rows so callers can look them up once and then reach
 * them through plain fields. Each builder method takes a set of resource ids and a root view, runs
 * findViewById for each id on that root, casts the results and returns a new small holder object;
 * nothing is cached, so each call builds a fresh holder. An id not in the tree gives a null field,
 * and a view of another type makes the cast throw ClassCastException. The nested holders are
 * non-static inner classes, so each one belongs to the outer holder that created it.
 */
package com.zentetec.on.sectornews;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetec.on.cCustomView.CMyGallery;
import com.zentetec.on.cCustomView.TopCropImageView;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The outer fields are public and filled by callers; the class only provides builders and the
 * reset in EmptyRow.
 */
public class AllSectorsNewsViewHolder {

    public LinearLayout m_AdLayout;
    public View m_BackRow;
    public LinearLayout m_BorderView;
    public OnTvCommentaryRow m_CommentaryRow;
    public ContentGallary m_ContentGallary;
    public PosterGroup m_Focus1Grp;
    public PosterGroup m_Focus2Grp;
    public PosterGroup m_Focus3Grp;
    public PosterGroup m_Focus4Grp;
    public PosterGroup m_Focus5Grp;
    public PosterGroup m_Focus6Grp;
    public PosterGroup m_Focus7Grp;
    public PosterGroup m_Focus8Grp;
    public View m_FrontRow;
    public TextView m_HeaderTitle;
    public CMyGallery m_ImageGallery;
    public ImageView m_ImageView;
    public ImageView m_ModnIcon;
    public PosterGroup m_OdnGroup;
    public ImageView m_OdnIcon;
    public OdnTsnPoster m_OdnTsnPosterRow;
    public PosterGroup m_OntvGroup;
    public ArrayList<View> m_PagingList;
    public LinearLayout m_ParentLayout;
    public LinearLayout m_Row1;
    public LinearLayout m_Row2;
    public LinearLayout m_Row3;
    public ArrayList<WebView> m_RowAdBlockList;
    public ArrayList<LinearLayout> m_RowArr;
    public FrameLayout m_Separator;
    public SimpleRow m_SimpleRow;
    public SimpleRowMod m_SimpleRowModify;
    public TextView m_SubHeader;
    public TextView m_Text;
    public TextView m_TitleView;
    public PosterGroup m_TopFocus;
    public View m_TopFocusLayout;
    public PosterGroup m_TsnGroup;
    public PosterGroup m_TsnGroup1;
    public ImageView m_TsnIcon;

    /**
     * Clears only the front and back row references and leaves every other field as it was.
     */
    public void EmptyRow() {
	m_FrontRow = null;
	m_BackRow = null;
    }
	
    /**
     * The ids map to fields by position, not by name: _zoombtn fills m_Image, _playbtn fills
     * m_VdoImage, _caption fills m_Time and _poster fills m_Title, so callers must pass ids in
     * that order.
     */
    public OnTvCommentaryRow SetCommentaryRow(int _playbtn, int _zoombtn,
	    int _caption, int _poster, View _view) {

	OnTvCommentaryRow ReturnValue = new OnTvCommentaryRow();

	ReturnValue.m_Image = (ImageView) _view.findViewById(_zoombtn);
	ReturnValue.m_VdoImage = (ImageView) _view.findViewById(_playbtn);
	ReturnValue.m_Time = (TextView) _view.findViewById(_caption);
	ReturnValue.m_Title = (TextView) _view.findViewById(_poster);

	return ReturnValue;
    }
    
    
    
    /**
     * Fills the plain m_PosterImage and leaves m_PosterImageTop and m_ProgressBar null, so code
     * using the result must read m_PosterImage.
     */
    public ContentGallary SetGallary(int _playbtn, int _zoombtn,
	    int _caption, int _poster, int _theme, View _view) {

	ContentGallary ReturnValue = new ContentGallary();

	ReturnValue.m_PlayBtn = (ImageView) _view.findViewById(_playbtn);
	ReturnValue.m_Zoombtn = (ImageView) _view.findViewById(_zoombtn);
	ReturnValue.m_CaptionView = (TextView) _view.findViewById(_caption);
	ReturnValue.m_PosterImage = (ImageView) _view.findViewById(_poster);
	ReturnValue.m_BorderTheme = (RelativeLayout) _view.findViewById(_theme);
	return ReturnValue;
    }

    /**
     * All four ids are looked up without checks, so each must exist in _view or its field is null.
     */
    public SimpleRowMod SetSimpleRowMod(int _TextMix, int _Image,
	    int _VdoImage, int _ImageLayout, View _view) {

	SimpleRowMod ReturnValue = new SimpleRowMod();
	ReturnValue.m_TextMix = (TextView) _view.findViewById(_TextMix);
	ReturnValue.m_Image = (ImageView) _view.findViewById(_Image);
	ReturnValue.m_VdoImage = (ImageView) _view.findViewById(_VdoImage);
	ReturnValue.m_ImageLayout = (RelativeLayout) _view
		.findViewById(_ImageLayout);
	return ReturnValue;
    }

    /**
     * Unlike SetGallary, the poster id must point to a TopCropImageView and fills
     * m_PosterImageTop, with m_PosterImage left null; the extra _loader id fills the progress bar.
     */
    public ContentGallary SetGallaryTop(int _playbtn, int _zoombtn,
	    int _caption, int _poster, int _theme, int _loader, View _view) {

	ContentGallary ReturnValue = new ContentGallary();

	ReturnValue.m_PlayBtn = (ImageView) _view.findViewById(_playbtn);
	ReturnValue.m_Zoombtn = (ImageView) _view.findViewById(_zoombtn);
	ReturnValue.m_CaptionView = (TextView) _view.findViewById(_caption);
	ReturnValue.m_PosterImageTop = (TopCropImageView) _view
		.findViewById(_poster);
	ReturnValue.m_BorderTheme = (RelativeLayout) _view.findViewById(_theme);
	ReturnValue.m_ProgressBar = (ProgressBar) _view.findViewById(_loader);

	return ReturnValue;
    }
    
    
    /**
     * m_VdoIcon is never set here and stays null.
     */
    public OdnTsnPoster SetPosterRow(int _Image, int _TextView,
	    int _CaptionLayout, View _view) {

	OdnTsnPoster ReturnValue = new OdnTsnPoster();
	
	ReturnValue.m_PosterImage = (ImageView) _view.findViewById(_Image);
	ReturnValue.m_Caption = (TextView) _view.findViewById(_TextView);
	ReturnValue.m_CaptionLayout = (RelativeLayout) _view
		.findViewById(_CaptionLayout);
	

	return ReturnValue;
    }
    
    /**
     * Passing -1 for life360Icon skips that lookup and leaves the field null; ll_sector_list,
     * m_Title2 and m_Title3 are always left null by this overload.
     */
    public SimpleRow SetSimpleView(int _Border, int _Time, int _Title,
	    int _Image, int _VdoImage, int _ImageLayout,
	    int _parentLayout,int _ComLayout, View _view, int life360Icon) {

	SimpleRow ReturnValue = new SimpleRow();

	ReturnValue.m_Border = (LinearLayout) _view.findViewById(_Border);
	ReturnValue.m_Time = (TextView) _view.findViewById(_Time);
	ReturnValue.m_Title = (TextView) _view.findViewById(_Title);
	ReturnValue.m_Image = (ImageView) _view.findViewById(_Image);
	ReturnValue.m_VdoImage = (ImageView) _view.findViewById(_VdoImage);
	ReturnValue.m_ImageLayout = (RelativeLayout) _view
		.findViewById(_ImageLayout);
	ReturnValue.m_ParentLayout = (LinearLayout) _view.findViewById(_parentLayout);
	ReturnValue.m_CommentaryLayout = (LinearLayout) _view.findViewById(_ComLayout);
	if(life360Icon != -1) {
		ReturnValue.life360Icon = (ImageView) _view.findViewById(life360Icon);
	}
	return ReturnValue;
    }
    
    /**
     * Same lookups as the overload above, plus _AllSectorsLayout, which must point to a FlowLayout
     * and fills ll_sector_list.
     */
    public SimpleRow SetSimpleView(int _Border, int _Time, int _Title,
    	    int _Image, int _VdoImage, int _ImageLayout,
    	    int _parentLayout,int _ComLayout,int _AllSectorsLayout, View _view, int life360Icon) {
    	
    	SimpleRow ReturnValue = new SimpleRow();
    	
    	ReturnValue.m_Border = (LinearLayout) _view.findViewById(_Border);
    	ReturnValue.m_Time = (TextView) _view.findViewById(_Time);
    	ReturnValue.m_Title = (TextView) _view.findViewById(_Title);
    	ReturnValue.m_Image = (ImageView) _view.findViewById(_Image);
    	ReturnValue.m_VdoImage = (ImageView) _view.findViewById(_VdoImage);
    	ReturnValue.m_ImageLayout = (RelativeLayout) _view
    			.findViewById(_ImageLayout);
    	ReturnValue.m_ParentLayout = (LinearLayout) _view.findViewById(_parentLayout);
    	ReturnValue.m_CommentaryLayout = (LinearLayout) _view.findViewById(_ComLayout);
    	ReturnValue.ll_sector_list = (FlowLayout) _view.findViewById(_AllSectorsLayout);
    	if(life360Icon != -1) {
    		ReturnValue.life360Icon = (ImageView) _view.findViewById(life360Icon);
    	}
    	return ReturnValue;
        }

    public void hidefocus() {
    }

    // Ad layout and ad web view ids of -1 and video icon id of 0 are skipped
    public PosterGroup setGroup(int _f, int _i, int _T, int _P, int _v,
	    int _adWlayout, int _adW, View _view) {

	// The four row fields of the group are never set here, and m_imagePath keeps its empty
	// default.
	PosterGroup ReturnValue = new PosterGroup();

	ReturnValue.m_ParentFrame = (FrameLayout) _view.findViewById(_f);
	ReturnValue.m_ImageFrame = (TopCropImageView) _view.findViewById(_i);
	ReturnValue.m_CaptionFrame = (TextView) _view.findViewById(_T);
	ReturnValue.m_IndicatorFrame = (ProgressBar) _view.findViewById(_P);
	if(_adWlayout != -1) {
		ReturnValue.m_AdSqLayout = (LinearLayout) _view.findViewById(_adWlayout);
	}
	if(_adW != -1) {
		ReturnValue.m_AdSqWebView = (WebView) _view.findViewById(_adW);
	}
	if(_v != 0) {
		ReturnValue.m_VdoIcon = (ImageView) _view.findViewById(_v);
	}
	return ReturnValue;
    }

    /**
     * Holds the four views of one commentary row as filled by SetCommentaryRow.
     */
    public class OnTvCommentaryRow {

	    public ImageView m_Image;
	    public TextView m_Title;
	    public TextView m_Time;
	   public ImageView m_VdoImage;
	    
	
    }

    public class SimpleRowMod {

		public TextView m_TextMix;
    	public ImageView m_Image;
		public ImageView m_VdoImage;
    	public RelativeLayout m_ImageLayout;

    }

    /**
     * Only one of m_PosterImage and m_PosterImageTop is set, depending on which builder made the
     * object.
     */
    public class ContentGallary {

	public ImageView m_PlayBtn;
	public ImageView m_Zoombtn;
	public TopCropImageView m_PosterImageTop;
	public TextView m_CaptionView;
	public ImageView m_PosterImage;
	public RelativeLayout m_BorderTheme;
	public ProgressBar m_ProgressBar;
	
	public ContentGallary()
	{
	    m_PlayBtn = null;
	    m_Zoombtn = null;
	    m_CaptionView = null;
	    m_PosterImage = null;
	    m_PosterImageTop = null;
	    m_BorderTheme = null;
	    m_ProgressBar = null;
	}
    }

    public class OdnTsnPoster {

	public ImageView m_PosterImage;
    public ImageView m_VdoIcon;
	public TextView m_Caption;
	public RelativeLayout m_CaptionLayout;
    }

    /**
     * Views of one poster slot, plus helpers that reset its caption and loading indicator.
     */
    public class PosterGroup {

	public LinearLayout m_AdSqLayout;
	public WebView m_AdSqWebView;
	public TextView m_CaptionFrame;
	public TopCropImageView m_ImageFrame;
	public ProgressBar m_IndicatorFrame;
	public FrameLayout m_ParentFrame;
	public LinearLayout m_Row1;
	public LinearLayout m_Row2;
	public LinearLayout m_Row3;
	public LinearLayout m_Row4;
	public ImageView m_VdoIcon;
	/**
	 * Starts as an empty string rather than null, so it can be compared or read without a null
	 * check.
	 */
	public String m_imagePath = "";

	/**
	 * The null checks turn this and the other helpers into no-ops when the group was built without
	 * a matching view.
	 */
	public void HideProgessBar() {
	    if (m_IndicatorFrame != null) {
		m_IndicatorFrame.setVisibility(View.GONE);
	    }
	}

	/**
	 * Shows a fixed placeholder of four dashes rather than clearing the caption.
	 */
	public void EmptyText() {
	    if (m_CaptionFrame != null) {
		m_CaptionFrame.setText("----");
	    }
	}

	public void ShowProgressBar() {
	    if (m_IndicatorFrame != null) {
		m_IndicatorFrame.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * Puts the slot into its blank state: placeholder caption and hidden indicator.
	 */
	public void init() {
	    EmptyText();
	    HideProgessBar();
	}
    }

    /**
     * Filled by either SetSimpleView overload; fields the chosen overload does not look up stay
     * null.
     */
    public class SimpleRow {

		public LinearLayout m_Border;
		public TextView m_Time;
		public TextView m_Title;
	    public ImageView m_Image;
		public ImageView m_VdoImage;
		public RelativeLayout m_ImageLayout;
		public LinearLayout m_ParentLayout;
		public LinearLayout m_CommentaryLayout;
		public FlowLayout ll_sector_list;
		public TextView m_Title2;
		public TextView m_Title3;
		public ImageView life360Icon;
    }

}
