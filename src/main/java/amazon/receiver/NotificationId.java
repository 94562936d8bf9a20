package amazon.receiver;

import amazon.PushConfig;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the ids of shown notifications in order, oldest first, and saves them as JSON under
 * "NotificationList" in "myPrefs". This lets the oldest be cancelled once MAX_NOTIFICATION_NUMBER
 * are tracked, even after the process restarts.
 */
public class NotificationId
{			
	private static final String TAG = "NotificationId";
	private static int MAX_NOTIFICATION_NUMBER = 3; // default value
	private static NotificationId _ins; // singleton
	
	private static LinkedList<Integer> _notificationList;
	private NotificationManager _notificationManager;
	private Context _context;

	private NotificationId(Context context)
	{
		_context = context;
		// The static limit is read from PushConfig only when the singleton is first built. Later
		// contexts never change it.
		MAX_NOTIFICATION_NUMBER = PushConfig.getInstance(context).getMaxNumOfNotificationId();
		_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		_notificationList = getNotificationList(); // init
		Log.d(TAG,"MAX_NOTIFICATION_NUMBER = "+MAX_NOTIFICATION_NUMBER);
	}
	
	public static NotificationId getInstance(Context context)
	{
		// The first caller's context is kept for every later call.
		if (_ins == null)
		{
			_ins = new NotificationId(context);
		}
		return _ins;
	}
	
	public int getId()
	{
		// time-based id, truncated to int
		Date now = new Date();
		// Only the low 32 bits of the epoch millis are kept, so ids can be negative and repeat
		// every 2^32 ms, about 49.7 days.
		int nid = (int) now.getTime();
		return nid;
	}
	
	/**
	 * Blocking. 
	 * @param notificationId
	 * @param noti
	 */
	public void notify(int notificationId, Notification noti)
	{
		_notificationManager.notify(notificationId, noti);
		// Appended after the notify call so that getFirst always returns the oldest shown id.
		_notificationList.addLast(notificationId);
		putNotificationList();
	}

	/**
	 * Blocking.
	 * Remove All notifications created by this app from Status Bar.
	 */
	public void removeAllNotification()
	{
		_notificationManager.cancelAll();
		_notificationList.clear();
		putNotificationList();
	}
	
	/**
	 * Blocking. Check if there is notification in the notification list, if have, 
	 * remove it from status bar. 
	 * @param nid
	 */
	public void removeNotificationById(int nid)
	{
		if (_notificationList == null || _notificationList.size() <= 0)
		{
			return;
		}
		
		if (_notificationList.indexOf(nid) >= 0)
		{
			_notificationManager.cancel(nid);
			// The index is looked up first because passing the int nid would pick the remove(int
			// index) overload.
			_notificationList.remove(_notificationList.indexOf(nid));
			Log.d(TAG,"notification removed: "+nid);
		}
		putNotificationList(); // sync to shared preference
	}
	
	/**
	 * this function will check the number of notification, if the notification is 
	 * full, delete the oldest one.
	 */
	public void removeMostNotification()
	{
		// Runs before the new notification is added. With a limit of 3 and 3 tracked, the first
		// one is cancelled, so at most 3 stay listed.
		if (_notificationList.size() >= MAX_NOTIFICATION_NUMBER)
		{
			int oldNotificationId = _notificationList.getFirst();
			removeNotificationById(oldNotificationId);
		}
	}
	
	public void putNotificationList()
	{
		String json = new Gson().toJson(_notificationList,(new TypeToken<List<Integer>>(){}.getType()));
		SharedPreferences sharedPref = _context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
		// commit writes synchronously, which is why the public methods are marked Blocking.
		sharedPref.edit().putString("NotificationList", json).commit();
		Log.d(TAG,"put: "+_notificationList.toString());
	}
	
	public LinkedList<Integer> getNotificationList()
	{
		if (_notificationList == null)
		{
			SharedPreferences sharedPref = _context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
			
			String jsonString = sharedPref.getString("NotificationList", "[]"); // default is [], list is empty
			
			// nothing tracked: clear any notifications still left in the status bar
			if (jsonString.equalsIgnoreCase("[]"))
			{
				_notificationManager.cancelAll();
			}
			
			// Parsed as a LinkedList so that addLast and getFirst are available.
			_notificationList = new Gson().fromJson(jsonString,(new TypeToken<LinkedList<Integer>>(){}.getType()));
		}
		Log.d(TAG,"get: "+_notificationList.toString());
		return _notificationList;
	}
}
