/*
 * Holds one security's quote values, all as strings, each exposed through a getter and setter
 * pair, with toString listing every field. SectorsOverallAdapter reads only the name and turnover,
 * and only from the first element of a sector's activeSecurity array, so any numeric use needs
 * parsing by the caller.
 */
package com.zentetec.on.Sectors.gson;

public class ActiveSecurity {
	private String pe;

	private String np;

	public String getPe() {
		return pe;
	}

	public void setPe(String pe) {
		this.pe = pe;
	}

	public String getNp() {
		return np;
	}
	public void setNp(String np) {
		this.np = np;
	}
	private String turnover;
	public String getTurnover() {
		return turnover;
	}
	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}
	private String highest;

	public String getHighest() {
		return highest;
	}

	public void setHighest(String highest) {
		this.highest = highest;
	}

	private String change;

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	private String preCPrice;

	public String getPreCPrice() {
		return preCPrice;
	}

	/**
	 * The parameter is named preC, but it sets preCPrice, which is the field that getPreCPrice and
	 * toString read.
	 */
	public void setPreCPrice(String preC) {
		this.preCPrice = preC;
	}

	private String no;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String volume;

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	private String opening;

	public String getOpening() {
		return opening;
	}

	public void setOpening(String opening) {
		this.opening = opening;
	}

	private String lowest;

	public String getLowest() {
		return lowest;
	}

	public void setLowest(String lowest) {
		this.lowest = lowest;
	}

	@Override
	public String toString() {
		// Fields print in a fixed order after the ClassPojo prefix. A null field prints as the
		// text null instead of being left out.
		return "ClassPojo [pe = " + pe + ", np = " + np + ", turnover = " + turnover + ", highest = " + highest + ", change = " + change
				+ ", preCPrice = " + preCPrice + ", no = " + no + ", name = " + name + ", volume = " + volume + ", opening = "
				+ opening + ", lowest = " + lowest + "]";
	}
}
