/*
 * Turns notification settings into topic ARNs, using a JSON mapping of keys to ARNs that is read
 * once from an asset and cached. getSubscriptionPair compares the locally stored subscriptions
 * with the ARNs the settings call for and returns what to add and what to remove.
 * getkey_byTopicArn does the reverse lookup that request payloads need. The single instance is
 * created lazily on the first getInstance call.
 */
package com.zentetec.on.amazon;

import android.content.Context;

import com.zentetec.on.core.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map window/item to arn string
 */
public class AWSTopicArnMapping {

	private static AWSTopicArnMapping _ins = null;
	private JSONObject _jsonMap;

	private AWSTopicArnMapping() {
	}

	public static AWSTopicArnMapping getInstance() {
		if (_ins == null) {
			_ins = new AWSTopicArnMapping();
		}
		return _ins;
	}

	// ========= helper methods =========
	private void removeCurrentSubscription(SubcriptionDBHelper db, List<Subscription> list) {
		// Deletes each stored row by its topic ARN, one delete per row.
		if (list == null) return;
		for (int i = 0; i < list.size(); i++) {
			Subscription _subscription = new Subscription(list.get(i).topicArn, null);
			db.removeByTopicArn(_subscription);
		}
	}

	public SubscriptionPair getSubscriptionPair(Context context, AWSSettingMap settingMap, boolean isReset) {
		SubcriptionDBHelper db = new SubcriptionDBHelper(context);
		List<Subscription> currentSubscriptionList = db.getFullList();
		// A reset empties the local table and the working list, so every wanted ARN counts as new
		// and nothing is marked for removal.
		if (isReset) {
			removeCurrentSubscription(db, currentSubscriptionList);
			currentSubscriptionList.clear();
		}
		// The helper is closed before the diff; all later steps use only in-memory lists.
		db.close();

		ArrayList<String> list_currentSubscription = new ArrayList<String>();
		for (int i = 0; i < currentSubscriptionList.size(); i++) {
			list_currentSubscription.add(currentSubscriptionList.get(i).topicArn);
		}

		// define subscription window/item
		ArrayList<String> keys = new ArrayList<String>();
		// M18 verified HK
		boolean verHk = settingMap.get_verHk();
		boolean tChi = settingMap.get_tChi();
		boolean sChi = settingMap.get_sChi();
		boolean mute = settingMap.get_mute();

		JSONObject mapObj = get_jsonMap(context);

		// Example: tChi false, sChi true, mute true gives "m18_sc_nosound"; whenever tChi is true
		// the language stays "tc".
		if (verHk) {
			String key = "m18_<language>_<sound>";
			String lang = (!tChi && sChi) ? "sc" : "tc";	// default tc
			String snd = mute ? "nosound" : "sound";	// default sound
			key = key.replace("<language>", lang);
			key = key.replace("<sound>", snd);
			keys.add(key);
		}

		// generate new subscription list
		ArrayList<String> new_subscriptionList = new ArrayList<String>();
		ArrayList<String> new_subscriptionArnList = new ArrayList<String>();
		for (int i = 0; i < keys.size(); i++) {
			// A key missing from the mapping yields "", which is still added to both lists.
			String arn = mapObj.optString(keys.get(i));
			new_subscriptionArnList.add(arn);
			// Only ARNs not already stored, compared case-insensitively, go into the add list.
			if (!containsValue(list_currentSubscription, arn)) {
				new_subscriptionList.add(arn);
			}
		}

		// generate new unsubscription list
		ArrayList<String> new_unsubscriptionList = new ArrayList<String>();
		// Example: stored [A, B] and wanted [B, C] give add [C] and remove [A].
		for (int i = 0; i < list_currentSubscription.size(); i++) {
			String arn = list_currentSubscription.get(i);
			if (!containsValue(new_subscriptionArnList, arn)) {
				new_unsubscriptionList.add(arn);
			}
		}
		return new SubscriptionPair(new_subscriptionList, new_unsubscriptionList);
	}

	/**
	 * Linear scan of the mapping that returns the first key whose ARN matches case-insensitively,
	 * or null when there is no match.
	 */
	public String getkey_byTopicArn(Context context, String topicArn) {
		JSONObject jObj = get_jsonMap(context);
		Iterator<String> it = jObj.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (jObj.optString(key).equalsIgnoreCase(topicArn)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Case-insensitive membership test; a null list counts as empty.
	 */
	public boolean containsValue(List<String> list, String val) {
		if (list == null) return false;
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			String tmpStr = list.get(i);
			if (tmpStr.equalsIgnoreCase(val)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private JSONObject get_jsonMap(Context context) {
		// Only a successful parse is cached; a parse failure returns null, and the asset is read
		// again on the next call.
		if (_jsonMap != null) {
			return _jsonMap;
		}
		String jsonStr = App.get().getStringFromAssets("m18_arn_mapping.js");
		try {
			_jsonMap = new JSONObject(jsonStr);
		} catch (JSONException e) {
			return null;
		}
		return _jsonMap;
	}
}
