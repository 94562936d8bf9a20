package com.zentetec.ad;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Reads a JSON array from a URL. */
public class JSONfunctions {

	/** The JSON array at _url; a JavaScript answer ("var x = [...];") is cut to its array. _timeout in ms, 0 for none. */
	public static JSONArray getJSONfromURL(String _url, int _timeout) throws IOException, JSONException {
		java.net.URLConnection c = new URL(_url).openConnection();
		c.setConnectTimeout(_timeout);
		c.setReadTimeout(_timeout);
		InputStream in = c.getInputStream();
		String s;
		try (Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			s = sc.hasNext() ? sc.next() : "";
		}
		int a = s.indexOf('['), b = s.lastIndexOf(']');
		return new JSONArray(a >= 0 && b > a ? s.substring(a, b + 1) : s);
	}
}
