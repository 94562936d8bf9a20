/*
 * Holds one ad entry read from a map whose keys are the XML_TAG_* names, keeping most values as
 * text and only weight and adWidth as ints. The constructor copies each key that is present,
 * parses the two numeric ones, and marks the entry valid only if every step finishes without an
 * exception. The getters and setters then give plain access to the fields. Setters never re-check
 * or change the valid flag.
 */
package com.zentetec.ad;

import android.util.Log;

import java.util.HashMap;

public class AdZoneAd {
	public static final String XML_TAG_SECTION = "section";
	public static final String XML_TAG_POSITION = "position";
	public static final String XML_TAG_AD_ZONE_ID = "adZoneId";
	public static final String XML_TAG_TIMEOUT = "timeout";
	public static final String XML_TAG_AD_WIDTH = "adWidth";
	
	public static final String XML_TAG_AD_TYPE = "adtype";
	public static final String XML_TAG_DISPLAY_TIME = "displaytime";
	public static final String XML_TAG_RES = "res";
	public static final String XML_TAG_SIZE_TYPE = "sizetype";
	public static final String XML_TAG_URL = "url";
	public static final String XML_TAG_START_TIME = "starttime";
	public static final String XML_TAG_END_TIME = "endtime";
	public static final String XML_TAG_TITLE = "title";
	public static final String XML_TAG_RES_TOP = "restop";
	public static final String XML_TAG_RES_BOTTOM = "resbottom";
	public static final String XML_TAG_RES_LEFT = "resleft";
	public static final String XML_TAG_RES_RIGHT = "resright";
	public static final String XML_TAG_WEIGHT = "weight";
	/**
	 * Used when the map has no adWidth key, or when parsing fails before adWidth is reached.
	 */
	public static final int AD_DEFAULT_WIDTH = 320;
	private static final String TAG_AD_ZONE_AD = "AdZoneAd";
	
	private String section;
	private String position;
	private String adZoneId;
	private String timeout;

	private String adtype;
	private String displaytime;
	private String res;
	private String sizetype;
	private String url;
	private String starttime;
	private String endtime;
	private String title;
	private String restop;
	private String resbottom;
	private String resleft;
	private String resright;
	/**
	 * Stays 0 when the weight key is absent or when parsing it fails.
	 */
	private int weight = 0;
	private int adWidth = AD_DEFAULT_WIDTH;
	/**
	 * Set to true only at the end of a constructor run that throws nothing. A null map or any
	 * exception leaves it false.
	 */
	private boolean isValid = false;
	
	/**
	 * A key that is missing leaves its String field null. A key that is present but mapped to null
	 * becomes the text "null", because String.valueOf(Object) returns that for null.
	 */
	public AdZoneAd(HashMap<String, Object> xmlElements) {
		
		if(xmlElements != null) {
			// Fields are assigned in order, so an exception midway keeps the values already copied
			// but leaves isValid false. Callers should check isValid() before trusting the fields.
			try {
				if(xmlElements.containsKey(XML_TAG_AD_TYPE)) {
					adtype = String.valueOf(xmlElements.get(XML_TAG_AD_TYPE));
				}
				
				if(xmlElements.containsKey(XML_TAG_DISPLAY_TIME)) {
					displaytime = String.valueOf(xmlElements.get(XML_TAG_DISPLAY_TIME));
				}
				
				if(xmlElements.containsKey(XML_TAG_RES)) {
					res = String.valueOf(xmlElements.get(XML_TAG_RES));
				}
				
				if(xmlElements.containsKey(XML_TAG_SIZE_TYPE)) {
					sizetype = String.valueOf(xmlElements.get(XML_TAG_SIZE_TYPE));
				}
				
				if(xmlElements.containsKey(XML_TAG_URL)) {
					url = String.valueOf(xmlElements.get(XML_TAG_URL));
				}
				
				if(xmlElements.containsKey(XML_TAG_START_TIME)) {
					starttime = String.valueOf(xmlElements.get(XML_TAG_START_TIME));
				}
				
				if(xmlElements.containsKey(XML_TAG_END_TIME)) {
					endtime = String.valueOf(xmlElements.get(XML_TAG_END_TIME));
				}
				
				if(xmlElements.containsKey(XML_TAG_TITLE)) {
					title = String.valueOf(xmlElements.get(XML_TAG_TITLE));
				}
				
				if(xmlElements.containsKey(XML_TAG_SECTION)) {
					section = String.valueOf(xmlElements.get(XML_TAG_SECTION));
				}				
				
				if(xmlElements.containsKey(XML_TAG_POSITION)) {
					position = String.valueOf(xmlElements.get(XML_TAG_POSITION));
				}				
				
				if(xmlElements.containsKey(XML_TAG_RES_TOP)) {
					restop = String.valueOf(xmlElements.get(XML_TAG_RES_TOP));
				}				
				
				if(xmlElements.containsKey(XML_TAG_RES_BOTTOM)) {
					resbottom = String.valueOf(xmlElements.get(XML_TAG_RES_BOTTOM));
				}				
				
				if(xmlElements.containsKey(XML_TAG_RES_LEFT)) {
					resleft = String.valueOf(xmlElements.get(XML_TAG_RES_LEFT));
				}				
				
				if(xmlElements.containsKey(XML_TAG_RES_RIGHT)) {
					resright = String.valueOf(xmlElements.get(XML_TAG_RES_RIGHT));
				}				
				
				if(xmlElements.containsKey(XML_TAG_AD_ZONE_ID)) {
					adZoneId = String.valueOf(xmlElements.get(XML_TAG_AD_ZONE_ID));
				}				
				
				if(xmlElements.containsKey(XML_TAG_TIMEOUT)) {
					timeout = String.valueOf(xmlElements.get(XML_TAG_TIMEOUT));
				}				
				
				// Weight is parsed before adWidth. A bad weight such as "abc" therefore throws
				// before adWidth is read, leaving adWidth at 320 even when the map holds a valid
				// width.
				if(xmlElements.containsKey(XML_TAG_WEIGHT)) {
					String value = String.valueOf(xmlElements.get(XML_TAG_WEIGHT));
					// Integer.parseInt accepts only an optional sign and decimal digits that fit
					// in an int. "7" gives 7, but " 7", "7.0", "" and "null" all throw
					// NumberFormatException.
					weight = Integer.parseInt(value);
				}
				
				if(xmlElements.containsKey(XML_TAG_AD_WIDTH)) {
					String value = String.valueOf(xmlElements.get(XML_TAG_AD_WIDTH));
					// No range check is made, so "0" or "-50" is stored as given.
					adWidth = Integer.parseInt(value);
				}
				
				// Reached only after all present keys were copied and both numeric values parsed.
				isValid = true;
			} catch (Exception e) {
				// Any exception is logged with its stack trace and not rethrown, so construction
				// never fails outwardly; the failure shows only through isValid().
				Log.e(TAG_AD_ZONE_AD, e.toString(), e);
			}
		} else {
			Log.e(TAG_AD_ZONE_AD, "map is null");
		}
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getDisplaytime() {
		return displaytime;
	}

	public void setDisplaytime(String displaytime) {
		this.displaytime = displaytime;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getSizetype() {
		return sizetype;
	}

	public void setSizetype(String sizetype) {
		this.sizetype = sizetype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRestop() {
		return restop;
	}

	public void setRestop(String restop) {
		this.restop = restop;
	}

	public String getResbottom() {
		return resbottom;
	}

	public void setResbottom(String resbottom) {
		this.resbottom = resbottom;
	}

	public String getResleft() {
		return resleft;
	}

	public void setResleft(String resleft) {
		this.resleft = resleft;
	}

	public String getResright() {
		return resright;
	}

	public void setResright(String resright) {
		this.resright = resright;
	}

	public String getAdZoneId() {
		return adZoneId;
	}

	public void setAdZoneId(String adZoneId) {
		this.adZoneId = adZoneId;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Accepts any int with no check. This lets a value be stored that the constructor would never
	 * produce from the map, such as a negative weight.
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public boolean isValid() {
		return isValid;
	}

	/**
	 * Lets a caller mark an entry valid or invalid directly, regardless of whether the constructor
	 * parsed the map successfully.
	 */
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
}
