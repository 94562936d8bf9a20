/*
 * Shows the detail box for a market index by fetching a daily feed and a live feed for _stockCode
 * and filling the inherited price views plus its own month high and low views. initListFromXML
 * builds the two feed addresses and passes each to getRemoteJs, which turns the script body into a
 * JSONArray. JsonParserDaily and JsonParserLive then turn each object into a string map, and these
 * maps are stored in m_DailyFeed and m_LiveFeed. _initTextValue reads the first map of each list
 * into the views and sets _stockPrice, _stockPriceChange, _stockPCTPriceChange and _updatetime.
 * _showChartForm later passes those fields to a chart screen.
 */
package com.zentetec.on.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetec.on.R;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CStockInfoDetailHSIBox extends CStockInfoDetailBox
{
    /**
     * Views for the month high and month low, found in InitMore and written in _initTextValue from
     * the daily feed's mthHigh and mthLow.
     */
    protected TextView m_MthHighestText = null;
    protected TextView m_MthLowestText = null;

    /**
     * Each map holds the strings of one live JSON object, keyed as JsonParserLive stores them;
     * only element 0 is read.
     */
    public ArrayList<HashMap<String, String>> m_LiveFeed;
    /**
     * Each map holds the strings of one daily JSON object, keyed as JsonParserDaily stores them;
     * only element 0 is read.
     */
    public ArrayList<HashMap<String, String>> m_DailyFeed;


    @Override
    public void InitMore()
    {
        m_MthHighestText = (TextView)findViewById(R.id.monthHighest);
        m_MthLowestText = (TextView)findViewById(R.id.monthLowest);
    }

    @Override
    public void InitAll()
    {
        super.InitAll();
    }

    @Override
    public int GetLayout()
    {
        return R.layout.stockinfodetailboxhsi;
    }



    @Override
    protected void initDelayLoad()
    {
    }

    @Override
    protected void _processDelayLoad()
    {
    }

    @Override
    protected void _initTextValue() {

        try {

            if(stockCodeText != null)
            {
                stockCodeText.setVisibility(View.GONE);
            }

            // Everything below reads element 0 of m_LiveFeed and m_DailyFeed. If either list is
            // empty or null, get(0) or the call throws, the catch at the end logs it, and every
            // view after that point keeps its old text.
            _stockPrice = m_LiveFeed.get(0).get("value").toString();

            Float pcValue = Float.parseFloat(m_LiveFeed.get(0).get("pc").toString());
            Float changePercent = Float.parseFloat(m_LiveFeed.get(0).get("difference").toString()) / pcValue * 100;

            // percentage change, rounded to two decimals
            Double _tempCalChange = Double.parseDouble(m_LiveFeed.get(0).get("difference").toString()) / Double.parseDouble(m_LiveFeed.get(0).get("pc").toString());
            _tempCalChange = (_tempCalChange * 100);
            _tempCalChange = _tempCalChange * 100;
            _tempCalChange = (double) Math.round(_tempCalChange);
            _tempCalChange = (_tempCalChange / 100.0);

            // Each caption view is null-checked before setText, so a layout without it is skipped
            // rather than throwing.
            TextView tmp = (TextView)findViewById(R.id.tempId00E1);
            if(tmp != null)
            {
                tmp.setText( cBasicUqil.TranlateCn("成交金額"));
            }
            tmp = (TextView)findViewById(R.id.tendayAverage);
            if(tmp != null)
            {
                tmp.setText( cBasicUqil.TranlateCn("10天/20天/50天  平均價"));
            }
            tmp = (TextView)findViewById(R.id.openmarketv);
            if(tmp != null)
            {
                tmp.setText(cBasicUqil.TranlateCn("開市價"));
            }
            tmp = (TextView)findViewById(R.id.beforeopenmarketv);
            if(tmp != null)
            {
                tmp.setText(cBasicUqil.TranlateCn("前收市價"));
            }
            tmp = (TextView)findViewById(R.id.roadv);
            if(tmp != null)
            {
                tmp.setText(cBasicUqil.TranlateCn("18好路數"));
            }

            // Becomes the percentage-change string that _showChartForm passes on; the formatting
            // to two places is left to _fixStrNumDot.
            _stockPCTPriceChange = globalCommonFunction._fixStrNumDot(_tempCalChange.toString(), 2)+"%";

            _stockPriceChange = m_LiveFeed.get(0).get("difference").toString();
            _updatetimeO = m_LiveFeed.get(0).get("ltt").toString();
            _updatetime = m_LiveFeed.get(0).get("ltt").toString();
            globalCommonFunction._strToFloat(_stockPriceChange);

            TextView lastUpdateText = (TextView)findViewById(R.id.lastupdate);
            lastUpdateText.setText(cBasicUqil.TranlateCn("最後更新 : " + _updatetime));

            RelativeLayout stockPriceStatusRL = (RelativeLayout)findViewById(R.id.stockStatusMark);
            ImageView stopstock = (ImageView)findViewById(R.id.stopstock);

            Float tempdiff = Float.parseFloat(m_LiveFeed.get(0).get("difference").toString());

            changePercent = tempdiff / pcValue * 100;

            // A zero change counts as a rise here, so an unchanged index gets the rise colour and
            // icon.
            if (changePercent >= 0)
            {
                stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));

                stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
            }
            else if(changePercent < 0)
            {
                stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));

                stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
            }else{
                stockPriceText.setTextColor(Color.rgb(38, 38, 38));
                stopstock.setVisibility(View.VISIBLE);
            }

            pcValue = Float.parseFloat(m_LiveFeed.get(0).get("pc").toString());

            changePercent = tempdiff / pcValue * 100;

            // A negative percent already prints with its own "-", so only a positive one gets a
            // "+". The price change before the brackets has its "-" removed, leaving the direction
            // shown only by the percent and the colour.
            String signString ="";
            if (changePercent > 0){
                signString = "+";
            }
            stockPriceChangeText.setText(globalCommonFunction._fixStrNumDot(_stockPriceChange.replace("-", ""), 2) +"(" +globalCommonFunction._fixStrNumDot(signString+changePercent, 2)+"%)");
            stockPriceText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("value").toString(), 2));
            stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("high").toString(), 2));
            stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("low").toString(), 2));

            String stockPriceOpen = m_DailyFeed.get(0).get("opening").toString();

            // The daily feed can send "-" for the opening price, and it is shown as it stands
            // instead of being formatted.
            if ("-".equals(stockPriceOpen))
            {
                stockPriceOpenText.setText("-");
            }
            else {
                stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(stockPriceOpen, 2));
            }

            stockPriceExText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("pc").toString(), 2));
            stock52WHighText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("wk52High").toString(), 2));
            stock52WLowText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("wk52Low").toString(), 2));

            m_MthHighestText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("mthHigh").toString(), 2));
            m_MthLowestText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("mthLow").toString(), 2));

            stockMAText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("ma10").toString(), 2) + "/" +globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("ma20").toString(), 2)+ "/" +globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("ma50").toString(), 2));
            stockRSIText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi10"), 2)+ "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi14").toString(), 2)+ "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi20"), 2));

            // Turnover of at least 100000000 is shown divided by that amount with the 億 unit; for
            // example, 2345678901 becomes 23.46. Turnover of at least 10000 is shown in units of
            // 萬. A value of 0 clears the text, and a value between 0 and 10000 or a negative value
            // leaves the text unchanged.
            Double turnover = Double.parseDouble(m_LiveFeed.get(0).get("turnover").toString());
            if(turnover >= 100000000d){
                turnover = turnover / 100000000d;
                stockNumberPerHandText.setText(globalCommonFunction._fixStrNumDot(String.valueOf((double) Math.round(turnover * 100) / (double) 100), 2) + cBasicUqil.TranlateCn("億"));
            } else if(turnover >= 10000d){
                turnover= turnover / 10000d;
                stockNumberPerHandText.setText(globalCommonFunction._fixStrNumDot(String.valueOf((double) Math.round(turnover * 100) / (double) 100), 2) + cBasicUqil.TranlateCn("萬"));
            }else if(turnover == 0){
                stockNumberPerHandText.setText("");
            }

            // The codes are matched by exact, case-sensitive equality with _stockCode.
            String[] androidStrings = {"CSCMC","CSCS500","CSHK100","CSHKDIV","CSHKLC","CSHKLRE","CSHKMCS",
                    "CSHKME","CSHKPE","CSHKSE","CSOME","CSRHK50","GEM",
                    "HKL","HSCCI","HSCEI","HSI_C_I","HSI_FIN","HSI_PRO",
                    "HSI","HSI_UTL","SSE180GV","SSE180","SSE380","SSECEQT",
                    "SSEDIV","SSEITOP","SSEMCAP","SSEMEGA","VHSI"};

            // For a code not in the list, the centre info, info box, map and up/down status
            // sections are all hidden.
            if(!Arrays.asList(androidStrings).contains(_stockCode)){
                LinearLayout centeInfoLayout = (LinearLayout)findViewById(R.id.centeInfo);
                centeInfoLayout.setVisibility(View.GONE);

                RelativeLayout infoBoxLayout = (RelativeLayout)findViewById(R.id.infobox);
                infoBoxLayout.setVisibility(View.GONE);

                RelativeLayout mapLayout = (RelativeLayout)findViewById(R.id.map);
                mapLayout.setVisibility(View.GONE);

                LinearLayout upDownStatusLayout = (LinearLayout)findViewById(R.id.upDownStatusLayoutParent);
                upDownStatusLayout.setVisibility(View.GONE);
            }

        } catch (Exception e){
            Log.d("CStockInfoDetailHSIBox", "_initTextValue catch"+e.toString());
        }
    }

    @Override
    public void _showChartForm()
    {

        // CChartFormSH is the default target. The check below replaces it with CChartForm only for
        // HSI or HSCEI, matched without regard to case.
        Intent intent = new Intent();
        intent.setClass(this,
                CChartFormSH.class);

        if(_stockCode.equalsIgnoreCase("HSI") || _stockCode.equalsIgnoreCase("HSCEI"))
        {
            intent.setClass(this,
                    CChartForm.class);
        }

        // The string values come from fields set in _initTextValue, so they are whatever it last
        // stored, or their earlier values if it failed before setting them.
        Bundle bundle = new Bundle();
        bundle.putString("stockCode", _stockCode);
        bundle.putString("stockChName", _stockChName);
        bundle.putString("stockPrice", _stockPrice);
        bundle.putString("stockPriceChange", _stockPriceChange);
        bundle.putString("stockPCTPriceChange", _stockPCTPriceChange);
        bundle.putString("updatetime", _updatetime);
        bundle.putString("chartLocation", "hk");
        bundle.putInt("chartIndex", _chartIndex);
        bundle.putString("owner", "index");

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Turns one live JSON object into a map with seven keys. If any of the seven keys is missing,
     * getString throws, the whole map is dropped and null is returned, and initListFromXML then
     * skips that entry.
     */
    public HashMap<String, String> JsonParserLive(JSONObject json) {

        HashMap<String, String> map = new HashMap<String, String>();
        String KEY_difference = "";
        try {
            KEY_difference = json.getString("difference");
            String KEY_high = json.getString("high");
            String KEY_low = json.getString("low");
            String KEY_pc = json.getString("pc");
            String KEY_ltt = json.getString("ltt");
            String KEY_value = json.getString("value");
            String KEY_turnover = json.getString("turnover");

            map.put("difference", KEY_difference);
            map.put("high", KEY_high);
            map.put("low", KEY_low);
            map.put("pc", KEY_pc);
            map.put("ltt", KEY_ltt);
            map.put("value", KEY_value);
            map.put("turnover", KEY_turnover);

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Turns one daily JSON object into a map with twelve keys. The same rule holds: one missing
     * key makes the method return null instead of a partial map, and the caller skips it.
     */
    public HashMap<String, String> JsonParserDaily(JSONObject json) {

        HashMap<String, String> map = new HashMap<String, String>();

        try {
            String KEY_wk52Low = json.getString("wk52Low");
            String KEY_big5_name = json.getString("big5_name");
            String KEY_wk52High = json.getString("wk52High");
            String KEY_mthHigh = json.getString("mthHigh");
            String KEY_mthLow = json.getString("mthLow");
            String KEY_opening = json.getString("opening");
            String KEY_rsi10 = json.getString("rsi10");
            String KEY_rsi14 = json.getString("rsi14");
            String KEY_rsi20 = json.getString("rsi20");
            String KEY_ma10 = json.getString("ma10");
            String KEY_ma20 = json.getString("ma20");
            String KEY_ma50 = json.getString("ma50");

            map.put("wk52Low", KEY_wk52Low);
            map.put("big5_name", KEY_big5_name);
            map.put("wk52High", KEY_wk52High);
            map.put("mthHigh", KEY_mthHigh);
            map.put("mthLow", KEY_mthLow);
            map.put("opening", KEY_opening);
            map.put("rsi10", KEY_rsi10);
            map.put("rsi14", KEY_rsi14);
            map.put("rsi20", KEY_rsi20);
            map.put("ma10", KEY_ma10);
            map.put("ma20", KEY_ma20);
            map.put("ma50", KEY_ma50);


        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    @Override
    protected void initListFromXML()
    {
        // In each address, the literal text stockcode is replaced by _stockCode before fetching;
        // for example, a code of HSI gives a file name of HSI_d.js. Index 0 is the daily feed and
        // index 1 is the live feed.
        String[] url = {"http://quotes.example/js/mobile/daily/index/stockcode_d.js",
                "http://quotes.example/js/mobile/real/index/stockcode_r.js"};

        JSONArray tmp;
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

        // Only GET (method 0) is used here.
        String challenge = url[0];
        challenge = challenge.replace("stockcode",_stockCode);
        tmp = getRemoteJs(challenge,0);

        // add to hashmap...
        int i = 0;
        // getRemoteJs returns null when the body is not valid JSON, and the loop then reads
        // nothing.
        for(i = 0; tmp != null && i < tmp.length(); i++) {

            try {
                HashMap<String, String> map = JsonParserDaily(tmp.getJSONObject(i));
                // Null maps are left out, so the list can be shorter than the array, or empty. An
                // empty list makes _initTextValue stop at its first get(0).
                if (map != null) {
                    mylist.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The new list replaces the old field even when it is empty.
        m_DailyFeed = mylist;

        ArrayList<HashMap<String, String>> mylist2 = new ArrayList<HashMap<String, String>>();

        challenge = url[1];
        challenge = challenge.replace("stockcode", _stockCode);
        tmp = getRemoteJs(challenge,0);
        // add to hashmap...

        for(i = 0; tmp != null && i < tmp.length(); i++) {

            try {
                HashMap<String, String> map = JsonParserLive(tmp.getJSONObject(i));
                if (map != null) {
                    mylist2.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set after m_DailyFeed, so for a moment the two fields can hold results from different
        // fetches.
        m_LiveFeed = mylist2;

        Log.i("test", "logic" + mylist);

        // The key is set before the address and the read, and any exception from them is
        // swallowed. On failure, _statusItemsList keeps whatever it held before.
        _xmlTreatment.setKey1(_stockCode);
        try
        {
            _xmlTreatment._url = "http://203.0.113.10/fin/xml/updown/d1/" + _stockCode+"_updown.xml";
            _statusItemsList =  _xmlTreatment.readUpDownStatusList1();
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Method 0 sends a GET and method 1 sends a POST. Any other value sends nothing and leaves the
     * stream null, which gives the same result as a failed connection.
     */
    public JSONArray getRemoteJs(String url, int method) {
        InputStream is = null;
        String result = "";
        JSONArray jArray = null;

        // http request
        try {
            // A connection error is only logged. With is still null, the read below throws, result
            // stays the empty string, and the parse at the end returns null.
            HttpClient httpclient = new DefaultHttpClient();
            if(method==0){
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }else if(method==1){
                HttpPost httppost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
        try {
            // The body is decoded as Big5 and each line is re-joined with a newline, including the
            // last one.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "big5"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }

        // Keeps the text from the first "{" up to the first ";" and wraps it in brackets, so a
        // script such as var q = {"value":"1"}; becomes the one-element array [{"value":"1"}]. If
        // either character is missing or out of order, the text is left as is and parsing below
        // fails, so null is returned.
        int start = result.indexOf("{");
        int end = result.indexOf(";");
        if (start >= 0 && end > start) {
            result= 	"[" + result.substring (start, end)    + "]";
        }

        try {
            // An empty or unwrapped body fails here, and only the error is logged, so null is
            // returned.
            jArray = new JSONArray(result);
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }

        // The local is cleared after being copied, and the copy is what the method returns.
        Log.v("RESULT: ", jArray + "");
        JSONArray ReturnValue = jArray;
        jArray = null;
        // return JSON array
        return ReturnValue;

    }
}
