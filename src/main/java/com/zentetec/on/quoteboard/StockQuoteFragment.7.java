package com.zentetec.on.quoteboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentetec.ad.gswarrants.AdMapping;
import com.zentetec.ad.gswarrants.Result;
import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.utils.general.cBasicUqil;
import com.zentetec.utils.general.ext.AsyncImageLoader;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;
import com.elrilor.banner.MiddleBannerController;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockQuoteFragment extends BaseFragment {
    private static String mSubActivity = "";
    public static interface ThreadAction
    {
        public void InsideThreadAction();
    }

    class myInitFirstDataThread implements Runnable
    {
        @Override
        public void run() {

            initListFromXML();

        }
    }

    protected class LoadDataThread extends Thread
    {
        ThreadAction callback;
        public LoadDataThread(ThreadAction _action)
        {
            callback=_action;
        }

        @Override
        public void run() {

            callback.InsideThreadAction();

        }
    }


    private Activity mActivity;
    private View mView;
    protected String _stockCode;
    CXMLTreatment _xmlTreatment;
    public boolean _isProcessing=false;
    protected Timer delayTimer=null;
    private TimerTask delayTimerTask=null;
    private String m_ZoneId = "258";
    private String mUrchinLogTag = "/m18_app/android/hk/quote";

    private TextView tv_refresh_time;
    protected RelativeLayout stockdetailsGoldmanRecomm;
    private BannerMainController _bottombanner;
    private LinearLayout bannerlayout ;
    private LinearLayout _middleBannerLayout;
    private MiddleBannerController _middleBanner;
    HashMap<String,Object> _infoItem;
    protected com.zentetec.on.pubs.globalApp globalPub;
    protected AsyncImageLoader asyncImageLoader;


    public HashMap<String,Object> m_StockMoreData= null;


    @SuppressLint("NewApi")
    boolean isGSStock = false;
    @SuppressLint("NewApi")
    boolean isGSWarrant = false;
    @SuppressLint("NewApi")
    boolean isGSCBB = false;
    String CBBCLinkPrefix = "http://m.warrants.example/cgi/cbbc/cbbc_indicator.cgi?code=";
    String warrantLinkPrefix = "http://m.warrants.example/cgi/warrant/wnt_indicator.cgi?code=";
    String GSDefaultLink = "http://ad1.adserver.example/phpAdsNew/adclick.php?bannerid=67283";




    private void setADCode(String AdZone)
    {
        String searchCode = _stockCode;
        if(m_StockMoreData!=null)
            if(m_StockMoreData.containsKey("usCode"))
            {
                searchCode = m_StockMoreData.get("usCode").toString();
            }
            else if(m_StockMoreData.containsKey("uaCode"))
            {
                searchCode = m_StockMoreData.get("uaCode").toString();
            }

        StringBuilder builder = new StringBuilder( searchCode );

        // Index codes and "default" keep their form. Other codes shorter than five characters are
        // zero-padded on the left to match the mapping keys, e.g. "5" becomes "00005" and "700"
        // becomes "00700". Codes of five or more characters are left unchanged.
        if(!searchCode.equalsIgnoreCase("HSI")&&!searchCode.equalsIgnoreCase("HSCEI")&&!searchCode.equalsIgnoreCase("default"))
            switch(builder.length())
            {
                case 1:
                    builder.insert(0, "0000");
                    break;
                case 2:
                    builder.insert(0, "000");
                    break;
                case 3:
                    builder.insert(0, "00");
                    break;
                case 4:
                    builder.insert(0, "0");
                    break;
            }



        HashMap<String,Result[]> temp = GetAdJsObject();
        TextView goldmantext0 = (TextView) mView.findViewById(R.id.goldman_text0);
        TextView goldmantext1 = (TextView) mView.findViewById(R.id.goldman_text1);
        TextView goldmantext2 = (TextView) mView.findViewById(R.id.goldman_text2);

        // Only the ad-mapping file decides whether the recommendation panel shows. An empty
        // mapping hides it.
        if(temp.size()>0&&temp!=null)
        {
            Result[] targetResult = temp.get(builder.toString());
            Result[] defaultResult = temp.get("HSI");

            if(targetResult!=null)
            {
                // Each Result[] in the mapping must hold at least three entries. The three slots
                // are read by fixed index.
                String ADText1Code = targetResult[0].getCode(),ADText2Code = targetResult[1].getCode(),ADText3Code = targetResult[2].getCode();
                String ADText1Name = targetResult[0].getName(),ADText2Name = targetResult[1].getName(),ADText3Name = targetResult[2].getName();

                // A third entry is kept only when both the first and second entries have codes.
                // Otherwise it is cleared and later filled from the "HSI" defaults.
                if((ADText1Code.length()==0&&ADText2Code.length()==0)||(ADText1Code.length()!=0 && ADText2Code.length()==0)||(ADText1Code.length()==0 && ADText2Code.length()!=0))
                {
                    ADText3Code = "";

                }

                // A lone second entry moves up into the first slot so the first line is never
                // blank while the second is filled.
                if(ADText1Code.length()==0 && ADText2Code.length()>0)//swipt the order
                {
                    ADText1Code = ADText2Code;
                    ADText2Code = "";
                    ADText1Name = ADText2Name;
                    ADText2Name = "";
                }

                // With no usable entries left, all three lines come from the "HSI" mapping.
                if((ADText1Code.length()==0 && ADText2Code.length()==0  && ADText3Code.length()==0))
                {
                    ADText1Code = defaultResult[0].getCode();
                    ADText1Name = defaultResult[0].getName();
                    ADText2Code = defaultResult[1].getCode();
                    ADText2Name = defaultResult[1].getName();
                    ADText3Code = defaultResult[2].getCode();
                    ADText3Name = defaultResult[2].getName();
                }
                else
                {
                    // Each slot that is still empty takes the "HSI" entry at the same index, so
                    // slot positions line up with the defaults.
                    if(ADText1Code.length()==0)
                    {
                        int order = 0;
                        ADText1Code = defaultResult[order].getCode();
                        ADText1Name = defaultResult[order].getName();
                    }
                    if(ADText2Code.length()==0)
                    {
                        int order = 1;
                        ADText2Code = defaultResult[order].getCode();
                        ADText2Name = defaultResult[order].getName();
                    }
                    if(ADText3Code.length()==0)
                    {

                        int order = 2;
                        ADText3Code = defaultResult[order].getCode();
                        ADText3Name = defaultResult[order].getName();
                    }
                }
                // Text is only replaced when all three codes are non-empty. Otherwise the views
                // keep their previous text.
                if( ADText1Code.length()>0&&
                    ADText2Code.length()>0&&
                    ADText3Code.length()>0 )
                {
                    goldmantext0.setText(ADText1Code+"   "+ADText1Name);
                    goldmantext1.setText(ADText2Code+"   "+ADText2Name);
                    goldmantext2.setText(ADText3Code+"   "+ADText3Name);
                }



            }
            else
            {
                // With no mapping for this code, types whose GS flag is false return early. The
                // listeners are not attached and the panel visibility is left unchanged.
                if((getStockType().equalsIgnoreCase("STOCK")&&!isGSStock)||
                        (getStockType().equalsIgnoreCase("CBBC")&&!isGSCBB)||
                        (getStockType().equalsIgnoreCase("WARRANT")&&!isGSWarrant))
                    return;
                else
                {
                    if(defaultResult!=null)
                    {
                        goldmantext0.setText(defaultResult[0].getCode()+"   "+defaultResult[0].getName());
                        goldmantext1.setText(defaultResult[1].getCode()+"   "+defaultResult[1].getName());
                        goldmantext2.setText(defaultResult[2].getCode()+"   "+defaultResult[2].getName());
                    }
                }

            }


            final String FAdClickZone = AdZone;
            View.OnClickListener goldmantOnClickListener = new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0) {
                    // text is "code   name", so splitting on single spaces puts the name at index 3
                    String[] codeAndName = ((TextView)arg0).getText().toString().split(" ");
                    if(codeAndName!=null&&codeAndName.length>0)
                    {
                        // The code part before the first space is the stock code that is recorded
                        // and appended to the link.
                        globalPub.AddStock(1998, codeAndName[0]);
                        globalPub.ADLog(FAdClickZone, 1);
                        // Any name without a CBBC or warrant marker opens the default ad link. The
                        // warrant check runs second, so it wins if a name carries both markers.
                        String fLink =GSDefaultLink;
                        String codeName = codeAndName[3].replace(" ", "");
                        if(codeName.contains("牛證")||codeName.contains("熊證"))
                            fLink = CBBCLinkPrefix+codeAndName[0];
                        if(codeName.contains("認沽")||codeName.contains("認購"))
                            fLink = warrantLinkPrefix+codeAndName[0];

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fLink));
                        startActivity(i);
                    }


                }
            };

            goldmantext0.setOnClickListener(goldmantOnClickListener);
            goldmantext1.setOnClickListener(goldmantOnClickListener);
            goldmantext2.setOnClickListener(goldmantOnClickListener);

            stockdetailsGoldmanRecomm.setVisibility(View.VISIBLE);
        }
        else
            stockdetailsGoldmanRecomm.setVisibility(View.GONE);



    }


    /**
     * Reads the ad mapping from gswarrants.js in the app's files directory. It never returns null.
     * A missing, unreadable, too-short or malformed file yields an empty map.
     */
    private HashMap<String,Result[]> GetAdJsObject()
    {
        HashMap<String,Result[]> mapper = new  HashMap<String,Result[]>();
        Gson gson = new Gson();
        String ContentLine="";
        StringBuffer buffer = new StringBuffer("");
        try {
            InputStream input = new FileInputStream(mActivity.getFilesDir()+"/gswarrants.js");
            ContentLine = IOUtils.toString(input, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("StockQuoteFragment","aaa : GetAdJsObject() : exception1");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("StockQuoteFragment","aaa : GetAdJsObject() : exception2");
        }
        // Content of four characters or fewer is treated as having no mapping.
        if(ContentLine.length()>4)
        {
            try
            {
                AdMapping[] obj = gson.fromJson(ContentLine, AdMapping[].class);
                if ( obj != null )
                {
                    for ( int i = 0; i < obj.length; i++ )
                    {
                        // If two entries share an id, the later one replaces the earlier.
                        mapper.put(obj[i].getId(), obj[i].getResult()) ;

                    }
                    return mapper  ;
                }
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
                Log.d("StockQuoteFragment","aaa : GetAdJsObject() : exception3");
            }
        }

        return mapper ;
    }


    /**
     * Any type other than 1, 2 or 3 falls back to "STOCK", as does a null m_StockMoreData. When
     * the data is present it must hold a numeric "type" entry, or parsing throws.
     */
    public String getStockType()
    {
        String code = "STOCK";
        int type;
        if(m_StockMoreData != null)
        {
            type = Integer.parseInt(m_StockMoreData.get("type").toString());
            switch(type)
            {

                case 1:
                    code = "STOCK";
                    break;
                case 2:
                    code = "CBBC";
                    break;
                case 3:
                    code = "WARRANT";
                    break;

            }
        }

        return code;
    }




    /**
     * Any failure stops the loop, and the items built so far are returned. The result is null only
     * if the list itself was never allocated.
     */
    public ArrayList<HashMap<String,Object>> JsonArrayToObject(JSONArray _obj)
    {
        ArrayList<HashMap<String,Object>> obj=null;
        HashMap<String,Object> singleObj;
        JSONObject JSobj =null;


        try
        {
            obj= new ArrayList<HashMap<String,Object>>();
            for(int i=0; i < _obj.length(); i++)
            {
                JSobj = _obj.getJSONObject(i);
                singleObj= new HashMap<String,Object>();
                singleObj.put("map","item");
                singleObj.put("newsTitle",JSobj.getString("title"));
                singleObj.put("newsTimeOriginal",JSobj.getString("pubDate").replace("-", "").replace(" ", "").replace(":", ""));
                String Time = JSobj.getString("pubDate").replace("-", "");
                // pubDate is expected as "yyyy-MM-dd HH:mm:ss". With the dashes removed,
                // characters 0-4, 4-6 and 6-8 are the year, month and day, each followed by a
                // translated marker. The slice from 8 to length-3 keeps " HH:mm" and drops ":ss".
                Time = Time.subSequence(0, 4) + cBasicUqil.TranlateCn("年") + Time.subSequence(4, 6) + cBasicUqil.TranlateCn("月") + Time.subSequence(6, 8) + cBasicUqil.TranlateCn("日") + Time.subSequence(8, Time.length()-3) ;
                singleObj.put("newsTime", Time);
                singleObj.put("id",JSobj.getString("articleId"));
                // "section" first holds the 8-digit date so it can be used in the URL below. It is
                // then overwritten with the full article URL, so this order must stay.
                singleObj.put("section",JSobj.getString("pubDate").replace("-", "").subSequence(0, 8));
                String url = "http://203.0.113.10/cnt/utf8/content/"+singleObj.get("section")+"/article/"+JSobj.getString("articleId")+".js";

                singleObj.put("section", url);

                Log.i("print url","print url :aa"+JSobj.getString("articleId"));
                obj.add(singleObj);
            }
        }
        catch(Exception e)
        {
            Log.d("StockQuoteFragment","aaa : JsonArrayToObject() : exception1");
        }

        return obj;
    }


    /**
     * Clears _isProcessing 800 ms after the call. The task cancels its own timer on the first run,
     * so the 800 ms period never produces a second run.
     */
    protected void startDelayTimer()
    {
        delayTimer= new Timer();
        delayTimerTask= new TimerTask()
        {
            @Override
            public void run() {
                delayTimer.cancel();
                delayTimer=null;
                delayTimerTask.cancel();
                delayTimerTask=null;
                _isProcessing=false;
            }

        };
        delayTimer.schedule(delayTimerTask, 800, 800);
    }

    public void onStockQuoteFragmentBackPressed()
    {
        _xmlTreatment=null;
        asyncImageLoader=null;
    }



    /**
     * Base64.DEFAULT wraps lines. trim() removes only the trailing newline, so any inner line
     * breaks are URL-encoded along with '+', '/' and '='. An empty string comes back on failure.
     */
    public String Convert2Base64WithUri(String _str)
    {
        String base64="";
        try
        {
            base64=Base64.encodeToString(_str.getBytes("UTF-8"),Base64.DEFAULT).trim();
            base64=URLEncoder.encode(base64,"UTF-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d("StockQuoteFragment","aaa : Convert2Base64WithUri() : exception1");
        }
        return base64;
    }

    public String getUserName()
    {
        HashMap<String,Object> _infoItem = new HashMap<String,Object>();
        try
        {
            _infoItem=_xmlTreatment.readLocalUserInfo();
        }
        catch(Exception e)
        {Log.d("StockQuoteFragment","aaa : getUserName() : exception1");}
        finally
        {
            // Because these returns sit in finally, a failed read falls through to here, and a
            // null or empty map gives "".
            if(_infoItem==null)
                return "";
            if(_infoItem.size()<=0)
                return "";
            return _infoItem.get("userName").toString();
        }
    }
    /**
     * Reports "WIFI", the mobile subtype name, or "UNKNOWN" for no connection or any other network
     * type.
     */
    public String get_network()
    {
        String network_type = "UNKNOWN";
        Activity act = mActivity;
        ConnectivityManager conMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network = conMgr.getActiveNetworkInfo();

        if (active_network != null && active_network.isConnectedOrConnecting()) {
            if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
                network_type = "WIFI";
            } else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
                network_type = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()
                        .getSubtypeName();
            }
        }

        return network_type;
    }

    /**
     * method 0 sends GET and 1 sends POST. Any other value sends nothing. The read below then
     * fails on a null stream and the method returns null.
     */
    public JSONArray getRemoteJs(String url, int method)
    {
        InputStream is = null;
        String result = "";
        JSONArray jArray = null;

        // download the file
        try{

            HttpClient httpclient = new DefaultHttpClient();
            if(method==0)
            {

                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
            else if (method == 1)//POST
            {
                HttpPost httppost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
        }catch(Exception e){

            Log.e("log_tag", "Error in http connection "+e.toString());
        }

        //convert response to string
        try{
            // The response body is decoded as Big5 regardless of any charset header.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"big5"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result=sb.toString();
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }
        // The body is cut from the first '{' up to the first ';' and wrapped as a one-element
        // array. A body without that shape is parsed as-is.
        int objectStart = result.indexOf("{");
        int objectEnd = result.indexOf(";");
        if (objectStart >= 0 && objectEnd >= objectStart) {
            result = "[" + result.substring(objectStart, objectEnd) + "]";
        }
        //parse json data
        try{
            // A parse failure leaves jArray null, so callers must handle a null return.
            jArray= new JSONArray(result);

        }catch(JSONException e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }

        Log.v("RESULT: ", String.valueOf(jArray));

        JSONArray ReturnValue = jArray;


        return ReturnValue;
    }

    /**
     * All keys are required. One missing key makes the whole result null rather than a partial
     * map.
     */
    public HashMap<String,String> JsonParserDaily(JSONObject c) {

        // Create a new HashMap
        HashMap<String, String> map = new HashMap<String, String>();

        // Add child node values to the HashMap

        try {
            map.put("wk52Low", c.getString("wk52Low"));
            map.put("big5_name", c.getString("big5_name"));
            map.put("wk52High", c.getString("wk52High"));
            map.put("mthHigh", c.getString("mthHigh"));
            map.put("mthLow", c.getString("mthLow"));
            map.put("opening",c.getString("opening"));

            map.put("rsi10", c.getString("rsi10"));
            map.put("rsi14", c.getString("rsi14"));
            map.put("rsi20", c.getString("rsi20"));

            map.put("ma10", c.getString("ma10"));
            map.put("ma20", c.getString("ma20"));
            map.put("ma50", c.getString("ma50"));

        } catch (JSONException e) {

            e.printStackTrace();
            map = null;
        }

        return map;
    }


    /**
     * As with the daily parser, a single missing key yields null.
     */
    public HashMap<String,String> JsonParserLive(JSONObject c) {

        // Create a new HashMap
        HashMap<String, String> map = new HashMap<String, String>();

        // Add child node values to the HashMap

        try {
            map.put("difference", c.getString("difference"));
            map.put("high", c.getString("high"));
            map.put("low", c.getString("low"));
            map.put("pc", c.getString("pc"));
            map.put("ltt", c.getString("ltt"));
            map.put("value", c.getString("value"));
            map.put("turnover", c.getString("turnover"));

        } catch (JSONException e) {

            e.printStackTrace();
            map = null;
        }

        return map;
    }

    private void addUrchinLog()
    {
        if (globalPub != null)
        {
            globalPub.UrchinLog(mUrchinLogTag);
        }
    }

    private void loadRevampOpenXBottomBanner() {
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        _bottombanner = new BannerMainController(mActivity, bannerlayout);
        _bottombanner.loadbanner(m_ZoneId);

        // The layout height follows the height reported by the loaded banner, so the space
        // collapses or grows to fit the ad.
        _bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {

            @Override
            public void callback(int bannerHeight) {
                ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) bannerlayout.getLayoutParams();
                params.height = bannerHeight;
                bannerlayout.setLayoutParams(params);
            }

            @Override
            public void callback(String colorCode) {

            }
        });

        Log.d("StockQuoteFragment", "StockQuoteFragment : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId) ;
    }

    private void loadMiddleBanner() {
        _middleBannerLayout = (LinearLayout) mView.findViewById(R.id.middleBannerLayout);
        _middleBanner = new MiddleBannerController(mActivity, _middleBannerLayout, mSubActivity, _stockCode);
        _middleBanner.loadbanner();


        // The middle banner resizes its container the same way as the bottom banner.
        _middleBanner.setADHeightInterface(new OpenX.ADheightInterface() {

            @Override
            public void callback(int bannerHeight) {
                ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) _middleBannerLayout.getLayoutParams();
                params.height = bannerHeight;
                _middleBannerLayout.setLayoutParams(params);
            }

            @Override
            public void callback(String colorCode) {

            }
        });

    }

    public void hiddenUpdateRefreshTime()
    {
        if(tv_refresh_time != null) {
            tv_refresh_time.setVisibility(View.GONE);
        }
    }
}
