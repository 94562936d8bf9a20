/*
 * Turns a list of string-keyed maps into ListView rows, choosing a layout from each map's "type"
 * entry. The caller assigns m_Data directly, and AddCatadAtIdx later rebuilds that list with ad
 * entries that wrap WebViews. getView works in two phases. The first time a view of a given type
 * is needed, it inflates the layout and caches the found child views in an
 * AllSectorsNewsViewHolder stored as the row's tag. On every call it then binds the current map
 * into that holder. Thumbnails and author pictures go through one lazily created async loader, and
 * each target view is tagged with its URL so that late results for recycled rows are dropped.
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
import com.zentetec.on.sectornews.gson.Sector;
import com.zentetec.on.utilities.BitmapManager;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m18NewSection.cM18Config;

import org.apmem.tools.layouts.FlowLayout;

public class AllSectorNewsAdapter extends BaseAdapter {
    private int total;
    public Context m_Context;
    /**
     * Row data, one map per row. "type" selects the layout and the other keys depend on it. It is
     * null until the caller assigns it, and AddCatadAtIdx replaces it with a new list instead of
     * changing it in place.
     */
    public ArrayList<HashMap<String, Object>> m_Data;
    /**
     * Created on the first image request by either load method and then shared by both.
     */
    public cAsynLoaderSoftRefLrcachebk m_SoftReferenceLoader;
    /**
     * Half of this value, taken as dip and converted to pixels, gives the side of the square
     * bounds passed to the image loader. It stays 0 unless the caller sets it.
     */
    public int m_BannerWidth;
    public Activity m_Activity;
    /**
     * Created when the first ad row is inflated. Each time getView attaches an ad WebView, that
     * WebView is appended here.
     */
    public ArrayList<WebView> _WebViewList;

    /**
     * m_Data is left null, so getCount reports 0 rows until the caller assigns the list.
     */
    public AllSectorNewsAdapter(Context _context, Activity _Activity) {
        total = 0;
        m_Context = _context;
        m_Activity = _Activity;
    }

    /**
     * Inserts an ad entry for the given WebView by copying every existing entry into a new list
     * and adding the ad map just before the corrected index. Example: m_Data = [n0, ad, n1, n2]
     * and _idx = 3. One ad lies at an index up to 3, so _idx becomes 2, and the result is [n0, ad,
     * newAd, n1, n2]. If the corrected index is negative or not below the size, the copy holds no
     * new entry but the list is still swapped and observers notified. A null m_Data does nothing.
     */
    public void AddCatadAtIdx(WebView web, int _idx, int _height) {
        int i;
        if (m_Data != null) {
            ArrayList<HashMap<String, Object>> Data = new ArrayList<HashMap<String, Object>>();
            int CorrectIdx = 0;
            // shift the target index back by the ads already placed at or before it
            for (i = 0; i < m_Data.size(); i++) {
                // Counts only ads whose own index is at or before the caller's original index, not
                // the corrected one.
                if (m_Data.get(i).containsKey("type") &&
                        m_Data.get(i).get("type").toString().equalsIgnoreCase("ad") &&
                        (i <= _idx)
                    )
                    CorrectIdx--;
            }
            _idx = _idx + CorrectIdx;
            for (i = 0; i < m_Data.size(); i++) {
                if (i == _idx) {
                    HashMap<String, Object> tmpMap = new HashMap<String, Object>();
                    // The "ad" type makes HandleDataType return 8. Of this map, getView reads only
                    // "type" and "view".
                    tmpMap.put("type", "ad");
                    tmpMap.put("view", web);
                    tmpMap.put("animation", "yes");
                    tmpMap.put("height", _height);
                    Data.add(tmpMap);
                }
                Data.add(m_Data.get(i));
            }
            // Swapping the list and then notifying makes the ListView ask again for the count and
            // rebind its visible rows against the new positions.
            m_Data = Data;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return m_Data == null ? 0 : m_Data.size();
    }

    public Object getItem(int position) {
        return m_Data != null ? m_Data.get(position) : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    public int getItemViewType(int position) {
        if (m_Data == null || m_Data.isEmpty())
            return 0;

        // Rows without a "type" key fall to type 0.
        if (!m_Data.get(position).containsKey("type")) {
            return 0;
        } else {
            return HandleDataType(position);
        }
    }

    /**
     * Needs a non-null "type" value at pos and compares it ignoring case. The results are focus→7,
     * more→6, dateseparater→2, commentaryitem→3, ad→8, and 1 for any other value. Example: "Focus"
     * gives 7, and "news" gives 1.
     */
    public int HandleDataType(int pos) {

        if (m_Data.get(pos).get("type").toString().equalsIgnoreCase("focus"))
            return 7;

        if (m_Data.get(pos).get("type").toString().equalsIgnoreCase("more"))
            return 6;

        if (m_Data.get(pos).get("type").toString().equalsIgnoreCase("dateseparater"))
            return 2;

        if (m_Data.get(pos).get("type").toString().equalsIgnoreCase("commentaryitem"))
            return 3;

        if (m_Data.get(pos).get("type").toString().equalsIgnoreCase("ad"))
            return 8;

        return 1;
    }

    /**
     * ListView requires each getItemViewType result to lie in 0..count-1. The highest type
     * returned is 8, so 11 covers them. Any count of 9 or less would break view recycling for ad
     * rows.
     */
    public int getViewTypeCount() {
        return 11;
    }

    /**
     * Both plain rows (type 1) and focus rows (type 7) inflate this layout.
     */
    public int SimpleCellLayout() {
        return R.layout.all_sectors_news_listview_item_simple;
    }

    /**
     * ListView only passes back a convertView that was made for the same view type. Because of
     * that, the holder read from its tag always has the fields that the matching case below filled
     * in.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int theType = getItemViewType(position);
        AllSectorsNewsViewHolder _holder;
        if (convertView == null) {
            _holder = new AllSectorsNewsViewHolder();
            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            _holder.EmptyRow();
            switch (theType) {


                case 1:
                    rowView = inflater.inflate(SimpleCellLayout(), null);
                    _holder = ConfigSimpleCell(_holder, rowView);
                    break;
                case 7:
                    rowView = inflater.inflate(SimpleCellLayout(), null);
                    // A focus row differs from a plain row only by this marker, which is set once
                    // at inflation. Type 7 views are only reused for type 7 rows, so binding never
                    // has to reset it.
                    rowView.findViewById(R.id.m18focus).setVisibility(View.VISIBLE);
                    _holder = ConfigSimpleCell(_holder, rowView);
                    break;
                case 2:
                    rowView = inflater.inflate(R.layout.newsseparatoritemm18, null);
                    _holder.m_Text = (TextView) rowView.findViewById(R.id.more);
                    break;
                case 3:
                    rowView = inflater.inflate(R.layout.newssimpleclasstwcomm18, null);
                    _holder.m_TitleView = (TextView) rowView.findViewById(R.id.newsTitle);
                    _holder.m_HeaderTitle = (TextView) rowView.findViewById(R.id.newsTitle2);
                    _holder.m_SubHeader = (TextView) rowView.findViewById(R.id.newsTitle3);
                    _holder.m_Text = (TextView) rowView.findViewById(R.id.newsTitle4);

                    _holder.m_ImageView = (ImageView) rowView.findViewById(R.id.thumbnail);
                    _holder.m_ParentLayout = (LinearLayout) rowView.findViewById(R.id.parentLayout);
                    _holder.m_BorderView = (LinearLayout) rowView.findViewById(R.id.block01);
                    break;

                // "more" rows get no binding step in the second switch, so their layout is shown
                // as inflated.
                case 6:
                    rowView = inflater.inflate(R.layout.newssimpleclassmore1, null);
                    _holder.m_Separator = null;
                    break;

                // The ad container starts empty. The WebView is attached during binding because a
                // recycled container may have to show a different ad.
                case 8:
                    rowView = inflater.inflate(R.layout.listadblock, null);
                    _holder.m_AdLayout = (LinearLayout) rowView.findViewById(R.id.adBlockCat);

                    _holder.m_AdLayout.setBackgroundColor(Color.parseColor("#e1e1e1"));

                    // Marking the row clickable lets it take touches itself rather than passing
                    // them on as a ListView item click.
                    rowView.setClickable(true);
                    _holder.m_Separator = null;
                    if(_WebViewList==null)
                    	_WebViewList=new ArrayList<WebView>();
                    break;
            }
            // Storing the holder as the tag lets the recycled path skip every findViewById call.
            rowView.setTag(_holder);
        }
        else {
            _holder = (AllSectorsNewsViewHolder) rowView.getTag();
        }
        // Binding runs on every call, for new and recycled views alike, so each field set here
        // must also be reset for rows that lack the data.
        switch (theType) {
            case 7:
            case 1:
                SetSimpleCell(_holder, position);
                break;
            case 3:
                _holder.m_BorderView.setVisibility(View.GONE);
                // The title set here is replaced a few lines down, after any "-" plus author name
                // suffix is removed. Example: titlefield "Outlook-Writer" with kAuthorName
                // "Writer" becomes "Outlook".
                _holder.m_TitleView.setText(cBasicUqil.TranlateCn(m_Data.get(position).get("titlefield").toString()));

                String title = m_Data.get(position).get("titlefield").toString();
                // kCommentaryRow must be present, because toString is called on it without a
                // check.
                String HeaderTitle = m_Data.get(position).get("kCommentaryRow").toString();

                if (m_Data.get(position).containsKey("kAuthorName"))
                    title = title.replace("-" + m_Data.get(position).get("kAuthorName").toString(), "");

                _holder.m_TitleView.setText(cBasicUqil.TranlateCn(title));
                // This log reads aurthorPic and kAuthorName without containsKey checks, so
                // commentary rows need both keys.
                Log.i("tas", "load tracking :" + m_Data.get(position).get("aurthorPic").toString()+" "+m_Data.get(position).get("kAuthorName").toString());
                // Values of three characters or fewer count as "no picture", and the placeholder
                // drawable is shown instead.
                if (m_Data.get(position).get("aurthorPic").toString().length() > 3) {
                    String _url = m_Data.get(position).get("aurthorPic").toString();
                    Log.i("print", "print data out " + _url);
                    LoadImageWithInfoCom(_url, _holder.m_ImageView, R.drawable.money18_preload_androidcom);

                } else _holder.m_ImageView.setImageResource(R.drawable.money18_preload_androidcom);
                // The bold header colour switches to grey only when "read" equals "1", ignoring
                // case.
                String color = "#035e55";

                if (m_Data.get(position).containsKey("read")) {
                    if (m_Data.get(position).get("read").toString().equalsIgnoreCase("1")) {
                        color = "#9D9D9D";
                    }
                }
                // Builds "<font><b>row</b></font> - author" markup. Html.fromHtml below turns the
                // tags into styled text.
                if (m_Data.get(position).containsKey("kAuthorName")) {
                    HeaderTitle = "<font color=\"" + color + "\">" + "<b>" + cBasicUqil.TranlateCn(HeaderTitle) + "</b>" + "</font>" + " - " + cBasicUqil.TranlateCn(m_Data.get(position).get("kAuthorName").toString());
                }

                // This wraps whatever HeaderTitle holds so far, including the author markup, and
                // appends the author title in small grey text.
                if (m_Data.get(position).containsKey("kAuthorTitle")) {
                    HeaderTitle = cBasicUqil.TranlateCn(HeaderTitle) + "  " + "<small>" + "<font color=\"#999999\">" + cBasicUqil.TranlateCn(m_Data.get(position).get("kAuthorTitle").toString()) + "</font>" + "</small>";
                }

                _holder.m_HeaderTitle.setText(Html.fromHtml(cBasicUqil.TranlateCn(HeaderTitle)));

                // For read rows the header is rebuilt fully grey and replaces the text set just
                // above. TranlateCn is then applied once to the whole markup.
                if (m_Data.get(position).containsKey("read")) {
                    if (m_Data.get(position).get("read").toString().equalsIgnoreCase("1")) {
                        HeaderTitle = m_Data.get(position).get("kCommentaryRow").toString();
                        if (m_Data.get(position).containsKey("kAuthorName")) {
                            HeaderTitle = "<font color=\"#999999\"><b>" + HeaderTitle + "</b>" + "</font><font color=\"#999999\">" + " - " + m_Data.get(position).get("kAuthorName").toString() + "</font>";
                        }

                        if (m_Data.get(position).containsKey("kAuthorTitle")) {
                            HeaderTitle += "  " + "<small>" + "<font color=\"#999999\">" + m_Data.get(position).get("kAuthorTitle").toString() + "</font>" + "</small>";
                        }

                        _holder.m_HeaderTitle.setText(Html.fromHtml(cBasicUqil.TranlateCn(HeaderTitle)));

                        _holder.m_TitleView.setTextColor(Color.parseColor("#9D9D9D"));    }
                    else
                        _holder.m_TitleView.setTextColor(Color.parseColor("#000000"));
                } else {
                    _holder.m_TitleView.setTextColor(Color.parseColor("#000000"));
                }

                break;
            case 2:
                // Separator rows must carry a "date" value.
                _holder.m_Text.setText(cBasicUqil.cDateFormatter(m_Data.get(position).get("date").toString()));
                break;
            case 8:

                Log.i("save", "position : "+position);
                // The WebView's tag is its zone id and must be a String for this cast to succeed.
                WebView tmpW = (WebView) m_Data.get(position).get("view");
                String zoneId =  (String) tmpW.getTag();

                    // A recycled ad container may still hold another entry's WebView. This pass
                    // removes any child whose tag matches a different zone. The attach check after
                    // it runs on every pass but succeeds at most once, because the first attach
                    // makes findViewWithTag find the view.
                    for(int i=0;i<m_Data.size();i++)
                    {                                
                    // Exceptions are swallowed one index at a time, so a bad entry, such as a
                    // "view" whose tag is null, skips only that index.
                    try {                    		
                    if(i!=position) {
                    	if(m_Data.get(i).containsKey("view")) {
                    		WebView tmpWW = (WebView) m_Data.get(i).get("view");
                    		Log.i("zonetest","--zone id"+tmpWW.getTag().toString());
                    		
                    		if(!zoneId.equalsIgnoreCase(tmpWW.getTag().toString())) {
                    			WebView InsideView = (WebView) _holder.m_AdLayout.findViewWithTag(tmpWW.getTag().toString() );
                    			
                    			if(InsideView!=null) {
                    				_holder.m_AdLayout.removeView(InsideView);
                    			}                    			
                    		}                    		
                    	}                   	
                    }                    
                    
                    // Adding only when no child carries this zone id keeps the same WebView from
                    // being attached twice. If tmpW is still attached to another container, it is
                    // detached from it before addView.
                    WebView InsideView = (WebView) _holder.m_AdLayout.findViewWithTag(zoneId);
                    
                    if(InsideView==null) {
                    	if(tmpW.getParent() instanceof ViewGroup)
                    		((ViewGroup) tmpW.getParent()).removeView(tmpW);
                    	// The list records each attach, so a WebView that is attached again after
                    	// being removed appears more than once.
                    	_WebViewList.add(tmpW);
                    	_holder.m_AdLayout.addView(tmpW);
                    }
                    } catch (Exception _e) {}                  
                    }                       

                break;
        }


        return rowView;
    }


    /**
     * One-time setup for plain and focus rows. It finds the row's views, sets the play icon and
     * placeholder, and sizes the thumbnail. The LayoutParams object is changed in place before the
     * row is first laid out, so no setLayoutParams call follows.
     */
    public AllSectorsNewsViewHolder ConfigSimpleCell(AllSectorsNewsViewHolder _holder, View rowView) {
        _holder.m_SimpleRow = _holder.SetSimpleView(R.id.block01, R.id.newsTime, R.id.newsTitle, R.id.thumbnail, R.id.thumbnail2, R.id.block04, R.id.parentLayout, R.id.comTitleWrap,
                R.id.ll_sector_list, rowView, R.id.vrIcon);

        _holder.m_SimpleRow.m_VdoImage.setImageBitmap(readBitMap(m_Context, R.drawable.btn_play_ontv_hk));
        _holder.m_SimpleRow.m_Title2 = (TextView) rowView.findViewById(R.id.newsTitle2);
        _holder.m_SimpleRow.m_Title3 = (TextView) rowView.findViewById(R.id.newsTitle3);
        _holder.m_SimpleRow.m_Title3.setTextColor(Color.parseColor("#000000"));
        _holder.m_Separator = null;
        double width = 524.0d;
        double height = 376.0d;

        globalCommonFunction.getScreenInfo(m_Context);

        android.widget.FrameLayout.LayoutParams flp_content = (android.widget.FrameLayout.LayoutParams) _holder.m_SimpleRow.m_Image.getLayoutParams();

        double screenWidth = 1440.0d;

        // Both sizes are computed from the same reference width of 1440 with design sizes 524 and
        // 376.
        int calcWidth = globalCommonFunction.calcPx(m_Context, screenWidth, width);
        int calcHeight = globalCommonFunction.calcPx(m_Context, screenWidth, height);

        flp_content.width = calcWidth;
        flp_content.height = calcHeight;

        _holder.m_SimpleRow.m_Image.setImageBitmap(readBitMap(m_Context, R.drawable.money18_preload_android));
        _holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
        _holder.m_SimpleRow.life360Icon.setVisibility(View.GONE);
        return _holder;
    }

    /**
     * Binds one plain or focus row. Every visibility and colour is set on each call because
     * recycled views keep the previous row's state.
     */
    public void SetSimpleCell(AllSectorsNewsViewHolder _holder, int position) {

        _holder.m_SimpleRow.m_Time.setVisibility(View.VISIBLE);
        _holder.m_SimpleRow.m_Title.setText(cBasicUqil.TranlateCn(m_Data.get(position).get("titlefield").toString()));
        _holder.m_SimpleRow.m_ImageLayout.setVisibility(View.VISIBLE);
        // The image block's final visibility is decided by the "thumbnailfield" branch further
        // down, which overrides this one.
        if (!m_Data.get(position).containsKey("thumbnailfield") &&
                !m_Data.get(position).containsKey("vdothum")
                )
            _holder.m_SimpleRow.m_ImageLayout.setVisibility(View.GONE);

        _holder.m_SimpleRow.m_VdoImage.setVisibility(View.VISIBLE);

        if (!m_Data.get(position).containsKey("vdothum")) _holder.m_SimpleRow.m_VdoImage.setVisibility(View.GONE);

        _holder.m_SimpleRow.m_VdoImage.setVisibility(View.GONE);
        // The play icon shows only when vdothum, with line breaks stripped, is longer than three
        // characters. Example: "ab\r\n" strips to "ab", length 2, so the icon stays hidden.
        if (m_Data.get(position).containsKey("vdothum") && (m_Data.get(position).get("vdothum").toString().replace("\n", "").replace("\r", "").length() > 3)) {
            String thumpVdoPath = cM18Config.m_VdoImgHeader + m_Data.get(position).get("vdothum").toString().replace("\n", "").replace("\r", "");
            _holder.m_SimpleRow.m_VdoImage.setVisibility(View.VISIBLE);
        }

        if (m_Data.get(position).containsKey("thumbnailfield")) {
            // The URL is the configured prefix plus thumbnailfield, with "s.jpg" swapped for
            // "p.jpg". Example: "123s.jpg" becomes "123p.jpg". The load callback swaps back to
            // "s.jpg" on failure.
            String _url = cM18Config.m_HeaderPathForImg + m_Data.get(position).get("thumbnailfield").toString().replace("s.jpg", "p.jpg");
            _holder.m_SimpleRow.m_ImageLayout.setVisibility(View.VISIBLE);
            LoadImageWithInfo(_url, _holder.m_SimpleRow, R.drawable.money18_preload_android);
        } else _holder.m_SimpleRow.m_ImageLayout.setVisibility(View.GONE);

        // Read rows ("1", ignoring case) get a grey title and other rows get black. The border is
        // hidden in every branch.
        if (m_Data.get(position).containsKey("read")) {
            if (m_Data.get(position).get("read").toString().equalsIgnoreCase("1")) {
                _holder.m_SimpleRow.m_Title.setTextColor(Color.parseColor("#9D9D9D"));
                _holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
            } else {
                _holder.m_SimpleRow.m_Title.setTextColor(Color.parseColor("#000000"));
                _holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
            }
        } else {
            _holder.m_SimpleRow.m_Title.setTextColor(Color.parseColor("#000000"));
            _holder.m_SimpleRow.m_Border.setVisibility(View.GONE);
        }

        // A row with "datefield" must also carry "timeField", because that value is read without a
        // check.
        if (m_Data.get(position).containsKey("datefield")) {
            _holder.m_SimpleRow.m_Time.setText(cBasicUqil.TranlateCn(cBasicUqil.cDateFormatterWithTime(m_Data.get(position).get("datefield").toString(), m_Data.get(position).get("timeField").toString())));
        }

        setListTitleSize(_holder.m_SimpleRow.m_Title);
        setListTimeSize(_holder.m_SimpleRow.m_Time);

        // The first child is kept and every later child removed before any tag is added, so sector
        // tags from a previously bound row do not pile up.
        if (_holder.m_SimpleRow.ll_sector_list != null) {
            int size = _holder.m_SimpleRow.ll_sector_list.getChildCount();
            if (size >= 1) {
                _holder.m_SimpleRow.ll_sector_list.getChildAt(0);
                _holder.m_SimpleRow.ll_sector_list.getChildAt(0).getWidth();
            }
            if (size > 1) {
                _holder.m_SimpleRow.ll_sector_list.removeViews(1, size - 1);
            }
            // The "sectors" value must hold a List of Sector, because the cast is unchecked.
            if (m_Data.get(position).containsKey("sectors")) {
                List<Sector> sectors = (List<Sector>) m_Data.get(position).get("sectors");
                int sectorsSize = sectors.size();
                if (sectorsSize > 0) {
                    View[] views = new View[sectorsSize];
                    // only the first sector is shown as a tag
                    int i = 0;
                    Sector sector = sectors.get(i);
                    if (sector != null) {
                        String name = sector.getName();
                        if (name != null && name.length() > 0) {
                            TextView textView = new TextView(m_Context);
                            textView.setText(cBasicUqil.TranlateCn(name));

                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            );
                            // Margins and padding here are in raw pixels, not dip, so their
                            // on-screen size changes with density.
                            params.setMargins(14, 2, 4, 2);

                            textView.setPadding(10, 0, 10, 0);
                            textView.setLayoutParams(params);
                            textView.setBackgroundColor(Color.parseColor("#ffa500"));
                            textView.setTextColor(Color.parseColor("#FFFFFF"));

                            views[i] = textView;
                            _holder.m_SimpleRow.ll_sector_list.addView(textView, params);
                        }
                    }
                }
            }
        }

        // The 360 icon is hidden first and shown only when file360status equals "ENABLED",
        // ignoring case.
        _holder.m_SimpleRow.life360Icon.setVisibility(View.GONE);
        if (m_Data.get(position).containsKey("file360status") && m_Data.get(position).get("file360status").toString().equalsIgnoreCase("ENABLED"))
            _holder.m_SimpleRow.life360Icon.setVisibility(View.VISIBLE);
    }

    /**
     * Loads a remote image into a plain ImageView. The request is skipped when the view's tag
     * already equals the URL, ignoring case, which prevents repeated loads while the same row is
     * rebound. The tag is set before the request so the callback can tell whether the view has
     * since been rebound.
     */
    public void LoadImageWithInfoCom(String _url, ImageView _group, int _PreloadImage) {
        if (_url != null) {
            if ((_group.getTag() == null) || (!_group.getTag().toString().equalsIgnoreCase(_url)))
            {
                _group.setTag(_url);
                if (m_SoftReferenceLoader == null) {
                    m_SoftReferenceLoader = new cAsynLoaderSoftRefLrcachebk();
                }
                // The bounds are a square whose side is m_BannerWidth / 2 in dip, using integer
                // division first. Example: m_BannerWidth 301 gives 150 dip, which is 300 px at
                // density 2.0.
                m_SoftReferenceLoader.LoadImageViewDrawable(_url, new cAsynLoaderSoftRefLrcachebk.ImageViewCallback() {
                    // Only the Object overload has a body in this class.
                    public void ImageLoaded(Drawable imageDrawable, ImageView imageView, Handler mHandler) {

                    }
                    public void ImageLoaded(Drawable imageDrawable, Object imageView, Handler mHandler) {
                        ImageView _row = (ImageView) imageView;

                        if (imageDrawable != null) {
                            // A recycled view may now belong to another row with a different URL.
                            // The drawable is applied only if the tag still matches.
                            if (_row.getTag().toString().equalsIgnoreCase(_url)) {
                                if (_row.getDrawable() != null) {
                                    // Clearing the old drawable's callback detaches it from this
                                    // view before it is replaced.
                                    _row.getDrawable().setCallback(null);
                                }
                                _row.setImageDrawable(imageDrawable);
                                _row.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                Log.i("load image", "load image fail win " + _url);
                            } else {
                                Log.i("load image", "load image fail fail");
                            }


                        }else{
                            Log.i("load image", "load image fail ");
                            // A null drawable requests the same URL again. Setting the tag to "-"
                            // first lets that call pass the tag guard at the top.
                            String tmp =  _row.getTag().toString();
                            _row.setTag("-");
                            LoadImageWithInfoCom(tmp, _row, R.drawable.money18_preload_androidcom);
                        }

                        if (imageDrawable != null) {
                            imageDrawable.setCallback(null);
                        }
                    }
                }
                        , _group, null, new Rect(0, 0, (int) dipToPixels(m_Context, m_BannerWidth / 2), (int) dipToPixels(m_Context, m_BannerWidth / 2)), _PreloadImage, _group, m_Activity);
            }
        }
    }

    /**
     * Works like LoadImageWithInfoCom, but the whole SimpleRow is passed to the loader as the
     * callback object. The row's m_Image is passed separately as the target view.
     */
    public void LoadImageWithInfo(String _url, AllSectorsNewsViewHolder.SimpleRow _group, int _PreloadImage) {
        if (_url != null) {
            if ((_group.m_Image.getTag() == null) || (!_group.m_Image.getTag().toString().equalsIgnoreCase(_url)))
            {
                _group.m_Image.setTag(_url);
                _group.m_Image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (m_SoftReferenceLoader == null) {
                    m_SoftReferenceLoader = new cAsynLoaderSoftRefLrcachebk();
                }
                m_SoftReferenceLoader.LoadImageViewDrawable(_url, new cAsynLoaderSoftRefLrcachebk.ImageViewCallback() {
                    public void ImageLoaded(Drawable imageDrawable, ImageView imageView, Handler mHandler) {

                    }
                    public void ImageLoaded(Drawable imageDrawable, Object imageView, Handler mHandler) {
                        AllSectorsNewsViewHolder.SimpleRow _row = (AllSectorsNewsViewHolder.SimpleRow) imageView;
                        if (imageDrawable == null) {
                            // retry with the small image
                            Log.i("log", "image error reload " + _row.m_Image.getTag().toString());
                            // Example: a failed ".../123p.jpg" is retried as ".../123s.jpg". The
                            // "-" tag lets the retry pass the equality guard.
                            String tmp = _row.m_Image.getTag().toString().replace("p.jpg", "s.jpg");
                            _row.m_Image.setTag("-");
                            LoadImageWithInfo(tmp, _row, R.drawable.money18_preload_android);
                        }

                        if (imageDrawable != null) {
                            // Drops the result if the row has since been rebound to another URL.
                            if (_row.m_Image.getTag().toString().equalsIgnoreCase(_url)) {
                                if (_row.m_Image.getDrawable() != null) {
                                    _row.m_Image.getDrawable().setCallback(null);
                                }

                                _row.m_Image.setImageDrawable(imageDrawable);
                                _row.m_Image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }

                        if (imageDrawable != null) {
                            imageDrawable.setCallback(null);
                        }
                    }
                }
                        , _group, null, new Rect(0, 0, (int) dipToPixels(m_Context, m_BannerWidth / 2), (int) dipToPixels(m_Context, m_BannerWidth / 2)), _PreloadImage, _group.m_Image, m_Activity);
            }
        }
    }

    /**
     * Example: 100 dip at densityDpi 480 (density 3.0) gives 300 px.
     */
    public float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Delegates to BitmapManager with only the resource id.
     */
    public Bitmap readBitMap(Context context, int resId) {
        return BitmapManager.getBitmap565(resId);
    }

    /**
     * Sets the title to 17 dip on low and medium densities and 21 dip on every other density. The
     * 240 and 320 cases give the same size as the default. Example: densityDpi 480 reaches the
     * default and gets 21 dip.
     */
    public void setListTitleSize(TextView _v) {
        int density = m_Context.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                _v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                _v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                break;
            case 240:
                _v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                break;
            case 320:
                _v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                break;
            default:
                _v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                break;
        }


    }

    /**
     * Sets the time to 13 dip on low and medium densities and 15 dip otherwise. It runs on every
     * bind, so recycled views always get the size for the current display.
     */
    public void setListTimeSize(TextView _v) {

        int density = m_Context.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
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
