/*
 * Holds one index quote as 21 String fields, each with a plain getter and setter, plus a toString
 * that prints every field. No field is initialised, so each starts null, and nothing is checked or
 * converted on set. Numeric-looking values such as rsi14 or ma50 therefore have to be parsed by
 * the caller, which must also allow for null.
 */
package com.zentetec.on.topindex.gson;

public class HkIndex{
   	/**
   	 * There are no annotations, so any reflection-based mapping matches on these exact field
   	 * names; renaming a field changes which key it binds to.
   	 */
   	private String index;

   	private String rsi20;

   	private String rsi14;

   	private String rsi10;

   	private String mthLow;

   	private String ltt;

   	private String wk52Low;

   	private String difference;

   	private String mthHigh;

   	private String turnover;

   	private String pc;

   	/**
   	 * The underscore spelling is part of the field name, and the accessor names repeat it, so code
   	 * that reads this value must use getBig5_name.
   	 */
   	private String big5_name;

   	private String value;

   	private String eng_name;

   	private String opening;

   	private String wk52High;

   	private String ma20;

   	private String ma50;

   	private String high;

   	private String low;

   	private String ma10;

 	public String getIndex ()
	{
		return index;
	}

	public void setIndex (String index)
	{
		this.index = index;
	}

	public String getRsi20 ()
	{
		return rsi20;
	}

	public void setRsi20 (String rsi20)
	{
		this.rsi20 = rsi20;
	}

	public String getRsi14 ()
	{
		return rsi14;
	}

	public void setRsi14 (String rsi14)
	{
		this.rsi14 = rsi14;
	}

	public String getRsi10 ()
	{
		return rsi10;
	}

	public void setRsi10 (String rsi10)
	{
		this.rsi10 = rsi10;
	}

	public String getMthLow ()
	{
		return mthLow;
	}

	public void setMthLow (String mthLow)
	{
		this.mthLow = mthLow;
	}

	public String getLtt ()
	{
		return ltt;
	}

	public void setLtt (String ltt)
	{
		this.ltt = ltt;
	}

	public String getWk52Low ()
	{
		return wk52Low;
	}

	public void setWk52Low (String wk52Low)
	{
		this.wk52Low = wk52Low;
	}

	public String getDifference ()
	{
		return difference;
	}

	public void setDifference (String difference)
	{
		this.difference = difference;
	}

	public String getMthHigh ()
	{
		return mthHigh;
	}

	public void setMthHigh (String mthHigh)
	{
		this.mthHigh = mthHigh;
	}

	public String getTurnover ()
	{
		return turnover;
	}

	public void setTurnover (String turnover)
	{
		this.turnover = turnover;
	}

	public String getPc ()
	{
		return pc;
	}

	public void setPc (String pc)
	{
		this.pc = pc;
	}

	/**
	 * Named with the underscore kept, so bean-style tools derive the property name big5_name from
	 * this method and not a camel-case form.
	 */
	public String getBig5_name ()
	{
		return big5_name;
	}

	public void setBig5_name (String big5_name)
	{
		this.big5_name = big5_name;
	}

	public String getValue ()
	{
		return value;
	}

	public void setValue (String value)
	{
		this.value = value;
	}

	/**
	 * Follows the same underscore pattern as getBig5_name.
	 */
	public String getEng_name ()
	{
		return eng_name;
	}

	public void setEng_name (String eng_name)
	{
		this.eng_name = eng_name;
	}

	public String getOpening ()
	{
		return opening;
	}

	public void setOpening (String opening)
	{
		this.opening = opening;
	}

	public String getWk52High ()
	{
		return wk52High;
	}

	public void setWk52High (String wk52High)
	{
		this.wk52High = wk52High;
	}

	public String getMa20 ()
	{
		return ma20;
	}

	public void setMa20 (String ma20)
	{
		this.ma20 = ma20;
	}

	public String getMa50 ()
	{
		return ma50;
	}

	public void setMa50 (String ma50)
	{
		this.ma50 = ma50;
	}

	public String getHigh ()
	{
		return high;
	}

	public void setHigh (String high)
	{
		this.high = high;
	}

	public String getLow ()
	{
		return low;
	}

	public void setLow (String low)
	{
		this.low = low;
	}

	public String getMa10 ()
	{
		return ma10;
	}

	public void setMa10 (String ma10)
	{
		this.ma10 = ma10;
	}

	@Override
	public String toString()
	{
		// Concatenation prints "null" for any unset field, so the output also shows which values
		// are missing. The label reads "ClassPojo" rather than the class name, so log lines built
		// from this output do not name HkIndex.
		return "ClassPojo [index = "+index+", rsi20 = "+rsi20+", rsi14 = "+rsi14+", rsi10 = "+rsi10+", mthLow = "+mthLow+", ltt = "+ltt+", wk52Low = "+wk52Low+", difference = "+difference+", mthHigh = "+mthHigh+", turnover = "+turnover+", pc = "+pc+", big5_name = "+big5_name+", value = "+value+", eng_name = "+eng_name+", opening = "+opening+", wk52High = "+wk52High+", ma20 = "+ma20+", ma50 = "+ma50+", high = "+high+", low = "+low+", ma10 = "+ma10+"]";
	}


}
