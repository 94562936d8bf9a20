package com.lorvera.sdk.utilities.Helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LorveraMRAIDHelper {

    public Map<String, String> parseCommandUrl(String url) {
        LorveraLogController.debug("[LorveraMRAIDHelper] parseCommandUrl url :" + url);
        String contents = url.substring("mraid://".length());
        Map<String, String> parameters = new HashMap<>();
        int queryIndex = contents.indexOf('?');
        String command;

        if (queryIndex != -1) {
            command = contents.substring(0, queryIndex);

            String query = contents.substring(queryIndex + 1);

            for (String parameter : query.split("&")) {
                int equalsIndex = parameter.indexOf('=');
                // A query item without '=' is skipped, because it has no key and value to split.
                if (equalsIndex == -1) {
                    continue;
                }
                String key = parameter.substring(0, equalsIndex);
                String value = parameter.substring(equalsIndex + 1);
                parameters.put(key, value);
            }
        } else {
            command = contents;
        }

        if (!isKnownCommand(command)) {
            LorveraLogController.debug("[LorveraMRAIDHelper] parseCommandUrl " + url + " command " + command + " is unknown");
            return null;
        } else if (!hasRequiredParameters(command, parameters)) {
            LorveraLogController.debug("[LorveraMRAIDHelper] parseCommandUrl " + url + " command  URL" + url + " is missing parameters");
            return null;
        }

        Map<String, String> commandMap = new HashMap<>();
        commandMap.putAll(parameters);
        commandMap.put("command", command);
        return commandMap;
    }

    private boolean isKnownCommand(String command) {
        // Eleven commands are accepted. The match is exact and case-sensitive, so "Close" is
        // rejected.
        List<String> knownCommands = Arrays.asList("close", "createCalendarEvent", "expand", "open", "playVideo", "resize", "setOrientationProperties",
                "setResizeProperties", "setExpandAnimationProperties", "storePicture", "useCustomClose");

        return knownCommands.contains(command);
    }

    /**
     * Checks only that the required keys are present, not their values. "close", "expand",
     * "resize" and any other command not named here need no keys.
     */
    private boolean hasRequiredParameters(String command, Map<String, String> parameters) {
        if (command.equals("createCalendarEvent")) {
            return parameters.containsKey("eventJSON");
        } else if (command.equals("open") || command.equals("playVideo") || command.equals("storePicture")) {
            return parameters.containsKey("url");
        } else if (command.equals("setOrientationProperties")) {
            return parameters.containsKey("allowOrientationChange") && parameters.containsKey("forceOrientation");
        } else if (command.equals("setResizeProperties")) {
            return parameters.containsKey("width") && parameters.containsKey("height") && parameters.containsKey("offsetX") && parameters.containsKey("offsetY")
                    && parameters.containsKey("customClosePosition") && parameters.containsKey("allowOffscreen");
        } else if (command.equals("setExpandAnimationProperties")) {
            return parameters.containsKey("fadeInDirection") && parameters.containsKey("isNeedToHideStatusBar");
        } else if (command.equals("useCustomClose")) {
            return parameters.containsKey("useCustomClose");
        }

        return true;
    }

    public static Drawable getDrawableFromBase64(Resources resources, String data) {
        // Base64.decode throws IllegalArgumentException on malformed input. Bytes that are not a
        // decodable image make decodeByteArray return null, and that null bitmap is still wrapped.
        byte[] imageData = Base64.decode(data, Base64.DEFAULT);

        Bitmap bitmapImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        return new BitmapDrawable(resources, bitmapImage);
    }

    public static int px2dip(DisplayMetrics metrics, int scale) {
        // Scales by the baseline density 160 over the screen density using integer arithmetic,
        // which truncates: 300 px at densityDpi 480 gives 100, and 301 px also gives 100.
        return (scale * 160) / metrics.densityDpi;
    }

    public static void createCalendarEvent(Context context, String event) {
        String eventStr = event;
        try {
            // Removes every backslash and any quote next to a brace, so escaped JSON and objects
            // quoted as strings parse as plain nested JSON. Backslashes inside values are removed
            // as well.
            eventStr = event.replace("\\", "").replace("\"{", "{").replace("}\"", "}");
            JSONObject eventJSON = new JSONObject(eventStr);
            String description = eventJSON.optString("description", "Untitled");
            String location = eventJSON.optString("location", "unknown");
            String email = eventJSON.optString("summary");
            String[] formats = {
                    "yyyy-MM-dd'T'HH:mmZ",
                    "yyyy-MM-dd'T'HH:mm:ssZ",
            };
            // "start" is required: getString throws when it is absent, so no intent is sent and
            // the error is only logged. A missing "end" becomes an empty string and is skipped.
            String[] dateStrs = {
                    eventJSON.getString("start"),
                    eventJSON.optString("end")
            };
            long beginTime = 0;
            long endTime = 0;

            //Converting the date strings to long values

            for (int i = 0; i < 2; i++) {
                if (!TextUtils.isEmpty(dateStrs[i])) {
                    // Removes the colon from a trailing offset, so "+02:00" becomes "+0200", the
                    // form the Z pattern parses.
                    dateStrs[i] = dateStrs[i].replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
                    // Formats are tried in order and the first one that parses wins. If none
                    // parses, that time stays 0.
                    for (int j = 0; j < formats.length; j++) {
                        String format = formats[j];
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                            if (i == 0) {
                                beginTime = simpleDateFormat.parse(dateStrs[i]).getTime();
                            } else {
                                endTime = simpleDateFormat.parse(dateStrs[i]).getTime();
                            }
                            break;
                        } catch (ParseException e) {
                            continue;
                        }
                    }
                }
            }


            Intent callIntent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
            // The JSON "description" fills the title and "summary" fills the event description. A
            // missing "description" gives the title "Untitled".
            callIntent.putExtra(Events.TITLE, description);
            callIntent.putExtra(Events.DESCRIPTION, email);
            callIntent.putExtra(Events.EVENT_LOCATION, location);
            // A time that was empty, unparsed or not after the epoch is left out of the intent.
            if (beginTime > 0) {
                callIntent.putExtra("beginTime", beginTime);
            }

            if (endTime > 0) {
                callIntent.putExtra("endTime", endTime);
            }
            context.startActivity(callIntent);
        } catch (Exception exception) {
            LorveraLogController.error("[LorveraMRAIDHelper] createCalendarEvent() Exception event String : " + eventStr);
        }
    }

    public static Integer getResizedValue(Integer orignal, Map<String, String> properties, DisplayMetrics metrics, double density) {
        // The ratio is density / scaledDensity / width, computed in float. With density 720,
        // scaledDensity 2 and width "320" it is 1.125, so 100 becomes 112 after the int cast
        // truncates. A missing or non-numeric "width" throws NumberFormatException.
        float scaleIndex = (float) density / metrics.scaledDensity / (Integer.parseInt(properties.get("width")));
        LorveraLogController.debug("[LorveraMRAIDHelper] " + metrics.widthPixels + " " + metrics.scaledDensity + " " + properties.get("width"));
        LorveraLogController.debug("[LorveraMRAIDHelper] scaleIndex: " + scaleIndex);
        return (int) (orignal * scaleIndex);
    }

    public static Integer getResizedValue(Integer orignal, Map<String, String> properties, DisplayMetrics metrics) {
        // Same as above, with the screen's widthPixels as the numerator: 1080 px at scaledDensity
        // 3 with width "320" gives 1.125, which scales 100 to 112.
        float scaleIndex = metrics.widthPixels / metrics.scaledDensity / (Integer.parseInt(properties.get("width")));
        LorveraLogController.debug("[LorveraMRAIDHelper] " + metrics.widthPixels + " " + metrics.scaledDensity + " " + properties.get("width"));
        LorveraLogController.debug("[LorveraMRAIDHelper] scaleIndex: " + scaleIndex);
        return (int) (orignal * scaleIndex);
    }

    public static Integer getCalculatedHeight(LorveraModal campaignInfo, DisplayMetrics displayMetrics) {
        // getType is a 1-based index into the campaign type enum, so "1" selects its first
        // constant. "0" or a value past the end throws ArrayIndexOutOfBoundsException.
        LorveraConstant.LorveraBannerCampaignType typeOfCampaign = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(campaignInfo.getType()) - 1];
        /* Scale the creative by the display density for widths <= 320 */
        if (campaignInfo.getWidth() <= 320 && typeOfCampaign == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID || campaignInfo.getSmartCreative() == 3) {
            return (int) ((campaignInfo.getHeight()) * displayMetrics.scaledDensity);
        } else {
            return campaignInfo.getHeight();
        }
    }

    public static Integer getCalculatedWidth(LorveraModal campaignInfo, DisplayMetrics displayMetrics) {
        LorveraConstant.LorveraBannerCampaignType typeOfCampaign = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(campaignInfo.getType()) - 1];
        /* Scale the creative by the display density for widths <= 320 */
        if (campaignInfo.getWidth() <= 320 && typeOfCampaign == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
            return (int) ((campaignInfo.getWidth()) * displayMetrics.scaledDensity);
        } else {
            return campaignInfo.getWidth();
        }
    }

    public static String getVisibilityString(int value) {
        String result = null;
        // Any value other than the three View constants gives "UNKNOWN", so the result is never
        // null.
        switch (value) {
            case View.VISIBLE:
                result = "VISIBLE";
                break;
            case View.INVISIBLE:
                result = "INVISIBLE";
                break;
            case View.GONE:
                result = "GONE";
                break;
            default:
                result = "UNKNOWN";
        }
        return result;
    }
}
