/*
 * Holds one market sector's summary as strings, plus an array of ActiveSecurity records, each
 * exposed through a getter and setter pair. SectorsOverallAdapter writes most of these fields
 * straight into text views. It parses upPercentage, unchangePercentage and downPercentage with
 * Float.parseFloat to use as layout weights, so those three must be numeric text. The adapter does
 * not read sectorId or dateTime.
 */
package com.zentetec.on.Sectors.gson;

public class MarketSectorOverall {
	/**
	 * Parsed as a float weight by the adapter, so null makes that parse throw NullPointerException
	 * and non-numeric text makes it throw NumberFormatException.
	 */
	private String downPercentage;

	public String getDownPercentage() {
		return downPercentage;
	}

	public void setDownPercentage(String downPercentage) {
		this.downPercentage = downPercentage;
	}

	private String sectorTurnover;

	public String getSectorTurnover() {
		return sectorTurnover;
	}

	public void setSectorTurnover(String sectorTurnover) {
		this.sectorTurnover = sectorTurnover;
	}

	private String upPercentage;

	public String getUpPercentage() {
		return upPercentage;
	}

	public void setUpPercentage(String upPercentage) {
		this.upPercentage = upPercentage;
	}

	private String dateTime;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	private String sectorTurnoverRatio;

	public String getSectorTurnoverRatio() {
		return sectorTurnoverRatio;
	}

	public void setSectorTurnoverRatio(String sectorTurnoverRatio) {
		this.sectorTurnoverRatio = sectorTurnoverRatio;
	}

	/**
	 * noOfUp, noOfUnchange and noOfDown are displayed unchanged, while the matching percentage
	 * fields decide how wide their cells are.
	 */
	private String noOfUp;

	public String getNoOfUp() {
		return noOfUp;
	}

	public void setNoOfUp(String noOfUp) {
		this.noOfUp = noOfUp;
	}

	private String averagePE;

	public String getAveragePE() {
		return averagePE;
	}

	public void setAveragePE(String averagePE) {
		this.averagePE = averagePE;
	}

	/**
	 * The array is stored and returned as the same reference, so an element changed through the
	 * getter changes this record. The adapter reads element 0, so the array must hold at least one
	 * entry for a row to bind.
	 */
	private ActiveSecurity[] activeSecurity;

	public ActiveSecurity[] getActiveSecurity() {
		return activeSecurity;
	}

	public void setActiveSecurity(ActiveSecurity[] activeSecurity) {
		this.activeSecurity = activeSecurity;
	}

	private String averageTurnover;

	public String getAverageTurnover() {
		return averageTurnover;
	}

	public void setAverageTurnover(String averageTurnover) {
		this.averageTurnover = averageTurnover;
	}

	private String previousChange;

	public String getPreviousChange() {
		return previousChange;
	}

	public void setPreviousChange(String previousChange) {
		this.previousChange = previousChange;
	}

	private String sectorId;

	public String getSectorId() {
		return sectorId;
	}

	public void setSectorId(String sectorId) {
		this.sectorId = sectorId;
	}

	private String sectorName;

	public String getSectorName() {
		return sectorName;
	}

	public void setSectorName(String sectorName) {
		this.sectorName = sectorName;
	}

	private String unchangePercentage;

	public String getUnchangePercentage() {
		return unchangePercentage;
	}

	public void setUnchangePercentage(String unchangePercentage) {
		this.unchangePercentage = unchangePercentage;
	}

	private String noOfUnchange;

	public String getNoOfUnchange() {
		return noOfUnchange;
	}

	public void setNoOfUnchange(String noOfUnchange) {
		this.noOfUnchange = noOfUnchange;
	}

	private String diffChange;

	public String getDiffChange() {
		return diffChange;
	}

	public void setDiffChange(String diffChange) {
		this.diffChange = diffChange;
	}

	private String noOfDown;

	public String getNoOfDown() {
		return noOfDown;
	}

	public void setNoOfDown(String noOfDown) {
		this.noOfDown = noOfDown;
	}

	@Override
	public String toString() {
		// activeSecurity is joined in as an array reference, so it prints as the array's type and
		// hash code rather than as its elements' toString text.
		return "ClassPojo [downPercentage = " + downPercentage + ", sectorTurnover = " + sectorTurnover + ", upPercentage = " + upPercentage
				+ ", dateTime = " + dateTime + ", sectorTurnoverRatio = " + sectorTurnoverRatio + ", noOfUp = " + noOfUp + ", averagePE = " + averagePE
				+ ", activeSecurity = " + activeSecurity + ", averageTurnover = " + averageTurnover + ", previousChange = " + previousChange
				+ ", sectorId = " + sectorId + ", sectorName = " + sectorName + ", unchangePercentage = " + unchangePercentage + ", noOfUnchange = " + noOfUnchange
				+ ", diffChange = " + diffChange + ", noOfDown = " + noOfDown + "]";
	}
}
