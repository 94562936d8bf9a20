package com.zentetec.ad;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

import m18pool.m18JsonParser;

/** Reads a JSON array from a URL. */
public class JSONfunctions {

	/** The JSON array at _url; a JavaScript answer ("var x = [...];") is cut to its array. _timeout in ms, 0 for none. */
	public static JSONArray getJSONfromURL(String _url, int _timeout) throws IOException, JSONException {
		return new JSONArray(m18JsonParser.read(_url, _timeout, '[', ']'));
	}
}
