/*
 * Sends SDK messages to android.util.Log under one shared tag, mapping each helper to the matching
 * priority (d, v, i or e) and passing any exception through so its stack trace is printed too.
 * Overloads that take an Object put that object's simple class name in brackets before the
 * message. Both debug flags are read on every call, so switching either one at runtime affects the
 * next message straight away.
 */
package com.lorvera.sdk.utilities;

import android.util.Log;

import com.lorvera.sdk.manager.LorveraManager;

/**
 * Static log helpers under one fixed tag. debug and verbose output appear only when
 * LorveraManager.debug or LorveraConstant.DEBUGGING is set; info and error always log.
 */
public class LorveraLogController {

    private static final String TAG = "Lorvera_4.3.0";

    /**
     * The flags are checked inside the method, so the caller has already built the message string
     * even when nothing is printed.
     */
    public static void debug(String msg){
        if(LorveraManager.debug || LorveraConstant.DEBUGGING){
            Log.d(TAG,msg);
        }
    }

    public static void debug(String msg, Exception e) {
        if(LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.d(TAG, msg, e);
        }
    }

    /*
     * info
     */
    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /*
     * error
     */
    public static void error(String msg) {
        Log.e(TAG, msg);
    }
    public static void error(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }

    /**
     * debug
     */
    public static void debug(String msg, Object cls){

        if(LorveraManager.debug || LorveraConstant.DEBUGGING) {
            // Prefixes the caller's simple class name, e.g. "[LorveraUtil] msg". cls must be
            // non-null, or getClass() throws.
            Log.d(TAG, "[" + cls.getClass().getSimpleName() + "] " + msg);
        }
    }

    public static void debug(String msg, Exception e, Object cls) {
        if(LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.d(TAG, "[" + cls.getClass().getSimpleName() + "] " + msg, e);
        }

    }
    /*
     * info
     */
    public static void info(String msg, Object cls) {
        // Unlike the debug variants, info and error with a class prefix run whatever the flags
        // are, so a null cls throws here every time.
        Log.i(TAG, "[" + cls.getClass().getSimpleName() + "] " +msg);
    }

    /*
     * error
     */
    public static void error(String msg, Object cls) {
        Log.e(TAG, "[" + cls.getClass().getSimpleName() + "] " +msg);
    }
    public static void error(String msg, Exception e, Object cls) {
        Log.e(TAG, "[" + cls.getClass().getSimpleName() + "] " +msg, e);
    }
    /**
     * Overload resolution sends Exception arguments to the version above, so this one receives
     * other Throwables such as Errors.
     */
    public static void error(String msg, Throwable t, Object cls) {
        Log.e(TAG, "[" + cls.getClass().getSimpleName() + "] " +msg, t);
    }

    public static void verbose(String msg) {
        if(LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.v(TAG, msg);
        }
    }

    public static void verbose(String msg, Exception e) {
        if(LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.v(TAG, msg, e);
        }
    }
}
