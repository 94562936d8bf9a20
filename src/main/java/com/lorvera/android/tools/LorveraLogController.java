package com.lorvera.android.tools;

import android.util.Log;

import com.lorvera.android.LorveraConstant;

/**
 * All output uses one tag carrying the SDK version. debug logs only when LorveraConstant.DEBUGGING
 * is set, while info and error always log.
 */
public class LorveraLogController
{
	private static final String TAG = "Lorvera_3.0.10";

	public static void debug(String string)
	{
		if (LorveraConstant.DEBUGGING) {
			Log.d(TAG, string);
		}
	}
	
	public static void debug(String string, Exception e)
	{
		if(LorveraConstant.DEBUGGING) {
			Log.d(TAG,  string, e);
		}
	}
	
	public static void info(String string) {
		Log.i(TAG, string);
	}

	public static void error(String string) {
		Log.e(TAG, string);
	}
	
	public static void error(String string, Exception e)
	{
		Log.e(TAG,  string, e);
	}

	/**
	 * Overloads taking obj prefix the message with its class simple name, e.g.
	 * "[LorveraSurveyBeanMaker] ...". obj must not be null.
	 */
	public static void debug(String string, Object obj)
	{
		if(LorveraConstant.DEBUGGING) {
			Log.d(TAG,  "[" + obj.getClass().getSimpleName() + "] " + string);
		}
	}
	
	public static void debug(String string, Exception e, Object obj)
	{
		if(LorveraConstant.DEBUGGING) {
			Log.d(TAG,  "[" + obj.getClass().getSimpleName() + "] " + string, e);
		}
	}
	
	public static void info(String string, Object obj)
	{
		Log.i(TAG, "[" + obj.getClass().getSimpleName() + "] " + string);
	}

	public static void error(String string, Object obj)
	{
		Log.e(TAG, "[" + obj.getClass().getSimpleName() + "] " + string);
	}
	
	public static void error(String string, Exception e, Object obj)
	{
		Log.e(TAG,  "[" + obj.getClass().getSimpleName() + "] " + string, e);
	}
}
