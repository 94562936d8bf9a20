/*
 * Fetches a URL with HTTP GET on a new background thread and hands the outcome back on the UI
 * thread of the Activity given to the constructor. startRequest passes the body text to
 * connectionSuccess, while startJSONRequest first parses it into a JSONObject. Any exception on
 * the way calls connectionFailure instead. Both callbacks do nothing in this class, so results
 * reach a caller only through a subclass that overrides them.
 */
package com.lorvera.sdk.utilities.Helper;

import android.app.Activity;

import com.lorvera.sdk.utilities.LorveraLogController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LorveraHTTPManager {

    private Activity activity;

    public LorveraHTTPManager(Activity activity) {
        this.activity = activity;
    }

    public void startRequest(final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final String content = readUrlContent(url);
                    if (content != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                connectionSuccess(content);
                            }
                        });
                    }
                } catch (Exception e) {
                    LorveraLogController.error("[LorveraHTTPManager] Error", e);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            connectionFailure();
                        }
                    });
                }
            }
        };
        thread.start();
    }

    public void connectionSuccess(Object result) {
    }

    public void connectionFailure() {
    }

    private String readUrlContent(String urlString) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Connecting may take up to 30 seconds and each read may wait up to 10. A timeout throws
        // and so ends in connectionFailure.
        urlConnection.setReadTimeout(10000 /*milliseconds*/);
        urlConnection.setConnectTimeout(30000 /* milliseconds */);
        urlConnection.setRequestMethod("GET");
        BufferedReader reader = null;
        try {
            urlConnection.connect();
            // For an HTTP error status getInputStream throws, so error bodies never reach
            // connectionSuccess. The body is always decoded as UTF-8.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String content = "";
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line is rejoined with "\n"; a body "a\r\nb"
                // becomes "a\nb\n".
                content += line + "\n";
            }
            return content;
        } finally {
            // Runs whether reading succeeds or throws, so the stream is closed and the connection
            // released before either a result or an exception leaves.
            if (reader != null) {
                reader.close();
            }
            urlConnection.disconnect();
        }
    }

    public void startJSONRequest(final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final String content = readUrlContent(url);
                    if (content != null) {
                        // A body that is not a JSON object throws JSONException here and so calls
                        // connectionFailure, without the logging that startRequest does.
                        final JSONObject result = new JSONObject(content);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                connectionSuccess(result);
                            }
                        });
                    }
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            connectionFailure();
                        }
                    });
                }
            }
        };
        thread.start();
    }
}
