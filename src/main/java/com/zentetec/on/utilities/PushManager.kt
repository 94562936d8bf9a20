/*
 * Prepares the app's notification channel and schedules removal of the notification with id 1.
 * init creates a high-importance channel on Android O and later, where channels are required.
 * clearForegroundNotification cancels any pending clear before posting a new one, so repeated
 * calls within a second lead to a single cancel one second after the last call. The handler is
 * bound to the Looper of the thread that first touches the companion object, so that thread needs
 * a Looper.
 */
package com.zentetec.on.utilities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.core.app.NotificationManagerCompat
import com.zentetec.on.core.App

class PushManager {
    companion object {

        val CHANNEL_ID = "m18"
        val name = "news.example"
        val _description = "news notification"
        val handler = Handler()
        val rClearNotification = Runnable {
            val notificationManager= NotificationManagerCompat.from(App.instance)
            // foreground notification id
            notificationManager.cancel(1)
        }

        fun init(context: Context) {
            // Below API 26 there are no channels, so nothing is created there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val importance = NotificationManager.IMPORTANCE_HIGH

                val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
                mChannel.setDescription(_description)

                val notificationManager = context.applicationContext.getSystemService(NotificationManager::class.java)
                // Creating a channel with an ID that already exists does not add a second channel.
                notificationManager?.createNotificationChannel(mChannel)
            }
        }

        // removes the foreground notification after a 1 second delay
        fun clearForegroundNotification() {
            if (handler!= null &&  rClearNotification != null) {
                // Removing the pending runnable first restarts the one-second delay instead of
                // queuing another cancel.
                handler.removeCallbacks(rClearNotification)
            }

            if (handler != null) {
                handler.postDelayed(rClearNotification, 1000)
            }
        }
    }
}
