/*
 * Keeps a persisted, oldest-first list of notification ids so that the number of push
 * notifications on screen stays under a configured cap. A lazily created singleton loads the list
 * from preferences as JSON when it is constructed. getIdAndRemoveMostOld cancels the oldest
 * notifications until there is room, then appends a new id. removePushByNid and removePushAll drop
 * entries after a notification is opened or dismissed, or when all are cleared. Every change
 * rewrites the whole list under the same preference key.
 */
package com.zentetec.on.amazon.receiver;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentetec.on.amazon.storage.PrefManager_commit;
import com.zentetec.on.core.App;
import com.zentetec.on.data.config.BasicConfigIns;
import com.zentetec.on.log.CLog;

import java.util.LinkedList;
import java.util.List;

public class NotificationId {

    private static NotificationId _ins;

    private static LinkedList<Integer> _config; //記錄儲存id

    /**
     * Fallback cap; the constructor replaces it with the value from the remote push settings.
     */
    private static int MAX_NOTIFICATION_NUMBER = 40;

    private NotificationManager _notificationManager;

    private static final String PREF_KEY = "notificationId";
    private static final String TAG = "aws";


    private NotificationId(){



        MAX_NOTIFICATION_NUMBER = BasicConfigIns.INSTANCE.getConfig().getRemoteSetting().getPushSetting().getMaxNumOfNotificationId();

        _notificationManager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs after the manager is assigned, because getConfig calls cancelAll on it when the
        // stored list is empty.
        _config = getConfig();

    }


    public static NotificationId getInstance(){

        if(_ins == null){
            _ins = new NotificationId();
        }

        return _ins;
    }



    //移除點開之後或是使用者自行移除通知後的記錄
    public synchronized void removePushByNid(int nid){
        if(_config.size()>0){
            if(_config.indexOf(nid) >= 0){
                _config.remove(_config.indexOf(nid));
                CLog.INSTANCE.d(TAG, "removePushByNid "+nid);
            }
            // Saves whenever the list is non-empty, even if nid was not in it.
            saveConfig(_config);
        }
    }

    //清除服務所有殘留的通知
    public void removePushAll(){
        NotificationManager nMgr = (NotificationManager)App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        _config.clear();
        saveConfig(_config);
    }

    //產生新的通知id之前，先把最舊的通知與記錄移除，直到數量低於上限。
    public synchronized int getIdAndRemoveMostOld(){

        // The current time in milliseconds is truncated to int, so the id can be any int,
        // including a negative one.
        int response_id = (int) System.currentTimeMillis();

        if(_config.size()>0){

            // Example: with a cap of 40 and 40 stored ids, the loop cancels and drops the first
            // (oldest) id once and stops at 39; appending the new id brings the list back to 40.
            if(_config.size()>=MAX_NOTIFICATION_NUMBER){

                while(true){
                    int olIdNeedRemove = _config.getFirst();
                    _notificationManager.cancel(olIdNeedRemove);
                    _config.removeFirst();
                    CLog.INSTANCE.d(TAG, "old notification id is removed: "+olIdNeedRemove);

                    if(_config.size() < MAX_NOTIFICATION_NUMBER){
                        break;
                    }
                }
            }
        }

        _config.addLast(response_id);
        saveConfig(_config);

        return response_id;
    }


    public LinkedList<Integer> getConfig(){

        if(_config == null){

            String jsonStr = PrefManager_commit.getString(PREF_KEY, "[]");


            // An empty stored list means nothing is tracked, so any notifications still showing
            // are cancelled to match it.
            if(jsonStr.equalsIgnoreCase("[]")){
                _notificationManager.cancelAll();
            }


            Gson gson = new Gson();
            _config= gson.fromJson(jsonStr,new TypeToken<LinkedList<Integer>>() {}.getType());
        }


        return _config;
    }


    public boolean saveConfig(List<Integer> mConfig){

        try{

            Gson gson = new Gson();
            String jsonStr = gson.toJson(mConfig,  new TypeToken<List<Integer>>() {}.getType());
            // A null list is not written and gives false; otherwise the result is whatever the
            // preference write reports, and serialization errors are logged and also give false.
            if(mConfig !=null){

                return PrefManager_commit.putString(PREF_KEY, jsonStr);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

}
