/*
 * Registers this device with a remote servlet and keeps its topic subscriptions in step, mirroring
 * accepted changes into the local subscription table. createOrResetDeviceEndpointIfNeeded returns
 * an endpoint cached in AWSLocalStorage, or posts a createEndpoint request when none is cached.
 * subscribe first makes sure an endpoint exists, then posts a subscription request. Both requests
 * are built as JSON, sent by postCall as one form field, and judged by the reply's "status" field.
 * Every request, reply and error is appended with a timestamp to the ApiLog trace.
 */
package com.zentetec.on.amazon;

import android.content.Context;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.zentetec.on.R;
import com.zentetec.on.data.config.IpConfigIns;
import com.zentetec.on.log.CLog;
import com.zentetec.on.utilities.DeviceUuidFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWSServerAPI {
	
	/**
	 * Holds the application context rather than the caller's, so this object does not keep an
	 * Activity alive.
	 */
	private Context _context;
	private final String _postUrl;
	private String _gcmToken;
	private static final String VALUE_PLATFORM = "android";
	private AWSLocalStorage _awsStorage;
	private ApiLog _apiLog;
	
	public AWSServerAPI(Context context, String gcmToken){
		_context = context.getApplicationContext();		
		// Fixed at construction: the configured servlet host followed by the servlet path from
		// resources.
		_postUrl = IpConfigIns.INSTANCE.getConfig().getAwsServletHost() + _context.getString(R.string.awsServlet);
		_awsStorage = new AWSLocalStorage(_context);
		_apiLog = new ApiLog(_context);
		// The token is sent only in the createEndpoint payload, not in subscription requests.
		_gcmToken = gcmToken;
	}
	
	/**
	 * 
	 * @param subscriptionPair if this param is defined, updated $subscriptionPair to DB upon result ok
	 * @return the endpoint, or null when it could not be obtained
	 */
	public String createOrResetDeviceEndpointIfNeeded(SubscriptionPair subscriptionPair){	
		// Once a non-empty endpoint is stored under "clientEndpoint", no request is made and
		// subscriptionPair is ignored.
		String clientEndpoint = null;
		clientEndpoint = _awsStorage.getString("clientEndpoint", "");
		if (clientEndpoint== null || clientEndpoint.isEmpty()){		
			CLog.INSTANCE.d("aws", "get endpoint from api post");
			// post
			JSONObject response = postCall(_postUrl, createJSON_deviceEndpoint(subscriptionPair));
			if (response != null){
				String status = response.optString("status");
				String reason = response.optString("reason");
				// optString gives "" for a missing field, so a reply without "status" counts as a
				// failure.
				if (status.equalsIgnoreCase("success")){
					// A success reply without "endpoint" stores "", so the next call sees an empty
					// value and posts again.
					clientEndpoint = response.optString("endpoint");
					// store
					_awsStorage.putString("clientEndpoint", clientEndpoint);
					// update subscription to local db
					if (subscriptionPair != null){
						SubcriptionDBHelper db = new SubcriptionDBHelper(_context);
						// Removals run before inserts, so an ARN that is in both lists ends up
						// stored; topic ARN is the table's key, so inserts replace rather than
						// duplicate.
						for (int i=0; i<subscriptionPair.get_unsubscriptionList().size(); i++){
							db.removeByTopicArn(new Subscription(subscriptionPair.get_unsubscriptionList().get(i), null));
						}
						for (int i=0; i<subscriptionPair.get_subscriptionList().size(); i++){
							db.insert_update(new Subscription(subscriptionPair.get_subscriptionList().get(i), null));
						}
						db.close();
					}
				}else{
					// handle the exceptional case of "Create Endpoint Processing" error
					if (reason.equalsIgnoreCase("Create Endpoint Processing")){
						// increment "awsRegSeq"
						int seqVal = _awsStorage.getInt("awsRegSeq", 0);
						seqVal+=1;
						_awsStorage.putInt("awsRegSeq", seqVal);
					}
					// Any non-success reply yields null, and nothing is stored locally.
					clientEndpoint = null;
				}				
			}else{
				clientEndpoint = null;
			}
		}else{
			CLog.INSTANCE.d("aws", "get endpoint from local");
		}
		CLog.INSTANCE.d("aws", "AWSServerAPI, endpoint: " +clientEndpoint);
		return clientEndpoint;
	}
	
	public boolean subscribe(SubscriptionPair subscriptionPair){
		// get updated endpoint
		String endpoint = createOrResetDeviceEndpointIfNeeded(null);
		boolean haveEP = endpoint!= null && !endpoint.isEmpty();
		if (!haveEP){
			return false;
		}
		
		// If building the payload failed and returned null, postCall throws inside its try block,
		// logs the error and returns null, so subscribe returns false.
		JSONObject response = postCall(_postUrl, createJSON_subscribe(subscriptionPair));
		boolean success = false;
		if (response != null){
			String status = response.optString("status");
			String reason = response.optString("reason");
			if (status.equalsIgnoreCase("success")){
				CLog.INSTANCE.d("aws", "subscribe, success");
				success = true;
				SubcriptionDBHelper db = new SubcriptionDBHelper(_context);
				// The local table changes only after the server accepts the request, and in the
				// same order as the endpoint path: removals first, then inserts.
				for (int i=0; i<subscriptionPair.get_unsubscriptionList().size(); i++){
					db.removeByTopicArn(new Subscription(subscriptionPair.get_unsubscriptionList().get(i), null));
				}
				for (int i=0; i<subscriptionPair.get_subscriptionList().size(); i++){
					db.insert_update(new Subscription(subscriptionPair.get_subscriptionList().get(i), null));
				}
				db.close();
			}else{
				// On failure the local table is left untouched, so the next diff still sees the
				// old state.
				Log.e("aws", "subscribe, fail reason: " +reason);
			}
		}
		return success;		
	}
	
//	============== private helper methods ==============
	private JSONObject postCall(String urlString, JSONObject postObj) throws NetworkOnMainThreadException {
		HttpURLConnection urlConnection = null;
		StringBuilder result = null;
		CLog.INSTANCE.d("aws","postCall, running...");
		CLog.INSTANCE.d("aws", "_postUrl >> " + _postUrl);
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Both timeouts are 60 000 ms (1000 × 60).
			urlConnection.setReadTimeout(1000*60);
			urlConnection.setConnectTimeout(1000*60);
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			// The plain JSON goes to the trace before encoding, so the log stays readable.
			apiLog("out", postObj.toString());
			
			OutputStream out = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			// The body is a single form field, "content", whose value is the request JSON passed
			// through base64_enc.
			String postData = "content=" +base64_enc(postObj.toString());
			writer.write(postData);
			writer.flush();
			writer.close();
			
			urlConnection.connect();			
			int httpCode = urlConnection.getResponseCode();
			
			// Any status other than 200 leaves result null, so the method returns null without
			// reading the error body.
			if (httpCode == HttpURLConnection.HTTP_OK){
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				result = new StringBuilder();
				String tmpStr;
				// readLine drops line breaks, so a multi-line JSON reply is joined into one string
				// that still parses.
				while ((tmpStr = br.readLine()) != null){
					result.append(tmpStr);
				}
			}			
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
			apiLog("err", mue.toString());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			apiLog("err", ioe.toString());
		} catch (Exception e) {
			e.printStackTrace();
			apiLog("err", e.toString());
		}
		// Runs after both success and caught failures, so the connection is always released. A
		// network call on the main thread throws inside the try block, is caught there, and also
		// ends here with a null result.
		if (urlConnection != null){
			urlConnection.disconnect();
		}
		JSONObject jObj = null;
		if (result != null){
			try {
				String jsonStr = result.toString();
				apiLog("in", jsonStr);
				CLog.INSTANCE.d("aws", "api response: " + jsonStr);
				// A reply that is not a JSON object is caught below and gives null, just like a
				// network failure.
				jObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				apiLog("err", e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				apiLog("err", e.toString());
			}
		}			
		return jObj;
	}
	
	private String base64_enc(String text) {
		// A new Calc is made on each call.
		return new Calc().base64_enc(text);
	}
	
	/**
	 * create json object for endpoint creation / re-creation
	 * @param subscriptionPair if defined, add subscription/unsubscription actions
	 */
	private JSONObject createJSON_deviceEndpoint(SubscriptionPair subscriptionPair){
		try {
			JSONObject result = new JSONObject();
			JSONObject payload = new JSONObject();
			payload.put("platform", VALUE_PLATFORM);
			payload.put("bundleID", _context.getPackageName());
			payload.put("gcmToken", _gcmToken);
			// Identifies the device to the server alongside the push token.
			payload.put("uuid", new DeviceUuidFactory(_context).getDeviceUuid().toString());
			
			// get register seq
			int seqVal = _awsStorage.getInt("awsRegSeq", 0);
			// The counter is sent as a string, e.g. 2 becomes "2".
			payload.put("seq", Integer.toString(seqVal));			
			
			// process subscription/unsubscription
			if (subscriptionPair != null){
				ArrayList<String> subscriptList=subscriptionPair.get_subscriptionList();
				ArrayList<String> unsubscriptList=subscriptionPair.get_unsubscriptionList();
				
				JSONArray subArr = new JSONArray();
				for (int i=0; i<subscriptList.size(); i++){
					// An ARN missing from the mapping gives a null key; put then throws, the error
					// is caught below, and the whole request becomes null.
					String key = AWSTopicArnMapping.getInstance().getkey_byTopicArn(_context, subscriptList.get(i));
					JSONObject obj = new JSONObject();
					// Each subscribe entry is a one-key object from mapping key to ARN, while
					// unsubscribe entries are bare keys.
					obj.put(key, subscriptList.get(i));
					subArr.put(obj);
				}
				
				JSONArray unSubArr = new JSONArray();
				for (int i=0; i<unsubscriptList.size(); i++){
					String key = AWSTopicArnMapping.getInstance().getkey_byTopicArn(_context, unsubscriptList.get(i));
					unSubArr.put(key);
				}
				payload.put("subscribe", subArr);
				payload.put("unsubscribe", unSubArr);
			}
			
			result.put("action", "createEndpoint");
			result.put("payload", payload);
			CLog.INSTANCE.d("aws", "request json: " +result);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned on any failure; postCall then fails as well and returns null.
		return null;
	}
	
	/**
	 * create json object for general subscription update -- normal operation
	 */
	private JSONObject createJSON_subscribe(SubscriptionPair subscriptionPair){
		try {
			JSONObject result = new JSONObject();
			JSONObject payload = new JSONObject();
			payload.put("platform", VALUE_PLATFORM);
			payload.put("bundleID", _context.getPackageName());
			// Unlike createEndpoint, this payload has no token and no seq. subscriptionPair must
			// be non-null, or the request becomes null.
			payload.put("uuid", new DeviceUuidFactory(_context).getDeviceUuid().toString());
			
			ArrayList<String> subscriptList=subscriptionPair.get_subscriptionList();
			ArrayList<String> unsubscriptList=subscriptionPair.get_unsubscriptionList();
			
			JSONArray subArr = new JSONArray();
			for (int i=0; i<subscriptList.size(); i++){
				String key = AWSTopicArnMapping.getInstance().getkey_byTopicArn(_context, subscriptList.get(i));
				JSONObject obj = new JSONObject();
				obj.put(key, subscriptList.get(i));
				subArr.put(obj);
			}
			
			JSONArray unSubArr = new JSONArray();
			for (int i=0; i<unsubscriptList.size(); i++){
				String key = AWSTopicArnMapping.getInstance().getkey_byTopicArn(_context, unsubscriptList.get(i));
				unSubArr.put(key);
			}
			payload.put("subscribe", subArr);
			payload.put("unsubscribe", unSubArr);
			
			result.put("action", "subscription");
			result.put("payload", payload);
			CLog.INSTANCE.d("aws", "request json: " +result);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * API Trace: each line is prefixed with a timestamp like
	 *  20140527224455555
	 *  year month day hour minute second miliseconds
	 * @param direction
	 * @param msg
	 */
	private synchronized void apiLog(String direction, String msg){
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date date = new Date();
			String logFileTitle = dateFormat.format(date);
			String log = logFileTitle + ":" +direction + ":" +msg;
			_apiLog.writeData(log);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
