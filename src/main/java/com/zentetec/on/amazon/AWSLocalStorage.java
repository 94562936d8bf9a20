/*
 * Wraps one private SharedPreferences file named "M18PUSH" with typed get and put methods, and
 * declares the key names the push code uses. Every put calls commit(), which writes synchronously
 * and blocks the caller until the write ends. As a result, AWSManager's background work can read a
 * value right after storing it.
 */
package com.zentetec.on.amazon;

import android.content.Context;
import android.content.SharedPreferences;

public class AWSLocalStorage {

    private static final String PREF_NAME = "M18PUSH";

    public static final String KEY_GCM_TOKEN = "gcmToken";
    public static final String KEY_REG_SEQ = "awsRegSeq";
    public static final String KEY_PARSE_ENABLE   = "parseEnable";
    public static final String KEY_AWS_ENABLE   = "awsEnable";
    public static final String KEY_AWS_INITED   = "awsInited_v1";
    public static final String KEY_CLIENT_ENDPOINT   = "clientEndpoint";
    /**
     * Holds a settings map as JSON while a subscription is pending. An empty string means nothing
     * is pending, which is what AWSManager checks on start.
     */
    public static final String KEY_FAIL_SUBSCRIPTION_JSONMAP   = "failSubscriptionJSONMap";

    public static final String KEY_RETRY_TIME   = "retryTime";
    public static final String KEY_RETRY_DURATION   = "retryDuration";
    public static final String KEY_RETRY_TIME_REGENDPOINT   = "retryTimeRegEndpoint";
    public static final String KEY_RETRY_DURATION_REGENDPOINT   = "retryDurationRegEndpoint";
    public static final String KEY_VALID_SUFFIC   = "validSuffic";

    public static final String KEY_SETTING_verHk  = "verHk";

    public static final String KEY_SETTING_tChi   = "tChi";
    public static final String KEY_SETTING_sChi   = "sChi";
    public static final String KEY_SETTING_mute    = "mute";
    public static final String KEY_VERSION_SEND_TIME = "versionSendTime";
    public static final String KEY_VERSION_CLICK_NUM = "versionClickNum";


    private Context _appContext;
    private SharedPreferences _sp;

    public AWSLocalStorage(Context context) {
        // Keeps the application context rather than the one passed in, so holding this object does
        // not keep an Activity alive.
        _appContext = context.getApplicationContext();
        _sp = _appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return _sp.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        _sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return _sp.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        _sp.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return _sp.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        _sp.edit().putInt(key, value).commit();
    }
}
