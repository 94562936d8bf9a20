package m18pool;

import android.widget.TextView;

import java.util.HashMap;

/**
 * Market codes and quote addresses of the older screens. A stock's market is its "location"
 * (HK, SH or SZ); its section number is 1998 (Hong Kong), 1999 (Shanghai) or 2004 (Shenzhen).
 */
public class m18Pool {

	public static final String kLocation = "location";

	/** The section number of a location, as text. */
	public static String GetSection(String _location) {
		return "" + GetStockType(_location);
	}

	public static int GetStockType(String _location) {
		if ("SH".equalsIgnoreCase(_location)) return 1999;
		if ("SZ".equalsIgnoreCase(_location)) return 2004;
		return 1998;
	}

	/** The quote XML of a stock in its section's market. */
	public static String GetGrepTypeUrl(int _type, String _stockCode) {
		String market = _type == 1999 ? "SH" : _type == 2004 ? "SZ" : "HK";
		return "http://quotes.example/securityQuote/genStockXML" + market + ".php?stockcode=" + _stockCode;
	}

	/** The quote record list of a stock, read from its section's quote XML. */
	public static String GetListSearchRecordUrl(int _sectionCode, String _stockCode) {
		return GetGrepTypeUrl(_sectionCode, _stockCode);
	}

	/** Shows the item's value under _key, when it has one. */
	public static void SafySetTextViewdot(TextView _tv, HashMap<String, Object> _item, String _key) {
		if (_item != null && _item.get(_key) != null) _tv.setText(_item.get(_key).toString());
	}
}
