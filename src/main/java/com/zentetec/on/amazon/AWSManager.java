/*
 * Registers the device for push notifications and subscribes it to topics, tracking progress in
 * AWSLocalStorage. getInstance creates a single shared instance, and its constructor calls
 * startAws. If a failed subscription's settings JSON is still stored, startAws retries it through
 * restartFailSubscription. Otherwise createDefaultSubscriptionIfNeeded subscribes when the
 * endpoint was never set up or the Firebase token has changed. Both paths run on an RxJava io
 * thread and retry according to the remote PushSetting. On success they save verHk, tChi, sChi and
 * mute, clear the pending JSON and mark the endpoint as inited.
 */
package com.zentetec.on.amazon;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zentetec.on.R;
import com.zentetec.on.amazon.storage.PrefManager_commit;
import com.zentetec.on.data.config.BasicConfigIns;
import com.zentetec.on.data.gson.config.BasicConfig;
import com.zentetec.on.log.CLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AWSManager{
    private static AWSManager _ins;

    private Context _appContext;
    private String _gcmSenderId;


    private AsyncTask<Void, Void, Boolean> _registerTask;
    private AsyncTask<Void, Void, Boolean> _subscribeTask;

    private AWSSubscribeCallback _callback;

    private boolean googlePlayIsAvailable;
    private AWSLocalStorage _awsStorage;
    private AWSSettingMap _defaultMapOnInit;

    /**
     * The context and default map from the first call are kept; arguments passed on later calls
     * are ignored.
     */
    public static AWSManager getInstance(Context context, AWSSettingMap defaultMapOnInit){
        if(_ins==null)
            _ins = new AWSManager(context, defaultMapOnInit);
        return _ins;
    }

    private AWSManager(Context context, AWSSettingMap defaultMapOnInit){

        // Uses the application context so the singleton does not hold on to an Activity.
        _appContext = context.getApplicationContext();
        this._defaultMapOnInit = defaultMapOnInit;
        _gcmSenderId = context.getString(R.string.gcmSenderId);
        _awsStorage = new AWSLocalStorage(_appContext);
        _callback = null;

        this.checkPlayServices();
        googlePlayIsAvailable = true;
        // startAws runs last because it reads both the storage and the default map set above.
        startAws();
    }

    private void startAws(){
            if(failSubscriptionExist()) {
                restartFailSubscription();
            }else{
                createDefaultSubscriptionIfNeeded();
            }

    }


    // utilities
    private String getToken() {
        // A null token becomes "", so callers only need an isEmpty check. The retry loops skip a
        // request while the token is empty.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            token = "";
        }

        CLog.INSTANCE.d("aws", "getToken() : token = " + token);
        return token;
    }

    /**
     * Reads this flag from the PrefManager_commit store, not from the M18PUSH file. This class
     * only ever clears it, through resetAws.
     */
    private boolean isTokenChanged() {
        return PrefManager_commit.getBoolean("isTokenChanged", false);
    }

    private boolean unsetTokenChanged() {
        return PrefManager_commit.putBoolean("isTokenChanged", false);
    }

    /**
     * Forgets the endpoint so the next attempt takes the endpoint-registration path. It also
     * clears the token flag so the reset happens only once per token change.
     */
    private void resetAws() {
        _awsStorage.putBoolean(_awsStorage.KEY_AWS_INITED, false);
        _awsStorage.putString(_awsStorage.KEY_CLIENT_ENDPOINT, "");
        CLog.INSTANCE.d("aws", "resetAws() : reset aws to NOT inited");
        unsetTokenChanged();
    }


    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(_appContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                CLog.INSTANCE.d("aws", "checkPlayServices() : failed result = " + resultCode);
            }
            return false;
        }
        return true;
    }

    public void createDefaultSubscriptionIfNeeded() {
        CLog.INSTANCE.d("aws", "createDefaultSubscriptionIfNeeded()");

        // When not inited, the endpoint is wiped and a first subscription is made. The map passed
        // to getInstance is used once and then dropped, so a later call falls back to the stored
        // settings.
        if (!_awsStorage.getBoolean(_awsStorage.KEY_AWS_INITED, false)) {
            CLog.INSTANCE.d("aws", "createDefaultSubscriptionIfNeeded() : aws not inited");

            // reset endpoint
            _awsStorage.putString(_awsStorage.KEY_CLIENT_ENDPOINT, "");
            if (_defaultMapOnInit != null) {// used only once
                CLog.INSTANCE.d("aws", "createDefaultSubscriptionIfNeeded() : _defaultMapOnInit != null");
                subscrible(_defaultMapOnInit);
                _defaultMapOnInit = null;
            } else{
                CLog.INSTANCE.d("aws", "createDefaultSubscriptionIfNeeded() : subscript with default map");
                subscrible(getPreviousSettingMap());
            }
        } else if (isTokenChanged()) { // aws inited but token changed
            CLog.INSTANCE.d("aws", "createDefaultSubscriptionIfNeeded() : subscript with previous map");
            subscrible(getPreviousSettingMap());
        }
    }

    /**
     * Uses these defaults when nothing is stored: verHk true, tChi true, sChi false, mute false.
     * They are the same defaults used by AWSData and by the getters below.
     */
    private AWSSettingMap getPreviousSettingMap() {
        AWSSettingMap settingMap;

        boolean verHk = _awsStorage.getBoolean(_awsStorage.KEY_SETTING_verHk, true);


        boolean tChi = _awsStorage.getBoolean(_awsStorage.KEY_SETTING_tChi, true);
        boolean sChi = _awsStorage.getBoolean(_awsStorage.KEY_SETTING_sChi, false);
        boolean mute = _awsStorage.getBoolean(_awsStorage.KEY_SETTING_mute, false);

        settingMap = new AWSSettingMap();
        settingMap.set_verHk(verHk);
        settingMap.set_tChi(tChi);
        settingMap.set_sChi(sChi);
        settingMap.set_mute(mute);

        return settingMap;
    }


    /**
     * Returns at once. The work runs on Schedulers.io(), including the retry sleeps; only the
     * final log runs on the main thread.
     */
    public void subscrible(AWSSettingMap settingMap) {
        CLog.INSTANCE.d("aws", "subscribe()");
        Observable.fromCallable(()->{
            boolean ok;
            boolean tokenChanged = false;
            // A token change resets the state to not inited first, so this call registers the
            // endpoint below instead of doing a plain subscribe.
            if (isTokenChanged() ) {
                resetAws();
                tokenChanged = true;
            }
            // Saved before any attempt, so a failure or a killed process leaves the settings for
            // restartFailSubscription on the next start. The value is cleared only after a
            // success.
            _awsStorage.putString(AWSLocalStorage.KEY_FAIL_SUBSCRIPTION_JSONMAP,settingMap.toJsonString());
            AWSServerAPI server = new AWSServerAPI(_appContext, this.getToken());

            BasicConfig.RemoteSetting.PushSetting pushSetting = BasicConfigIns.INSTANCE.getConfig().getRemoteSetting().getPushSetting();
            // When not inited, makes up to getRetryTimeRegEndpoint attempts to create or reset the
            // device endpoint; success means a non-empty endpoint string. The loop sleeps after
            // every failed try. For example, 3 tries at 5 s each means at most 3 requests and 15 s
            // of sleep. A retry count of 0 leaves ok false.
            if (!_awsStorage.getBoolean(_awsStorage.KEY_AWS_INITED, false)) {
                ok = false;
                for (int i = 0; i < pushSetting.getRetryTimeRegEndpoint(); i++) {
                    CLog.INSTANCE.d("aws", "subscribe() : try subscription: " + (i + 1) + "/" + pushSetting.getRetryTime());

                    // An empty token skips the request, but the loop still sleeps and reads the
                    // token again on the next try.
                    if (!getToken().isEmpty()) {
                        try {
                            SubscriptionPair topicPair = AWSTopicArnMapping.getInstance().getSubscriptionPair(_appContext, settingMap, tokenChanged);
                            String clientEndPoint = server.createOrResetDeviceEndpointIfNeeded(topicPair);
                            ok = (clientEndPoint != null && !clientEndPoint.isEmpty());
                            if (ok) break;
                        } catch(Exception e){
                            CLog.INSTANCE.e("aws","" + e);
                        }
                    }
                    try {
                        // Converts seconds from the config to milliseconds, so 5 becomes 5000. An
                        // interrupt is swallowed, and the next try starts at once.
                        Thread.sleep(pushSetting.getRetryDurationRegEndpoint() * 1000);
                    } catch (Exception e) {
                    }
                }

            } else {
                ok = false;
                // When already inited, subscribes the existing endpoint to its topics, using the
                // RetryTime and RetryDuration settings instead.
                for (int i = 0; i < pushSetting.getRetryTime(); i++) {
                    CLog.INSTANCE.d("aws", "subscribe() : try subscription: " + (i + 1) + "/" + pushSetting.getRetryTime());

                    if (!getToken().isEmpty()) {
                        try {
                            SubscriptionPair topicPair = AWSTopicArnMapping.getInstance().getSubscriptionPair(_appContext, settingMap, tokenChanged);
                            ok = server.subscribe(topicPair);
                            if (ok) break;
                        } catch(Exception e){
                            CLog.INSTANCE.e("aws", "" + e);
                        }
                    }
                    try {
                        Thread.sleep(pushSetting.getRetryDuration() * 1000);
                    } catch (Exception e) {
                    }
                }
            }
            // Settings are saved only on success. Clearing the pending JSON and setting the inited
            // flag makes the next start take the createDefaultSubscriptionIfNeeded path.
            if (ok) {
                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_verHk, settingMap.get_verHk());

                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_tChi, settingMap.get_tChi());
                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_sChi, settingMap.get_sChi());
                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_mute, settingMap.get_mute());

                _awsStorage.putString(_awsStorage.KEY_FAIL_SUBSCRIPTION_JSONMAP,"");

                _awsStorage.putBoolean(_awsStorage.KEY_AWS_INITED, true);

            }
            // The callback runs on the io thread inside the callable, before the result is passed
            // to the main thread.
            if (_callback != null) {
                _callback.postExecute(ok);
            }

            return ok;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((bool)->{
            CLog.INSTANCE.d("aws", "subscribe() : done full subscription");
        });
    }

    /**
     * Retries the settings saved under KEY_FAIL_SUBSCRIPTION_JSONMAP without rewriting them, so
     * they remain stored until a success clears them.
     */
    public void restartFailSubscription() {

        CLog.INSTANCE.d("aws", "restartFailSubscription()");
        Observable.fromCallable(()->{
            boolean ok;
            boolean tokenChanged = false;
            if (isTokenChanged()) {
                resetAws();
                tokenChanged = true;
            }

            AWSServerAPI server = new AWSServerAPI(_appContext, this.getToken());

            BasicConfig.RemoteSetting.PushSetting pushSetting = BasicConfigIns.INSTANCE.getConfig().getRemoteSetting().getPushSetting();

            AWSSettingMap settingMap = null;
            String rawSettingJsonString =  _awsStorage.getString(AWSLocalStorage.KEY_FAIL_SUBSCRIPTION_JSONMAP,"");
            // With no stored JSON, settingMap stays null and neither branch makes a request, so ok
            // stays false. The inited branch still sleeps through all its retries.
            if(rawSettingJsonString!=null && !rawSettingJsonString.isEmpty())
                 settingMap = AWSSettingMap.createMap(rawSettingJsonString);

            if (!_awsStorage.getBoolean(_awsStorage.KEY_AWS_INITED, false)) {
                ok = false;
                if(settingMap!=null)
                    for (int i = 0; i < pushSetting.getRetryTimeRegEndpoint(); i++) {
                        CLog.INSTANCE.d("aws", "restartFailSubscription() : try subscription: " + (i + 1) + "/" + pushSetting.getRetryTime());

                        if (!getToken().isEmpty()) {
                            try {
                                SubscriptionPair topicPair = AWSTopicArnMapping.getInstance().getSubscriptionPair(_appContext, settingMap, tokenChanged);
                                String clientEndPoint = server.createOrResetDeviceEndpointIfNeeded(topicPair);
                                ok = (clientEndPoint != null && !clientEndPoint.isEmpty());
                                if (ok) break;
                            } catch(Exception e){
                                CLog.INSTANCE.e("aws", "" + e);
                            }
                        }
                        try {
                            Thread.sleep(pushSetting.getRetryDurationRegEndpoint() * 1000);
                        } catch (Exception e) {
                        }
                    }

            } else {
                ok = false;
                for (int i = 0; i < pushSetting.getRetryTime(); i++) {
                    CLog.INSTANCE.d("aws", "restartFailSubscription() : try failSubsciption: " + (i + 1) + "/" + pushSetting.getRetryTime());

                    if (!getToken().isEmpty() && settingMap != null) {
                        try {
                            settingMap = AWSSettingMap.createMap(rawSettingJsonString);
                            ok = server.subscribe(AWSTopicArnMapping.getInstance().getSubscriptionPair(_appContext, settingMap, tokenChanged));
                            if (ok) break;
                        } catch(Exception e){
                            CLog.INSTANCE.e("aws", "" + e);
                        }
                    }
                    try {
                        Thread.sleep(pushSetting.getRetryDuration() * 1000);
                    } catch (Exception e) {
                    }
                }
            }
            // verHk, tChi, sChi and mute are persisted here.
            if (ok) {
                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_verHk, settingMap.get_verHk());
                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_tChi, settingMap.get_tChi());
                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_sChi, settingMap.get_sChi());
                _awsStorage.putBoolean(_awsStorage.KEY_SETTING_mute, settingMap.get_mute());
                _awsStorage.putString(_awsStorage.KEY_FAIL_SUBSCRIPTION_JSONMAP,"");
                _awsStorage.putBoolean(_awsStorage.KEY_AWS_INITED, true);
            }


            return ok;
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((ok)->{
            CLog.INSTANCE.d("aws", "restartFailSubscription() : done full subscription");

            });
    }


    /**
     * True while the settings JSON from an unfinished subscription is still stored. startAws uses
     * this to pick its path.
     */
    public boolean failSubscriptionExist() {
        if(!googlePlayIsAvailable)return false;
        String rawSettingJsonString =  _awsStorage.getString(AWSLocalStorage.KEY_FAIL_SUBSCRIPTION_JSONMAP,"");
        return !rawSettingJsonString.isEmpty();
    }

    /**
     * A null task field counts as not running. The result is true only if one of the two tasks
     * reports RUNNING.
     */
    public boolean anyThreadIsRunning(){
        boolean isRunning1 = _registerTask!= null && _registerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        boolean isRunning2 = _subscribeTask!= null && _subscribeTask.getStatus().equals(AsyncTask.Status.RUNNING);
        return  isRunning1 || isRunning2;
    }

    /**
     * Only subscrible calls this callback, and it does so on its io thread;
     * restartFailSubscription never calls it.
     */
    public void set_AWSSubscribeCallback(AWSSubscribeCallback callback) {
        this._callback = callback;
    }


    /**
     * These getters read storage directly, using the same defaults as getPreviousSettingMap.
     * Within this class, the stored values change only after a successful subscription.
     */
    public boolean getVerHk() {
        return _awsStorage.getBoolean(_awsStorage.KEY_SETTING_verHk, true);
    }
    public boolean getMute() {
        return _awsStorage.getBoolean(_awsStorage.KEY_SETTING_mute,false);
    }
    public boolean getTChi() {
        return _awsStorage.getBoolean(_awsStorage.KEY_SETTING_tChi, true);
    }

}
