/*
 * Holds one daily balance reply read by Gson, with one String field per JSON key and plain getters
 * and setters that do no checks or conversion. Every field is a String, so numeric values such as
 * the large balance in the sample stay as text and any parsing falls to the caller. Gson's string
 * reader also turns a JSON true into the text "true".
 */
package com.zentetec.on.dailyBalanceValue.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyBalanceValue {

	// success:true
	// active:true
	// recordDate:2016/11/25
	// shdqb:99888174493
	// shdqbPercentage:99.89
	// shCIOFlag:Y
	// szdqb:0
	// szdqbPercentage:0
	// szCIOFlag:N
	// cscshq:0
	// cscshqPercentage:0
	// cscshCIOFlag:N
	// cscszq:50000
	// cscszqPercentage:0.05
	// cscszCIOFlag:Y
	// rtnMsg:NOT MATCHED CONTENT!

	@Expose
	@SerializedName("recordDate")
	private String recordDate;

	@Expose
	@SerializedName("shdqb")
	private String shdqb;
	
	@Expose
	@SerializedName("shdqbPercentage")
	private String shdqbPercentage;
	
	@Expose
	@SerializedName("shCIOFlag")
	private String shCIOFlag;
	
	@Expose
	@SerializedName("szdqb")
	private String szdqb;
	
	@Expose
	@SerializedName("szdqbPercentage")
	private String szdqbPercentage;
	
	@Expose
	@SerializedName("szCIOFlag")
	private String szCIOFlag;
	
	@Expose
	@SerializedName("cscshq")
	private String cscshq;
	
	@Expose
	@SerializedName("cscshqPercentage")
	private String cscshqPercentage;
	
	@Expose
	@SerializedName("cscshCIOFlag")
	private String cscshCIOFlag;

	@Expose
	@SerializedName("cscszq")
	private String cscszq;
	
	@Expose
	@SerializedName("cscszqPercentage")
	private String cscszqPercentage;

	@Expose
	@SerializedName("cscszCIOFlag")
	private String cscszCIOFlag;
	
	/**
	 * Declared last although the sample puts active second; Gson matches fields by key name, so
	 * field order has no effect on reading.
	 */
	@Expose
	@SerializedName("active")
	private String active;
	
	/**
	 * Each accessor returns the field as Gson set it, which is null when the key was absent from
	 * the reply, not an empty string.
	 */
	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getShdqb() {
		return shdqb;
	}

	public void setShdqb(String shdqb) {
		this.shdqb = shdqb;
	}

	public String getShdqbPercentage() {
		return shdqbPercentage;
	}

	public void setShdqbPercentage(String shdqbPercentage) {
		this.shdqbPercentage = shdqbPercentage;
	}

	public String getShCIOFlag() {
		return shCIOFlag;
	}

	public void setShCIOFlag(String shCIOFlag) {
		this.shCIOFlag = shCIOFlag;
	}

	public String getSzdqb() {
		return szdqb;
	}

	public void setSzdqb(String szdqb) {
		this.szdqb = szdqb;
	}

	public String getSzdqbPercentage() {
		return szdqbPercentage;
	}

	public void setSzdqbPercentage(String szdqbPercentage) {
		this.szdqbPercentage = szdqbPercentage;
	}

	public String getSzCIOFlag() {
		return szCIOFlag;
	}

	public void setSzCIOFlag(String szCIOFlag) {
		this.szCIOFlag = szCIOFlag;
	}

	public String getCscshq() {
		return cscshq;
	}

	public void setCscshq(String cscshq) {
		this.cscshq = cscshq;
	}

	public String getCscshqPercentage() {
		return cscshqPercentage;
	}

	public void setCscshqPercentage(String cscshqPercentage) {
		this.cscshqPercentage = cscshqPercentage;
	}

	public String getCscshCIOFlag() {
		return cscshCIOFlag;
	}

	public void setCscshCIOFlag(String cscshCIOFlag) {
		this.cscshCIOFlag = cscshCIOFlag;
	}

	public String getCscszq() {
		return cscszq;
	}

	public void setCscszq(String cscszq) {
		this.cscszq = cscszq;
	}

	public String getCscszqPercentage() {
		return cscszqPercentage;
	}

	public void setCscszqPercentage(String cscszqPercentage) {
		this.cscszqPercentage = cscszqPercentage;
	}

	public String getCscszCIOFlag() {
		return cscszCIOFlag;
	}

	public void setCscszCIOFlag(String cscszCIOFlag) {
		this.cscszCIOFlag = cscszCIOFlag;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

}
