/*
 * Holds four boolean notification preferences and converts them to and from a flat JSON object
 * with the same key names; AWSTopicArnMapping reads them to pick a topic key.
 */
package com.zentetec.on.amazon;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSSettingMap {
	
	private boolean _verHk;
	private boolean _tChi;
	private boolean _sChi;
	private boolean _mute;
	
	/**
	 * Defaults for a fresh object: verHk and tChi on, sChi and mute off.
	 */
	public AWSSettingMap(){
		set_verHk(true);
		set_tChi(true);
		set_sChi(false);
		set_mute(false);
	}
	
	public static AWSSettingMap createMap(String jsonMapRaw){
		try {
			JSONObject jsonObj = new JSONObject(jsonMapRaw);
			AWSSettingMap settingMap = new AWSSettingMap();
			// optBoolean returns false for a missing key, so a parsed map does not keep the
			// constructor defaults; JSON without "verHk" yields false.
			settingMap.set_verHk(jsonObj.optBoolean("verHk"));
			settingMap.set_tChi(jsonObj.optBoolean("tChi"));
			settingMap.set_sChi(jsonObj.optBoolean("sChi"));
			settingMap.set_mute(jsonObj.optBoolean("mute"));
			return settingMap;
		} catch (JSONException e) {
			// Input that is not a JSON object gives null, so callers must check.
			return null;
		}		
	}

	public boolean get_verHk() {
		return _verHk;
	}

	public void set_verHk(boolean _verHk) {
		this._verHk = _verHk;
	}

	public boolean get_tChi() {
		return _tChi;
	}

	public void set_tChi(boolean _tChi) {
		this._tChi = _tChi;
	}

	public boolean get_sChi() {
		return _sChi;
	}

	public void set_sChi(boolean _sChi) {
		this._sChi = _sChi;
	}

	public boolean get_mute() {
		return _mute;
	}

	public void set_mute(boolean _mute) {
		this._mute = _mute;
	}
	
	public String toJsonString(){
		try {
			JSONObject json = new JSONObject();
			json.put("verHk", get_verHk());
			json.put("tChi", get_tChi());
			json.put("sChi", get_sChi());
			json.put("mute", get_mute());
			return json.toString();
		} catch (JSONException e) {
			return null;
		}		
	}
}
