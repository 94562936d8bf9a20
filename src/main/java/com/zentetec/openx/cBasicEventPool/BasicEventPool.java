/*
 * Holds three public string constants, each equal to its own field name.
 */
package com.zentetec.openx.cBasicEventPool;

public class BasicEventPool {
	public static final String adtime = "adtime";
	public static final String vtpAdtime = "vtpAdtime";
	public static final String haveUEFA ="haveUEFA" ;
	
	
}
