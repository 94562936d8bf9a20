/*
 * Handles push broadcasts whose action is the C2DM receive action, reads a JSON payload from the
 * "default" extra and, when it carries a "p" value, posts a news notification that opens
 * PushRevampContentActivity. Each onReceive call first fills shared instance fields (the receipt
 * time, the NotificationId singleton and a time-based id), and every later method reads them, so
 * onReceive must run before the rest. When the payload has a photo URL, the image is fetched with
 * Glide in an AsyncTask that retries, and the broadcast is kept alive with goAsync until the
 * notification is shown. showNotification swaps in custom RemoteViews layouts, fills in text,
 * image and play/VR badges, then hands the notification to NotificationId, which posts it and
 * records its id.
 */
package amazon.receiver;

import amazon.AWSLocalStorage;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import revamp.pushRevamp.PushRevampContentActivity;

@SuppressLint("NewApi")
public class OnccAwsReceiver extends BroadcastReceiver
{	
	/**
	 * Receipt time as "HH:mm", shown as the kPushTime text in both the small and the big layout.
	 */
	private String _reveiceTime;
	private Date _now;
	private NotificationId _notificationId;
	/**
	 * Serves as the notification id, the request code of both PendingIntents and the "nid" extra.
	 * It is reset on every broadcast, so all of these match for one push.
	 */
	private int _nid;
	private cBasicSharePerferenceHelper _oldStorage;
	private AWSLocalStorage _awsStorage;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("aws","onReceive()");
		// Singleton: the first call reads the configured maximum count and the persisted list of
		// tracked ids.
		_notificationId = NotificationId.getInstance(context);
		_oldStorage = new cBasicSharePerferenceHelper(context);
		_awsStorage = new AWSLocalStorage(context);

		_now = new Date();
		// For example, a push received at 2:05 pm gives "14:05".
		_reveiceTime = new SimpleDateFormat("HH:mm").format(_now);
		// time-based id, also used as the request code of the PendingIntents
		_nid = _notificationId.getId();
		// Runs before the action check, so any broadcast may cancel the oldest tracked
		// notification. With a maximum of 3 and tracked ids [a, b, c], a is cancelled and the list
		// becomes [b, c], which leaves room for this push.
		_notificationId.removeMostNotification(); // remove oldest notification if necessary
		
		final String action = intent.getAction();
        // The action is compared case-insensitively, and any other action stops here.
        if (action != null && action.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE"))
        {
        	awsOnReceive(context,intent);
        }
    }
    
	private void awsOnReceive(Context context, Intent intent)
    {    			
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// Every field starts empty, so a missing or unparsable "default" extra leaves pid
			// empty and no notification is built.
			String default_content = "";
			String pid = "";
			String sound = "";
			String photo = "";

			String video = "";
			String file360 = "";
			String keywords = "";
			String zoneA = "";
			String zoneB = "";
			String zoneC = "";
			
			if (extras.containsKey("default")) {
				JSONObject dObj;
				try {
					// optString returns "" for absent keys, so only a malformed JSON string
					// reaches the catch, and then every field stays empty.
					dObj = new JSONObject(extras.getString("default"));

					default_content = dObj.optString("content");
					pid = dObj.optString("p");
					sound = dObj.optString("sound");
					photo = dObj.optString("photo");
					video = dObj.optString("video");
					file360 = dObj.optString("file360");
					keywords = dObj.optString("keywords");
					zoneA = dObj.optString("zoneA");
					zoneB = dObj.optString("zoneB");
					zoneC = dObj.optString("zoneC");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			boolean is_news = false;
			boolean is_vr = false;
			boolean is_photo = false;
			boolean is_video = false;
			boolean is_defaultSound = false;

			
			// A push is news only when "p" is non-empty. photo counts as present for any non-empty
			// string and is used as the image URL.
			if (!pid.isEmpty()) {
				is_news = true;
			}
			
			// The VR and video flags need the literal string "true", in any case.
			if (!file360.isEmpty() && file360.equalsIgnoreCase("true")) {
				is_vr = true;
			}
			
			if (!photo.isEmpty()) {
				is_photo = true;
			}
			
			if (!video.isEmpty() && video.equalsIgnoreCase("true")) {
				is_video = true;
			}

			if (sound.equalsIgnoreCase("default")) {
				is_defaultSound = true;
			}	
			
			// Without a pid nothing is posted, although an old notification may already have been
			// removed above.
			if (is_news) {
				Intent targetIntent = getNewsIntent(context, default_content, pid, keywords, zoneA, zoneB, zoneC);
				prepareNotification(context, targetIntent, default_content, is_defaultSound, is_video, is_photo, is_vr, photo);
			}
			
		}
    }
	
	
	private void prepareNotification(final Context context, final Intent targetIntent, final String header, final boolean hasSound, final boolean isPlay, final boolean isPhoto,
			final boolean hasVr, final String url) {
		 
	      // FLAG_ONE_SHOT lets the intent fire once. Using _nid as the request code keeps each
	      // push's PendingIntent separate, so a newer push does not overwrite an older one's
	      // extras.
	      PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),_nid, targetIntent, PendingIntent.FLAG_ONE_SHOT);
	      //Prepare the notification for displaying
	      final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
	    	notificationBuilder.setColor(Color.parseColor("#ffca14"));
	        notificationBuilder.setSmallIcon(R.drawable.push_m18);
	        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.hkicon));
	        notificationBuilder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	        notificationBuilder.setContentText(header);
	        notificationBuilder.setWhen(System.currentTimeMillis());
	        notificationBuilder.setAutoCancel(true);
	        notificationBuilder.setContentIntent(pendingIntent);
	             
	        // When the user dismisses the notification, a broadcast goes to
	        // NotificationDismissedReceiver carrying the same id.
	        notificationBuilder.setDeleteIntent(this.createOnDismissedIntent(context, _nid));
	        
	        if (hasSound) {
	        	// Sound and vibration are used only when the payload's sound is "default".
	        	// Otherwise all defaults are off.
	        	notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			}else{
				notificationBuilder.setDefaults(0);
			}  
	        
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
	        	// On API 24 and above, with this preference set, each push gets its own group key
	        	// from the current millis, so the system does not bundle them.
	        	if (cBasicSharePerferenceHelper.getSavedBooleanByKey("push_separate_group")){
	        		notificationBuilder.setGroup(Long.toString(System.currentTimeMillis()));
	        	}
	        }
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
	        	notificationBuilder.setPriority(Notification.PRIORITY_MAX);
			}
	        
	        // The builder's standard views are replaced by custom layouts in showNotification.
	        final Notification noti = notificationBuilder.build();
	        
	        startImageNotificationTask(context, noti, header, url, isPhoto, isPlay, hasVr);
	        
	}

	/**
	 * Delete intent whose "notificationId" extra and request code both equal the given id.
	 */
	private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
	    Intent intent = new Intent(context, NotificationDismissedReceiver.class);
	    intent.putExtra("notificationId", notificationId);

	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, 0);
	    return pendingIntent;
	}
	
	/**
	 * With a photo, the image is loaded off the main thread and the notification is shown
	 * afterwards. Without one, it is shown at once with no bitmap.
	 */
	public void startImageNotificationTask(final Context context, final Notification notification, final String header, final String url, final boolean isPhoto, final boolean isPlay, final boolean hasVr){
		
		if (isPhoto) {
			
			// Glide's get() blocks while loading, so the fetch runs in an AsyncTask and the
			// notification is shown from onPostExecute; goAsync keeps the broadcast alive until then.
			final PendingResult pendingResult = goAsync();
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					
					Bitmap res = null;
					
					// up to 10 attempts, one second apart
					for(int i = 0; i < 10; i++){
						try {
					    	globalApp app = (globalApp) context.getApplicationContext();
							int width = app.getWindowWidth();
							int height = (int) (width / 7.0 * 5);
							res = Glide.with(context)
						    	    .load(url)
						    	    .asBitmap()
						    	    .into(-1, -1)
						    	    .get();
							res = BitmapManager.getResizedBitmap(res, width, height); // resize
							// A null result counts as a failure and leads to another attempt after
							// the sleep.
							if (res != null) {
								return res;
							}
							
				        } catch (final InterruptedException e) {
				        	e.printStackTrace();
				        } catch (final ExecutionException e) {
				        	e.printStackTrace();
				        }
						try {
					        Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			        return res;
				}
		
		        @Override
		        protected void onPostExecute(Bitmap bitmap) {
		        	// Runs on the main thread. finish() must follow showNotification so that the
		        	// broadcast stays alive until the notification is posted.
		        	showNotification(context, notification, header, url, isPhoto, isPlay, hasVr, bitmap);
		        	pendingResult.finish();
		        }
			}.execute();
		}else{
			// Hides the image area on the builder's own views before they are replaced in
			// showNotification.
			if (notification != null && notification.contentView != null)
		    {
		    	notification.contentView.setViewVisibility(R.id.relativelayout, View.GONE);
		    }
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification != null && notification.bigContentView != null)
		    {
		    	notification.bigContentView.setViewVisibility(R.id.relativelayout, View.GONE);
		    }
		    showNotification(context, notification, header, url, isPhoto, isPlay, hasVr, null);
		}
	}

			
	private Intent getNewsIntent(Context context, String header, String pid, String keywords, String zoneA, String zoneB, String zoneC)
    {
        Intent targetIntent = new Intent();
        
        targetIntent.setClass(context, PushRevampContentActivity.class);
        // NEW_TASK is required because the activity is started from outside an activity context.
        // CLEAR_TOP drops activities that sit above an existing instance.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("firstin", true);
        bundle.putBoolean("pushin", true);
        bundle.putInt("nid", _nid);
        bundle.putString("content", header);
        bundle.putString("pid", pid);
		bundle.putString("keywords", keywords);
		bundle.putString("zoneA", zoneA);
		bundle.putString("zoneB", zoneB);
		bundle.putString("zoneC", zoneC);
        targetIntent.putExtras(bundle);
    	Log.d("aws_test", "OnccAwsReceiver : keywords = " + keywords);
    	Log.d("aws_test", "OnccAwsReceiver : zoneA = " + zoneA);
    	Log.d("aws_test", "OnccAwsReceiver : zoneB = " + zoneB);
    	Log.d("aws_test", "OnccAwsReceiver : zoneC = " + zoneC);
		
        return targetIntent;
    }

	public void showNotification(final Context context,final Notification notification, final String header, final String url, final boolean isPhoto, final boolean isPlay, final boolean hasVr, final Bitmap bitmap){
		// The custom small layout replaces the builder's view. The header is rendered as HTML.
		notification.contentView = new RemoteViews(
                context.getApplicationContext().getPackageName(),
                R.layout.notificationsmall2);
	
    	notification.contentView.setTextViewText(R.id.text, Html
    			.fromHtml(header));
    	// For example "14:05" followed by a space and the appcase string.
    	notification.contentView.setTextViewText(R.id.kPushTime, _reveiceTime 
			+ " " + context.getString(R.string.appcase));
    	
    	if (isPhoto) {
        	if (isPlay) {
            	notification.contentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
			}else if(!isPlay){
            	notification.contentView.setViewVisibility(R.id.PlayImage, View.GONE);
			}
        	if (hasVr) {
        		notification.contentView.setViewVisibility(R.id.vrImage, View.VISIBLE);
        	} else {
        		notification.contentView.setViewVisibility(R.id.vrImage, View.GONE);
        	}
		}else{
        	notification.contentView.setViewVisibility(R.id.relativelayout, View.GONE);
        	notification.contentView.setViewVisibility(R.id.PlayImage, View.GONE);
		}
    	
    	
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        {	
        	// The photo layout is used only when a bitmap loaded and the URL has "n." somewhere
        	// after "img/". For example ".../img/abc123n.jpg" matches, but ".../img/abc.jpg" does
        	// not.
        	if (bitmap != null && isPhoto && (url.matches("(.*)img/(.*)n\\.(.*)"))) {
        		notification.bigContentView = new RemoteViews(
        				context.getApplicationContext().getPackageName(),
        				R.layout.notification_n_photo);
			}else{
        		notification.bigContentView = new RemoteViews(
        				context.getApplicationContext().getPackageName(),
        				R.layout.notification2);
			}
        	notification.bigContentView.setTextViewText(R.id.text, Html
        			.fromHtml(header));
        	notification.bigContentView.setTextViewText(R.id.kPushTime, _reveiceTime 
    			+ " " + context.getString(R.string.appcase));
        	
        	if (isPhoto) {
    			if (isPlay) {
    				notification.bigContentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
    			}else if(!isPlay){
    				notification.bigContentView.setViewVisibility(R.id.PlayImage, View.GONE);
    			}
    			if (hasVr) {
    				notification.bigContentView.setViewVisibility(R.id.vrImage, View.VISIBLE);
    			} else {
    				notification.bigContentView.setViewVisibility(R.id.vrImage, View.GONE);
    			}
			}
        	else{
            	notification.bigContentView.setViewVisibility(R.id.relativelayout, View.GONE);
            	notification.bigContentView.setViewVisibility(R.id.PlayImage, View.GONE);
        	}
        }
        
        
        // Crops from the top-left corner to 7:5. For 1080x1000, 1080 / 7.0 * 5 = 771.4 < 1000, so
        // the height becomes 771. For 700x300, 500 > 300, so the width becomes (int)(300 / 5.0 *
        // 7) = 420.
        if (bitmap != null) {
        	// crop to a 7:5 aspect ratio
        	int width = bitmap.getWidth();
        	int height = bitmap.getHeight();
        	if ((bitmap.getWidth() / 7.0 * 5) < bitmap.getHeight()) {
        		height = (int) (bitmap.getWidth() / 7.0 * 5);
			}
        	if ((bitmap.getWidth() / 7.0 * 5) > bitmap.getHeight()) {
        		width = (int) (bitmap.getHeight() / 5.0 * 7);
			}
        	Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        	
        	// The image and its area are made visible here, overriding the earlier hiding, and the
        	// play and VR badges are set again for the image view.
        	if (notification != null && notification.contentView != null)
        	{	
        		notification.contentView.setImageViewBitmap(R.id.content_image, newBitmap);
        		notification.contentView.setViewVisibility(R.id.relativelayout, View.VISIBLE);

				if (isPlay) {
    				notification.contentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
    			}else{
    				notification.contentView.setViewVisibility(R.id.PlayImage, View.GONE);
    			}
				
    			if (hasVr) {
    				notification.contentView.setViewVisibility(R.id.vrImage, View.VISIBLE);
    			} else {
    				notification.contentView.setViewVisibility(R.id.vrImage, View.GONE);
    			}
        	}
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && notification != null && notification.bigContentView != null)
        	{
        		notification.bigContentView.setImageViewBitmap(R.id.content_image, newBitmap);	
        		notification.bigContentView.setViewVisibility(R.id.relativelayout, View.VISIBLE);
        		
        		if (isPlay) {
    				notification.bigContentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
    			}else{
    				notification.bigContentView.setViewVisibility(R.id.PlayImage, View.GONE);
    			}
        		
    			if (hasVr) {
    				notification.bigContentView.setViewVisibility(R.id.vrImage, View.VISIBLE);
    			} else {
    				notification.bigContentView.setViewVisibility(R.id.vrImage, View.GONE);
    			}
        	}
        }
        else
        {
        	// With no bitmap, including when every download attempt failed, the image area is
        	// hidden in both views.
        	if (notification != null && notification.contentView != null)
        	{
        		notification.contentView.setViewVisibility(R.id.relativelayout, View.GONE);
        	}
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && notification != null && notification.bigContentView != null)
        	{
        		notification.bigContentView.setViewVisibility(R.id.relativelayout, View.GONE);
        	}
        }
        
        // show it and track the id so the oldest can be removed later
        _notificationId.notify(_nid, notification);
	}
}
