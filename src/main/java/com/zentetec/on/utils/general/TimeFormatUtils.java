package com.zentetec.on.utils.general;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * This class is for time format utilities
 *
 */
public class TimeFormatUtils
{

    /**
     * This function is for the change of the VCM date into the readable date
     *
     * @param _inTime The VCM date to be changed
     * @return Return the parsed date of the input or null if
     * exception is occured
     */
    public static Date ChangeVCMToTime(String _inTime)
    {
        // Init variables
        Date _time = null;
        // A new SimpleDateFormat is made per call because the class is not thread-safe and these
        // methods are static. Parsing is lenient and uses the device time zone. A month of 13
        // rolls into the next year instead of failing, and text after the seconds is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // Try to parse in the time
        try {
            _time = sdf.parse(_inTime);
        } catch (ParseException e) {
            e.printStackTrace();
            _time = null;
        }

        // Return the formatted time
        return _time;
    }

    /**
     * This function is for retrieving the current server time
     *
     * @return Return the server time or null if
     * exception is occured
     */
    public static Date getServerTimestamp()
    {
        // Init variables
        Date _serverTime = null;
        String _result = "";

        // Init url and get JSON from server
        String _url = "http://news.example/js/serverTimeJson.js";
        JSONObject _jsonObj = getJsonObject(_url);

        // If the getting of JSON is success, then analyze the result
        if (_jsonObj != null) {
            // optString gives an empty string for a missing key. That fails to parse, as does an
            // unchanged _result after a failed fetch, so null is returned.
            _result = _jsonObj.optString("serverTime");
        }

        // Init the get time format
        SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyyMMddHHmmss");

        // Try to parse in the time
        try {
            // Expects 14 digits, from year down to seconds, read in the device time zone.
            _serverTime = sdf.parse(_result);
        } catch (ParseException e) {
            e.printStackTrace();
            _serverTime = null;
        }

        // Return the result
        return _serverTime;
    }

    /**
     * This function is for retrieving JSON object from server
     *
     * @param _url The JSON url
     * @return The retrieved JSON object, null if exception occurs
     *
     */
    private static JSONObject getJsonObject(String _url)
    {
        // Init variables
        JSONObject _jsonObj = null;
        // This value only makes the URL unique. The day-first order does not matter, but it has
        // one-second resolution, so two calls within a second request the same URL.
        String _LC_cacheTime = "ddMMyyyyHHmmss";
        String _LC_serverUrl = _url;

        // add timestamp to the above url
        _LC_serverUrl = _LC_serverUrl + "?t="
                            + getTimeStampWithFormat(_LC_cacheTime);

        // remove the duplicate slash in view of "http://"
        _LC_serverUrl = _LC_serverUrl.replace("//", "/")
                            .replace("http:/", "http://")
                            .replace("https:/", "https://");

        // init json parser and calling server for JSON
        m18pool.m18JsonParser jParser = new m18pool.m18JsonParser();
        _jsonObj = jParser.getJSONFromUrl(_LC_serverUrl);

        return _jsonObj;
    }

    /**
     * This function is for retrieve timestamp
     *
     * @param _format The format of the time
     * @return The current local timestamp
     */
    private static String getTimeStampWithFormat(String _format)
    {
        // init default format and SimpleDateFormat
        String _defaultFormat = "yyyyMMddHHmmssSSS";
        SimpleDateFormat sDateFormat = new SimpleDateFormat();

        // try to set the format and return the formatted time
        String _result = "";
        try {
            // applyPattern throws IllegalArgumentException for an invalid pattern. The catch then
            // formats with the fixed millisecond pattern instead.
            sDateFormat.applyPattern(_format);
            _result = sDateFormat.format(new Date());
        } catch (Exception e) { // use default format
            sDateFormat.applyPattern(_defaultFormat);
            _result = sDateFormat.format(new Date());
        }

        return _result;
    }
}
