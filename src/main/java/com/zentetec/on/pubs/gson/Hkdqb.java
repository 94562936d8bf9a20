/*
 * Holds two string values, dqb and szdqb, with a getter and setter for each; toString prints only
 * dqb.
 */
package com.zentetec.on.pubs.gson;

public class Hkdqb
{
	private String dqb;
	
	private String szdqb;
	
	public String getDqb ()
	{
		return dqb;
	}

	public void setDqb (String dqb)
	{
		this.dqb = dqb;
	}
	
	public String getSzdqb ()
	{
		return szdqb;
	}

	public void setSzdqb (String szdqb)
	{
		this.szdqb = szdqb;
	}
	
	@Override
	public String toString()
	{
		return "ClassPojo [dqb = "+dqb+"]";
	}
}
