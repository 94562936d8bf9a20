/*
 * Decodes a Volley string request's body as Big5 whatever charset the response headers give, and
 * keeps Volley's cache handling.
 */
package com.zentetec.on.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/** A Volley string request whose answer is Big5 text. */
public class StringRequestBig5 extends StringRequest {

	public StringRequestBig5(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The header's charset is ignored, and the bytes are read as Big5.
			return Response.success(new String(response.data, "Big5"), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Where Big5 isn't available, the bytes are decoded with the platform's default
			// charset, so the request still succeeds.
			return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
