/*
 * Turns an incoming push broadcast into a news notification with custom layouts. onReceive records
 * the arrival time, derives a notification id from it and, for the push receive action, hands off
 * to awsOnReceive. awsOnReceive parses the JSON in the "default" extra, builds the launch intent
 * with getNewsIntent and calls showNotification to fill the small view and, from Jelly Bean on,
 * the big view. startImageNotificationTask then posts the notification, either at once or after a
 * background photo download. The manager, id and time fields set in onReceive are read by the
 * later methods, so onReceive must run first on the same instance.
 */
package amazon.receiver;

import amazon.AWSLocalStorage;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import revamp.pushRevamp.PushRevampContentActivity;

@SuppressLint("NewApi")
public class OnccAwsReceiverBak extends BroadcastReceiver {
	private cBasicSharePerferenceHelper _oldStorage;
	private AWSLocalStorage _awsStorage;

	private NotificationManager _notificationManager;
	/**
	 * Arrival time in milliseconds, cast to int. It serves as both the notification id and the
	 * PendingIntent request code, so pushes that arrive in different milliseconds get separate
	 * notifications and separate pending intents.
	 */
	private int _notificationId;
	/**
	 * Arrival time as HH:mm, written into the kPushTime view of both layouts.
	 */
	private String _reveiceTime;
	private Date _now;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("aws", "onReceive()");

		Bundle extras = intent.getExtras();
		// Every extra is logged before the action is checked, so even broadcasts that are ignored
		// later appear in the log.
		showKeyAndValue(extras);

		_oldStorage = new cBasicSharePerferenceHelper(context);
		_awsStorage = new AWSLocalStorage(context);

		_now = new Date();
		_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The cast keeps only the low 32 bits of the epoch milliseconds, so the id may be
		// negative; the framework still accepts it as a notification id.
		_notificationId = (int) _now.getTime();
		_notificationManager.cancel(_notificationId);

		// HH is the 24-hour clock in the device's default time zone, so a push at quarter past two
		// in the afternoon shows as 14:15.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		_reveiceTime = simpleDateFormat.format(_now);

		String action = intent.getAction();

		// Any other action, or a null action, ends here after logging, and no notification is
		// shown.
		if (action != null && action.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {
			awsOnReceive(context, intent);
		}

	}

	private void awsOnReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras == null) {
			return;
		}

		String message = "";
		String pid = "";
		String sound = "";
		String photo = "";
		String video = "";

		String keywords = "";
		String zoneA = "";
		String zoneB = "";
		String zoneC = "";

		// If "default" is missing or is not valid JSON, every field stays empty. An empty pid then
		// means no notification is shown.
		if (extras.containsKey("default")) {
			try {
				JSONObject json = new JSONObject(extras.getString("default"));
				message = json.optString("content");
				pid = json.optString("p");
				sound = json.optString("s");
				sound = json.optString("sound");
				photo = json.optString("photo");
				video = json.optString("video");

				keywords = json.optString("keywords");
				zoneA = json.optString("zoneA");
				zoneB = json.optString("zoneB");
				zoneC = json.optString("zoneC");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A non-empty pid is the only thing that triggers a notification; photo and video merely
		// change its layout.
		boolean isNews = !pid.isEmpty();
		boolean hasPhoto = !photo.isEmpty();
		// Only the text "true", in any case, counts as a video. For example, "1" or "yes" gives
		// false.
		boolean hasVideo = !video.isEmpty() && video.equalsIgnoreCase("true");

		// Sound and vibration are enabled only when "sound" equals "default", ignoring case. Any
		// other value, including an empty one, leaves the notification silent.
		boolean hasSound = sound.equalsIgnoreCase("default") ? true : false;
		Intent newsIntent = isNews ? getNewsIntent(context, message, pid, keywords, zoneA, zoneB, zoneC) : null;

		if (isNews) {
			showNotification(context, newsIntent, message, hasSound, hasVideo, hasPhoto, photo);
		}
	}

	/**
	 * Packs the message, pid, keywords and the three zone values into extras for
	 * PushRevampContentActivity. NEW_TASK is needed because the activity is started from a
	 * receiver context with no task of its own. CLEAR_TOP brings an existing instance forward and
	 * closes any activities above it.
	 */
	private Intent getNewsIntent(Context context, String message, String pid, String keywords, String zoneA, String zoneB, String zoneC) {
		Intent intent = new Intent();

		intent.setClass(context, PushRevampContentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle bundle = new Bundle();
		bundle.putBoolean("firstin", true);
		bundle.putBoolean("pushin", true);
		bundle.putString("content", message);
		bundle.putString("pid", pid);

		bundle.putString("keywords", keywords);
		bundle.putString("zoneA", zoneA);
		bundle.putString("zoneB", zoneB);
		bundle.putString("zoneC", zoneC);

		intent.putExtras(bundle);
		return intent;
	}

	private void showNotification(Context context, Intent intent, String message, boolean hasSound, boolean hasVideo, boolean hasPhoto, String imageUrl) {

		// FLAG_ONE_SHOT lets this intent fire only once. The per-push request code keeps each
		// notification's extras apart from those of other pushes.
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), _notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
		int SDK_INT = Build.VERSION.SDK_INT;

		android.support.v4.app.NotificationCompat.Builder builder;

		// The two branches differ only in priority; PRIORITY_MAX is set only on Jelly Bean and
		// later.
		if ( SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			builder = new android.support.v4.app.NotificationCompat.Builder(context).setSmallIcon(R.drawable.hkicon)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.hkicon))
					.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())).setContentText(message).setWhen(0)
					.setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX);
		} else {
			builder = new android.support.v4.app.NotificationCompat.Builder(context).setSmallIcon(R.drawable.hkicon)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.hkicon))
					.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())).setContentText(message).setWhen(0)
					.setAutoCancel(true).setContentIntent(pendingIntent);
		}

		// The notification is built first, then its defaults and content views are overwritten
		// directly on the object, replacing what the builder set.
		Notification notification = builder.build();

		if ( hasSound == true ) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// The custom layout replaces the builder's text view, so the message is shown here,
		// rendered from HTML.
		notification.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notificationsmall2);
		notification.contentView.setTextViewText(R.id.text, Html.fromHtml(message));
		notification.contentView.setTextViewText(R.id.kPushTime, _reveiceTime);

		// Without a photo, the image container and the play icon are hidden. With a photo, only
		// the play overlay is set here, following hasVideo; the container's visibility is decided
		// after the download.
		if ( hasPhoto == true ) {
			if ( hasVideo == true ) {
				notification.contentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
			} else if ( hasVideo == false ) {
				notification.contentView.setViewVisibility(R.id.PlayImage, View.GONE);
			}
		} else {
			notification.contentView.setViewVisibility(R.id.relativelayout, View.GONE);
			notification.contentView.setViewVisibility(R.id.PlayImage, View.GONE);
		}
		
		// The expanded layout is set only on Jelly Bean and later and gets the same text, time and
		// visibility rules as the small view.
		if ( SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			notification.bigContentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification2);
			notification.bigContentView.setTextViewText(R.id.text, Html.fromHtml(message));
			notification.bigContentView.setTextViewText(R.id.kPushTime, _reveiceTime);

			if ( hasPhoto == true ) {
				if ( hasVideo == true ) {
					notification.bigContentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
				} else if ( hasVideo == false ) {
					notification.bigContentView.setViewVisibility(R.id.PlayImage, View.GONE);
				}
			} else {
				notification.bigContentView.setViewVisibility(R.id.relativelayout, View.GONE);
				notification.bigContentView.setViewVisibility(R.id.PlayImage, View.GONE);
			}
		}

		startImageNotificationTask(context, notification, imageUrl, hasPhoto, hasVideo);
	}

	/**
	 * With a photo, downloads it on a background thread, crops it to 7:5, puts it into both views
	 * and then posts the notification. Without a photo, it hides the image container and posts at
	 * once. In both cases the notification appears under _notificationId.
	 */
	public void startImageNotificationTask(final Context context, final Notification notification, final String photo, final boolean hasPhoto, final boolean hasVideo) {

		if ( hasPhoto == true ) {
			// goAsync keeps the broadcast alive until the download ends and the notification is posted.
			final PendingResult pendingResult = goAsync();
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap = null;

					// Up to 10 attempts with a one-second pause after each failure. A photo that
					// never loads gives up after about ten seconds plus load time and returns
					// null.
					for (int counter = 0; counter < 10; counter += 1) {
						try {
							// get() blocks this background thread until Glide delivers the bitmap
							// or the load fails with an exception.
							bitmap = Glide.with(context).load(photo).asBitmap().into(-1, -1).get();
							if ( bitmap != null )
								break;
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
					}

					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if ( bitmap != null ) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();

						// Crop to a 7:5 aspect ratio
						if ( (bitmap.getWidth() / 7.0 * 5.0) < bitmap.getHeight() ) {
							height = (int) (bitmap.getWidth() / 7.0 * 5.0);
						}
						if ( (bitmap.getWidth() / 7.0 * 5.0) > bitmap.getHeight() ) {
							width = (int) (bitmap.getHeight() / 5.0 * 7.0);
						}

						Bitmap thumbBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

						if ( notification != null && notification.contentView != null ) {
							notification.contentView.setImageViewBitmap(R.id.content_image, thumbBitmap);
							notification.contentView.setViewVisibility(R.id.relativelayout, View.VISIBLE);

							if ( hasVideo == true ) {
								notification.contentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
							} else {
								notification.contentView.setViewVisibility(R.id.PlayImage, View.GONE);
							}
						}

						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
							if ( notification != null && notification.bigContentView != null ) {
								notification.bigContentView.setImageViewBitmap(R.id.content_image, thumbBitmap);
								notification.bigContentView.setViewVisibility(R.id.relativelayout, View.VISIBLE);

								if ( hasVideo == true ) {
									notification.bigContentView.setViewVisibility(R.id.PlayImage, View.VISIBLE);
								} else if ( hasVideo == false ) {
									notification.bigContentView.setViewVisibility(R.id.PlayImage, View.GONE);
								}
							}
						}
					} else {

						if ( notification != null && notification.contentView != null ) {

							notification.contentView.setViewVisibility(R.id.relativelayout, View.GONE);
						}
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
							if ( notification != null && notification.bigContentView != null ) {
								notification.bigContentView.setViewVisibility(R.id.relativelayout, View.GONE);
							}
						}
					}

					// On the photo path this is the only place the notification is posted.
					// finish() must come after notify so the broadcast stays alive until the
					// notification exists.
					_notificationManager.notify(_notificationId, notification);
					pendingResult.finish();
				}
			}.execute();
		} else {
			if ( notification != null && notification.contentView != null ) {
				notification.contentView.setViewVisibility(R.id.relativelayout, View.GONE);
			}
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
				if ( notification != null && notification.bigContentView != null ) {
					notification.bigContentView.setViewVisibility(R.id.relativelayout, View.GONE);
				}
			}
			// The path without a photo posts synchronously inside onReceive, so goAsync is not
			// needed.
			_notificationManager.notify(_notificationId, notification);
		}
	}

	/**
	 * Logs each extra as key = value. Values that are not strings log as null, because getString
	 * returns null for them.
	 */
	private void showKeyAndValue(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		for (String key : bundle.keySet()) {
			Log.d("keyvalue", key + " = " + bundle.getString(key));
		}
	}
}
