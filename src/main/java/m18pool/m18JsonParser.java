package m18pool;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/** Reads a JSON object or array from a URL; null when it can't be read. */
public class m18JsonParser {

	private static final String TAG = "m18JsonParser";

	/** The answer's text, cut to the JSON between the first open and the last close character (a .js answer may wrap it). */
	public static String read(String _url, int _timeout, char _open, char _close) throws IOException {
		URLConnection c = new URL(_url).openConnection();
		c.setConnectTimeout(_timeout);
		c.setReadTimeout(_timeout);
		InputStream in = c.getInputStream();
		String s;
		try (Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			s = sc.hasNext() ? sc.next() : "";
		}
		int a = s.indexOf(_open), b = s.lastIndexOf(_close);
		return a >= 0 && b > a ? s.substring(a, b + 1) : s;
	}

	public JSONObject getJSONFromUrl(String _url) {
		try {
			return new JSONObject(read(_url, 0, '{', '}'));
		} catch (Exception e) {
			Log.d(TAG, _url + " " + e);
			return null;
		}
	}

	public JSONArray getJSONArrayFromUrl(String _url) {
		return array(_url, 0);
	}

	/** As getJSONArrayFromUrl, giving up after ten seconds. */
	public JSONArray getJSONArrayFromUrlTimeOut(String _url) {
		return array(_url, 10000);
	}

	private JSONArray array(String _url, int _timeout) {
		try {
			return new JSONArray(read(_url, _timeout, '[', ']'));
		} catch (Exception e) {
			Log.d(TAG, _url + " " + e);
			return null;
		}
	}
}
