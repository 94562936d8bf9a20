/*
 * Keeps an in-memory AWSSettingMap of the push settings, loaded from the same preference keys that
 * AWSManager writes after a successful subscription. The constructor loads these values through
 * refreshDataFromStorage. The setters change only the in-memory map and never write to storage, so
 * a later refresh replaces their changes with the stored values.
 */
package com.zentetec.on.amazon;

import android.content.Context;

public class AWSData {

    private Context _context;
    private AWSLocalStorage _awsStorage;
    private AWSSettingMap awsLocalValue;

    public AWSData(Context context) {
        _context = context;
        _awsStorage = new AWSLocalStorage(context);
        refreshDataFromStorage();
    }

    /**
     * Reuses the existing map object, so callers already holding the result of getAwsLocalValue
     * see the refreshed values. The defaults match AWSManager: verHk and tChi default to true,
     * sChi and mute to false.
     */
    public void refreshDataFromStorage() {
        if(awsLocalValue==null){
            awsLocalValue = new AWSSettingMap();
        }
        awsLocalValue.set_verHk(_awsStorage.getBoolean(AWSLocalStorage.KEY_SETTING_verHk, true));


        awsLocalValue.set_tChi(_awsStorage.getBoolean(AWSLocalStorage.KEY_SETTING_tChi, true));
        awsLocalValue.set_sChi(_awsStorage.getBoolean(AWSLocalStorage.KEY_SETTING_sChi, false));
        awsLocalValue.set_mute(_awsStorage.getBoolean(AWSLocalStorage.KEY_SETTING_mute, false));
    }

    public AWSSettingMap getAwsLocalValue() {
        return awsLocalValue;
    }


    public String getAWS_pubcountrycode(){
        awsLocalValue.get_verHk();
        return "m18";
    }
    public boolean getAWS_mute(){
        return awsLocalValue.get_mute();
    }
    public boolean setAWS_pub(String awsPubValue) {
        if (awsPubValue.equalsIgnoreCase("m18")) {
            if (!awsLocalValue.get_verHk()) {
                awsLocalValue.set_verHk(true);
            }
        }
        return  true;
    }

    public boolean setAWS_mute(boolean b) {
        awsLocalValue.set_mute(b);
        return true;
    }

    /**
     * tChi and sChi are always set as opposites: true turns on sChi, and false turns on tChi.
     */
    public boolean setAWS_ScPush(boolean b) {
        if(b){
            awsLocalValue.set_tChi(false);
            awsLocalValue.set_sChi(true);
        }else{
            awsLocalValue.set_tChi(true);
            awsLocalValue.set_sChi(false);
        }
        return true;
    }

    public boolean setAWS_bknSubscribe(boolean b) {
        return true;
    }

}
