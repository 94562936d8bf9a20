package com.zentetec.on.utils.general;

import java.util.Date;

/**
 * This class is for the url utilities
 */
public class UrlUtils
{

    /**
     * This function is for adding parameters to the url as prarameters. It
     * assumes that the last parameter is not yet ended with "&" or "?"
     *
     *
     * @param _url The url to be added
     * @param _paraName The name of the parameter
     * @param _value The value of the parameter
     * @return The added url or empty string if the url is null or empty
     */
    public static String addParams(String _url, String _paraName,
                String _value)
    {
        // Init variable
        String _result = "";

        // Check if the _url format is correct
        if (_url != null && !_url.equals("")) {
            // A "?" anywhere switches the separator to "&". Name and value are joined as given,
            // without URL encoding. For example, addParams("a.js?x=1", "t", "5") gives
            // "a.js?x=1&t=5".
            boolean _has_more = _url.indexOf("?") != -1;

            // Use ? or & depends on the original URL
            if (_has_more)
                _result = _url.concat("&" + _paraName + "=" + _value);
            else
                _result = _url.concat("?" + _paraName + "=" + _value);
        }

        // Return the result
        return _result;
    }

    /**
     * This function is for adding the time stamp of current time to the input
     * url. It assumes that the last parameter is not yet ended with "&" or "?"
     *
     *
     * @param _url The url to be added
     * @return The added url or empty string if the url is null or empty
     */
    public static String addTimestamp(String _url)
    {

        // Uses milliseconds since the epoch, so calls a millisecond apart get different URLs. A
        // null or empty URL still yields an empty string.
        return UrlUtils.addParams(_url, "t", String.valueOf((new Date()).getTime()));
    }
}
