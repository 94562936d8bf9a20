/*
 * Handles the broadcast sent when the user clears a pushed notification: it reads the
 * notificationId extra and drops that id from the NotificationId record so it no longer counts
 * toward the cap.
 */
package com.zentetec.on.amazon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentetec.on.log.CLog;

public class NotificationDismissedReceiver extends BroadcastReceiver {


    final static String TAG = "aws";


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        int nid = extras.getInt("notificationId");

        CLog.INSTANCE.d(TAG, "NotificationDismissedReceiver"+nid);

        NotificationId.getInstance().removePushByNid(nid);

    }

}
