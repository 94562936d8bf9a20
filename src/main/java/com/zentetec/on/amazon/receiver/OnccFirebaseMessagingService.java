/*
 * Receives Firebase data messages and turns the JSON payload under the "default" key into a news
 * notification; it also stores refreshed push tokens. onMessageReceived registers the sound and
 * mute channels and takes a new id from NotificationId, which may cancel the oldest notifications.
 * awsOnReceive then parses the payload and, only when it has a "p" value, builds an intent for
 * NewsContentActivity and a notification whose delete intent targets
 * NotificationDismissedReceiver. startImageNotificationTask either shows it at once or first loads
 * a thumbnail off the main thread, and showNotification fills custom RemoteViews layouts and posts
 * it. The fields _now and _notificationManager are set per message and read later, possibly from
 * the image callback.
 */
package com.zentetec.on.amazon.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentetec.on.R;
import com.zentetec.on.activity.NewsContentActivity;
import com.zentetec.on.amazon.AWSLocalStorage;
import com.zentetec.on.amazon.storage.PrefManager_commit;
import com.zentetec.on.core.App;
import com.zentetec.on.log.CLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class OnccFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "aws";
    //channel
    private static final String CHANNEL_ID = "m18";
    private static final String CHANNEL_ID_MUTE = "M18_mute";
    /**
     * Shared description for both channels.
     */
    private static final String description = "money18 notification";

    private AWSLocalStorage _awsStorage;
    /**
     * Arrival time of the current message; it becomes the notification's when, which
     * showNotification formats as HH:mm.
     */
    private Date _now;
    /**
     * Assigned in onMessageReceived before any notification is built; showNotification posts
     * through it, possibly later on the main thread.
     */
    private NotificationManager _notificationManager;




    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);


        saveToken(token);
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        CLog.INSTANCE.d(TAG, "OnccFirebaseMessagingService : " + "onMessageReceived()");

        try {
            Map<String, String> data = remoteMessage.getData();

            // A message with an empty data map produces no notification and takes no id.
            if (data != null && data.size() > 0) {

                CLog.INSTANCE.d(TAG, "data : " + data);

                _awsStorage = new AWSLocalStorage(getApplicationContext());

                _now = new Date();

                //get notification manager
                _notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

                //notification channel
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Both channels are registered on each message. The mute channel has no sound
                    // and no vibration, and prepareNotification picks it whenever the payload's
                    // sound is not "default".
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_title)
                            , NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(description);
                    NotificationChannel channelMute = new NotificationChannel(CHANNEL_ID_MUTE, getString(R.string.app_title_mute)
                            , NotificationManager.IMPORTANCE_DEFAULT);
                    channelMute.setDescription(description);
                    channelMute.setSound(null,null);
                    channelMute.enableVibration(false);
                    if (null != _notificationManager) {
                        _notificationManager.createNotificationChannel(channel);
                        _notificationManager.createNotificationChannel(channelMute);
                    }
                }

                // Taking an id may cancel the oldest tracked notifications so the count stays
                // under the cap; the id is recorded before the payload is parsed.
                int _notificationId = NotificationId.getInstance().getIdAndRemoveMostOld();
                CLog.INSTANCE.d(TAG, "_notificationId : " + _notificationId);

                // Clears anything already shown under this id before the new notification is
                // built.
                _notificationManager.cancel(_notificationId);



                awsOnReceive(getApplicationContext(),data,_notificationId);

            }
        } catch (Exception e) {
            // Any failure here is only logged, so a bad message never crashes the service.
            e.printStackTrace();
        }
    }




    /**
     * Ignores null or empty tokens. It compares the token case-insensitively with the stored
     * gcmToken, sets the isTokenChanged flag only when they differ, and then stores the token in
     * every case.
     */
    private void saveToken(String token) {

        try {
            if (token != null && !token.isEmpty()) {
                AWSLocalStorage awsStorage = new AWSLocalStorage(getApplicationContext());
                //若得到的token跟上一次的不一樣，設定isTokenChanged
                if (!awsStorage.getString("gcmToken", "").equalsIgnoreCase(token)) {
                    PrefManager_commit.putBoolean("isTokenChanged", true);
                }
                awsStorage.putString("gcmToken", token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the data map in a JSONObject, reads its "default" entry as a nested JSON string and
     * pulls each field with optString, which gives an empty string for a missing key. If that
     * parsing throws, every field stays empty, pid is empty and nothing is posted.
     */
    private void awsOnReceive(Context con ,Map<String, String> mmsgMap ,int _notificationId){

        JSONObject jsonObject = null;
        if(mmsgMap != null){

            jsonObject = new JSONObject(mmsgMap);

            String pid = "";
            String s ="";       //pa
            String content ="";
            String isPhoto ="";
            String isVideo ="";
            String sound = "";
            String keywords="";
            String zoneA = "";
            String zoneB = "";
            String zoneC = "";

            String isVR = "";

            try {

                // Example: default =
                // {"p":"123","content":"Headline","sound":"default","photo":"img/photo/123n.jpg"}
                // gives bPid true, bSound true and bPhoto true, with bVideo and bVr false.
                JSONObject payload = new JSONObject(jsonObject.getString("default"));
                content = payload.optString("content");
                pid = payload.optString("p");
                s = payload.optString("s");

                sound = payload.optString("sound");
                isPhoto = payload.optString("photo");
                isVideo = payload.optString("video");

                isVR = payload.optString("file360");

                keywords = payload.optString("keywords");

                zoneA = payload.optString("zoneA");
                zoneB = payload.optString("zoneB");
                zoneC = payload.optString("zoneC");




            } catch (Exception e) {
                e.printStackTrace();
            }



            boolean bPid, bVr , bPhoto , bVideo;
            bPhoto =false;
            bVideo =false;
            bVr =false;

            bPid = !pid.isEmpty();
            boolean bPA = !s.isEmpty();
            // Video and file360 count only when they equal "true" ignoring case, while photo
            // counts whenever it is non-empty, because its value is the image URL passed on as
            // isPhoto.
            if(!isVR.isEmpty() && isVR.equalsIgnoreCase("true")){
                bVr =true;
            }

            if(!isPhoto.isEmpty()){
                bPhoto =true;
            }
            if(!isVideo.isEmpty() && isVideo.equalsIgnoreCase("true")){
                bVideo =true;
            }

            boolean bSound = false;
            if(sound.equalsIgnoreCase("default")){
                bSound = true;
            }



            // Without a p value no notification is posted.
            if(bPid){

                Intent _intent = getNewsIntent(con,content,pid , keywords,
                        zoneA ,zoneB ,zoneC ,_notificationId );

             prepareNotification(con,_intent,content,bSound,bVideo,bPhoto,bVr,isPhoto,_notificationId);


            }
        }


    }


    /**
     * The bundle gives the activity the article pid, content, zones and the notification id nid.
     * The type "push" and notification true mark where the launch came from.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing NewsContentActivity in the task by clearing the
     * activities above it.
     */
    private Intent getNewsIntent(Context con , String content, String pid
            , String keywords , String zoneA , String zoneB , String zoneC , int _notificationId){

        Intent intent = new Intent();
        intent.setClass(con, NewsContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("type", "push");
        bundle.putString("pid", pid);
        bundle.putInt("nid", _notificationId);
        bundle.putString("zoneA", zoneA);
        bundle.putString("zoneB", zoneB);
        bundle.putString("zoneC", zoneC);
        bundle.putBoolean("notification", true);
        intent.putExtras(bundle);

        return intent;
    }



    /**
     * The notification id doubles as the PendingIntent request code, so each notification gets its
     * own content intent with its own extras instead of overwriting a shared one. From API 23 the
     * flag is FLAG_IMMUTABLE alone rather than FLAG_UPDATE_CURRENT.
     */
    private void prepareNotification(Context con, Intent _intent, String content, boolean bSound, boolean bVideo, boolean bPhoto, boolean bVr, String isPhoto, int _notificationId) {

        int version = android.os.Build.VERSION.SDK_INT;
        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (version >= Build.VERSION_CODES.M) {
            intentFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(con.getApplicationContext(), _notificationId, _intent, intentFlag);

        NotificationCompat.Builder mBuilder;
        // setDefaults only affects devices that predate channels; from API 26 the sound and
        // vibration come from the channel chosen here.
        if (bSound) {
            mBuilder = new NotificationCompat.Builder(App.get(), CHANNEL_ID);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            mBuilder = new NotificationCompat.Builder(App.get(), CHANNEL_ID_MUTE);
            mBuilder.setDefaults(0);
        }

        mBuilder.setColor(Color.parseColor("#ef7e25"));

        mBuilder.setSmallIcon(R.drawable.m18_push_icon_xxhdpi);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(con.getResources(), R.mipmap.ic_launcher));
        mBuilder.setContentTitle(con.getApplicationInfo().loadLabel(con.getPackageManager()));
        mBuilder.setContentText(content);
        // Relies on _now, which onMessageReceived set for this message.
        mBuilder.setWhen(_now.getTime());
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        // The delete intent fires when the user clears the notification, which lets
        // NotificationDismissedReceiver remove the id from the tracked list.
        PendingIntent dismissIntent = createOnDismissedIntent(con, _notificationId);
        mBuilder.setDeleteIntent(dismissIntent);


        if (version >= Build.VERSION_CODES.N) {
            // Each notification gets its own group key, taken from the current time, so no two
            // share a group on API 24 and up.
            mBuilder.setGroup(Long.toString(System.currentTimeMillis()));
        }

        // Priority only governs heads-up display before channels; from API 26 the channel
        // importance decides.
        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            //maximise priority to Heads-up.
            mBuilder.setPriority(Notification.PRIORITY_MAX);
        }


        // The notification is built before any image is fetched; the image task then edits its
        // RemoteViews and posts it.
        startImageNotificationTask(con, mBuilder.build(), content, isPhoto, bPhoto, bVideo, bVr, _notificationId);



    }



    /**
     * Uses the notification id as request code so each delete intent is distinct and carries its
     * own notificationId extra; below API 23 no flags are set.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {

        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("notificationId", notificationId);

        int version = android.os.Build.VERSION.SDK_INT;
        int intentFlag = 0;
        if (version >= Build.VERSION_CODES.M) {
            intentFlag = PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, intentFlag);
        return pendingIntent;
    }


    /**
     * Replaces the built layout with custom RemoteViews: the small notificationsmall2 layout in
     * every case, and from API 16 a big layout. That big layout is notification_n_photo only when
     * a bitmap arrived, photo is set and the url matches, for example img/photo/123n.jpg;
     * otherwise it is notification2. The play and 360 overlays follow bVideo and bVr in both
     * layouts.
     */
    public void showNotification(Context con,Notification notification, String content, String url, boolean bPhoto, boolean bVideo, boolean bVr , Bitmap bitmap, int _notificationId){

        notification.contentView = new RemoteViews(con.getApplicationContext().getPackageName(), R.layout.notificationsmall2);
        // Content is parsed as HTML, so markup in the payload renders as styling.
        notification.contentView.setTextViewText(R.id.text,Html.fromHtml(content));
        // The HH:mm time plus the appcase string is written only below API 31, and any failure
        // while writing it is ignored.
        String receiveTime = new SimpleDateFormat("HH:mm").format(new Date(notification.when));

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                notification.contentView.setTextViewText(R.id.kPushTime, receiveTime +" "+ con.getString(R.string.appcase));
            }
        }catch (Exception e) {
        }

        // Without a photo the image container and play icon are hidden; with one, only the
        // overlays are set here, and the container is shown or hidden later depending on the
        // bitmap.
        if(bPhoto){

            if(bVideo){
                notification.contentView.setViewVisibility(R.id.PlayImage,View.VISIBLE);
            }else{
                notification.contentView.setViewVisibility(R.id.PlayImage,View.GONE);
            }

            if(bVr){
                notification.contentView.setViewVisibility(R.id.vrImage,View.VISIBLE);
            }else{
                notification.contentView.setViewVisibility(R.id.vrImage,View.GONE);
            }

        }else{
            notification.contentView.setViewVisibility(R.id.relativelayout,View.GONE);
            notification.contentView.setViewVisibility(R.id.PlayImage,View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if(bitmap != null && bPhoto && url.matches("(.*)photo/(.*)n\\.(.*)")){
                notification.bigContentView = new RemoteViews(con.getApplicationContext().getPackageName(), R.layout.notification_n_photo);

            }else{
                notification.bigContentView = new RemoteViews(con.getApplicationContext().getPackageName(), R.layout.notification2);

            }

            notification.bigContentView.setTextViewText(R.id.text,Html.fromHtml(content));
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    notification.bigContentView.setTextViewText(R.id.kPushTime, receiveTime +" "+ con.getString(R.string.appcase));
                }
            }catch (Exception e) {
            }

            if(bPhoto){
                if(bVideo){
                    notification.bigContentView.setViewVisibility(R.id.PlayImage,View.VISIBLE);
                }else{
                    notification.bigContentView.setViewVisibility(R.id.PlayImage,View.GONE);
                }

                if(bVr){
                    notification.bigContentView.setViewVisibility(R.id.vrImage,View.VISIBLE);
                }else{
                    notification.bigContentView.setViewVisibility(R.id.vrImage,View.GONE);
                }

            }else{
                notification.bigContentView.setViewVisibility(R.id.relativelayout,View.GONE);
                notification.bigContentView.setViewVisibility(R.id.PlayImage,View.GONE);
            }

        }

        // Crops from the top-left corner to a 7:5 ratio. A 700x700 bitmap gives 700/7*5=500, which
        // is less than 700, so the height becomes 500. A 1400x700 bitmap gives 1000, which is more
        // than 700, so the width becomes 700/5*7=980.
        if(bitmap != null) {

            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();
            if (bitmap.getWidth() / 7.0 * 5 < bitmap.getHeight()) {
                bmHeight = (int) (bitmap.getWidth() / 7.0 * 5);
            }
            if (bitmap.getWidth() / 7.0 * 5 > bitmap.getHeight()) {
                bmWidth = (int) (bitmap.getHeight() / 5.0 * 7);
            }


            //裁切
            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight);


            // With an image loaded, the container is made visible and the overlays are applied
            // again to both layouts.
            if (notification != null && notification.contentView != null) {
                notification.contentView.setImageViewBitmap(R.id.content_image, cropBitmap);
                notification.contentView.setViewVisibility(R.id.relativelayout, View.VISIBLE);
                if (bVideo) {
                    notification.contentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
                } else {
                    notification.contentView.setViewVisibility(R.id.PlayImage, View.GONE);
                }

                if (bVr) {
                    notification.contentView.setViewVisibility(R.id.vrImage, View.VISIBLE);
                } else {
                    notification.contentView.setViewVisibility(R.id.vrImage, View.GONE);
                }
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (notification != null && notification.bigContentView != null) {
                    notification.bigContentView.setImageViewBitmap(R.id.content_image, cropBitmap);
                    notification.bigContentView.setViewVisibility(R.id.relativelayout, View.VISIBLE);
                    if (bVideo) {
                        notification.bigContentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
                    } else {
                        notification.bigContentView.setViewVisibility(R.id.PlayImage, View.GONE);
                    }

                    if (bVr) {
                        notification.bigContentView.setViewVisibility(R.id.vrImage, View.VISIBLE);
                    } else {
                        notification.bigContentView.setViewVisibility(R.id.vrImage, View.GONE);
                    }

                }
            }


        }else{
            // Without a bitmap, as happens when no photo was sent or every load failed, the image
            // container is hidden and the notification shows text only.
            if(notification != null && notification.contentView!=null){
                notification.contentView.setViewVisibility(R.id.relativelayout,View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if(notification != null && notification.bigContentView !=null){
                    notification.bigContentView.setViewVisibility(R.id.relativelayout,View.GONE);
                }
            }
        }

        // notificationId is a unique int for each notification
        _notificationManager.notify(_notificationId, notification);
    }



    /**
     * Here url is the payload's photo value. With a photo, Glide loads it on an io thread and the
     * result reaches showNotification on the main thread. Without a photo, the image container is
     * hidden and the notification is posted at once.
     */
    private void startImageNotificationTask(final Context con,final Notification notification, final String pushContent,final String url, final boolean bPhoto, final boolean bVideo,final boolean bVr,  final int _notificationId){

        if(bPhoto){

            // load the thumbnail in the background, retrying up to 5 times
            Observable<Bitmap> bitmapTask = Observable.just("pushThumbnail")
                    .subscribeOn(Schedulers.io())
                    .flatMap(s -> {
                        Bitmap bitmap = null;
                        // Up to five blocking loads, each followed by a one-second pause if it
                        // yields no bitmap, so a fully failing URL costs about five seconds of
                        // waiting.
                        for (int count = 0; count < 5; count++) {
                            try {
                                bitmap = Glide.with(con)
                                        .asBitmap()
                                        .load(url)
                                        .submit()
                                        .get();
                            } catch (Exception receiver) {
                                receiver.printStackTrace();
                            }
                            if (bitmap != null)
                                break;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException receiver) {
                                receiver.printStackTrace();
                            }
                        }
                        // After five failures bitmap is null, and Observable.just rejects null in
                        // RxJava 2; the stream then ends in onError, which still posts the
                        // notification without an image.
                        return Observable.just(bitmap);
                    });

            bitmapTask.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            // Post on the main thread with the loaded bitmap, which
                            // showNotification crops to 7:5.
                            Bitmap bitmap = (Bitmap) o;
                            showNotification(con, notification, pushContent, url, bPhoto, bVideo, bVr, bitmap, _notificationId);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showNotification(con, notification, pushContent, url, bPhoto, bVideo, bVr, null, _notificationId);
                            CLog.INSTANCE.d("pushPhoto", e.getMessage().toString());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });


        }else{
            if(notification != null && notification.contentView!=null){
                notification.contentView.setViewVisibility(R.id.relativelayout,View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if(notification != null && notification.bigContentView !=null){
                    notification.bigContentView.setViewVisibility(R.id.relativelayout,View.GONE);
                }
            }
            showNotification(con, notification, pushContent, url, bPhoto, bVideo, bVr , null, _notificationId);

        }

    }




}
