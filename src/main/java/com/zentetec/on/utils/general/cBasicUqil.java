package com.zentetec.on.utils.general;

import com.zentetec.on.cBasicSharePerferenceHelper;

import java.util.HashMap;

/** Text helpers of the older screens: traditional to simplified Chinese, date formats. */
public class cBasicUqil {

	/** Traditional to simplified characters, filled by the config reader. */
	public static HashMap<String, String> T2S = new HashMap<String, String>();

	/** The text in simplified characters when the language setting (TsCnSetting) is "1", else as it is. */
	public static String TranlateCn(String _s) {
		if (_s == null || cBasicSharePerferenceHelper.m_Context == null
				|| !"1".equals(cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting"))) return _s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _s.length(); i++) {
			String c = String.valueOf(_s.charAt(i));
			String s = T2S.get(c);
			sb.append(s != null ? s : c);
		}
		return sb.toString();
	}

	/** "yyyymmdd" (or longer) as "yyyy/mm/dd". */
	public static String cDateFormatter(String _date) {
		if (_date == null || _date.length() < 8) return _date;
		return _date.substring(0, 4) + "/" + _date.substring(4, 6) + "/" + _date.substring(6, 8);
	}

	/** The date as cDateFormatter and "hhmm" time as "hh:mm", joined by a space. */
	public static String cDateFormatterWithTime(String _date, String _time) {
		String t = _time;
		if (t != null && t.length() >= 4 && t.indexOf(':') < 0) t = t.substring(0, 2) + ":" + t.substring(2, 4);
		return cDateFormatter(_date) + " " + t;
	}
}
