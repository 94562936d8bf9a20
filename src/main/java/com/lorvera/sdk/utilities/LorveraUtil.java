/*
 * Static Android helpers used across the SDK: dp-to-pixel conversion and display metrics, HTML
 * pages that show an ad image in a WebView, connectivity checks and HTTP fetches, bitmap decoding,
 * permission and screen-class checks, and random tokens. The class keeps no mutable static state,
 * and each call reads what it needs from the Context or Activity passed in. getUrlToInputStream
 * consults checkNetwork before it connects, and getNavigationBarHeight compares getDisplaySize
 * with getRealDisplaySize. A null argument makes the dp and screen-metric helpers return 0 rather
 * than throw.
 */
package com.lorvera.sdk.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class LorveraUtil {
    private static final int defaultWidth = 320;
    private static final float scaleFactor = 4f;

    /**
     * True when the running API level is 11 (HONEYCOMB) or higher.
     */
    public static boolean supportHardwareAccelerated() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static int getRealPixel(Activity activity, int dp) {
        if (activity == null) {
            return 0;
        }

        float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp*scale + 0.5f);
    }

    public static int getRealPixel(Context context, int dp) {
        if (context == null) {
            return 0;
        }

        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp*scale + 0.5f);
    }


    /**
     * Returns a full HTML page with the image at strUrl stretched to 100% of the view, wrapped in
     * a link to strUrlRedirect only when that string is non-null and non-empty. Once the image
     * loads, the embedded script calls getImageSize and pageIsFinishLoading on a JavaScript object
     * named interface, so the hosting WebView must expose an object under that name. Both URLs are
     * inserted as given, without escaping.
     */
    public static String makeBanner(String strUrl, String strUrlRedirect, int width, int height) {
        String thisBuffer ="";
        if (strUrlRedirect != null && strUrlRedirect.length() > 0) {
            thisBuffer = thisBuffer + "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=1\" />" +
                    "<style>body{margin:0;font-size:x-small;}.ads{text-align:right;padding-right:5;color:#000000;font-size:8pt;font-family:Helvetica}" +
                    ".adsHot{color:#E05C12;font-weight:bold;}.adsMob{color:#9DB103;font-weight:bold;}</style>" +
                    "<script type=\"text/javascript\">function getImageWidth() {var img = document.getElementsByTagName(\"img\");" +
                    "return img[0].naturalWidth;}function getImageHeight() {var img = document.getElementsByTagName(\"img\");" +
                    "return img[0].naturalHeight;}function setImageSize(width, height) {var img = document.getElementsByTagName(\"img\");" +
                    "img[0].width = width;img[0].height = height;document.body.offsetLeft = 0;" +
                    "}function imageOnLoad() {interface.getImageSize(getImageWidth(), getImageHeight());interface.pageIsFinishLoading();}" +
                    "</script></head>";
            // The anchor opened here is closed after the img tag under the same condition, so the
            // two checks must stay identical or the markup is left unbalanced.
            thisBuffer = thisBuffer + "<body><div style=\"text-align:center;\"><a href=\"" + strUrlRedirect + "\">";
        } else {
            thisBuffer = thisBuffer + "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=1\" />" +
                    "<style>body{margin:0;font-size:x-small;}.ads{text-align:right;padding-right:5;color:#000000;font-size:8pt;font-family:Helvetica}" +
                    ".adsHot{color:#E05C12;font-weight:bold;}.adsMob{color:#9DB103;font-weight:bold;}</style>" +
                    "<script type=\"text/javascript\">function getImageWidth() {var img = document.getElementsByTagName(\"img\");" +
                    "return img[0].naturalWidth;}function getImageHeight() {var img = document.getElementsByTagName(\"img\");" +
                    "return img[0].naturalHeight;}function setImageSize(width, height) {var img = document.getElementsByTagName(\"img\");" +
                    "img[0].width = width;img[0].height = height;document.body.offsetLeft = 0;" +
                    "}function imageOnLoad() {interface.getImageSize(getImageWidth(), getImageHeight());interface.pageIsFinishLoading();}" +
                    "</script></head>";
            thisBuffer = thisBuffer + "<body><div style=\"text-align:center;\">";
        }

        thisBuffer = thisBuffer + "<img src=\"" + strUrl + "\" border=\"0\" width=100% height=100% onload=\"imageOnLoad()\" />";

        if (strUrlRedirect != null && strUrlRedirect.length() > 0) {
            thisBuffer = thisBuffer + "</a>";
        }
        thisBuffer = thisBuffer + "</div></body>";
        thisBuffer = thisBuffer + "</html>";

        return thisBuffer;
    }

    /**
     * On window.onload the script creates the image, appends it to the element with id hotmobimg
     * and fits it to the body while keeping its aspect ratio. The link element is added whenever
     * strUrlRedirect is non-null, so unlike makeBanner an empty string still produces it.
     */
    public static String makePopup(String strUrl, String strUrlRedirect, int width, int height) {
        String redirectOpenTag = "";
        String redirectCloseTag = "";
        if (strUrlRedirect != null) {
            redirectOpenTag = "<a id=\"hotmobimg\" name=\"hotmobimg\" href=\"" + strUrlRedirect + "\">";
            redirectCloseTag = "</a>";
        }
        // resize() first scales the image to the body width and switches to the body height if
        // that overflows, e.g. a 720x480 image in a 360x200 body: rate 0.5 gives 360x240, 240 >
        // 200, so rate2 = 200/480 gives 300x200. It then calls interface.pageIsFinishLoading, and
        // the body's onresize runs the fit again.
        String scriptSection = "<script language=\"javascript\"> " +
                "var img; var imageOrgWidth; var imageOrgHeight; function resize() { " +
                "var innerWidth = document.body.clientWidth; var innerHeight = document.body.clientHeight; " +
                "var imageWidth = imageOrgWidth; var imageHeight = imageOrgHeight; " +
                "var guessWidth = 0; var guessHeight = 0; " +
                "var rate = innerWidth/imageWidth; guessWidth = innerWidth; guessHeight = Math.ceil(imageHeight*rate); " +
                "if(guessHeight > innerHeight) { var rate2 = innerHeight/imageHeight; guessWidth = Math.ceil(imageWidth*rate2); guessHeight = innerHeight; } " +
                "document.getElementById(\"img1\").style.width = guessWidth; document.getElementById(\"img1\").style.height = guessHeight; " +
                "interface.pageIsFinishLoading();} " +
                "window.onload = function() { img = new Image(); img.src = \"" + strUrl + "\"; " +
                "img.id = \"img1\"; " +
                "img.name = \"img1\"; " +
                "img.onload = function() { imageOrgWidth = img.width; imageOrgHeight = img.height; " +
                "document.getElementById(\"hotmobimg\").appendChild(img); " +
                "resize(); } " +
                "}</script>";
        // The anchor is written out empty and the image enters it only when the script runs;
        // 100&#37; is the entity form of a percent sign.
        String thisBuffer = "<html>" + scriptSection +
                "<body onresize=\"resize()\" style=\"background-color:#FFFFFF;overflow:hidden;padding:0;margin:0;\" width= \"100&#37;\"><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100&#37;\" height=\"100&#37;\" align=\"center\" valign=\"center\"><tr><td><center>" +
                redirectOpenTag + redirectCloseTag +
                "</center></td></tr></table></body></html>";
        return thisBuffer;
    }

    /**
     * Returns true on every call without checking any condition.
     */
    public static boolean enableLorveraBanner() {
        return true;
    }

    /**
     * A null Context counts as connected. Mobile is checked before Wi-Fi, and each counts only
     * when isConnected() is true; no other network type is queried, so a device on any other
     * network gets false.
     */
    public static boolean checkNetwork(Context context) {
        boolean canConnect = true;
        if (context == null) {
            return true;
        }

        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobileInfo != null && mobileInfo.isConnectedOrConnecting() && mobileInfo.isConnected()) {
            canConnect = true;
        } else if (wifiInfo != null && wifiInfo.isConnectedOrConnecting() && wifiInfo.isConnected()) {
            canConnect = true;
        } else {
            canConnect = false;
        }
        return canConnect;
    }

    public static int getScreenWidth(Activity activity) {
        if (activity != null) {
            return activity.getResources().getDisplayMetrics().widthPixels;
        } else {
            return 0;
        }
    }

    public static int getScreenHeight(Activity activity) {
        if (activity != null) {
            return activity.getResources().getDisplayMetrics().heightPixels;
        } else {
            return 0;
        }
    }

    public static float getScreenDensity(Activity activity) {
        if (activity != null) {
            return activity.getResources().getDisplayMetrics().density;
        } else {
            return 0;
        }
    }

    public static int getScreenDensityDPI(Activity activity) {
        if (activity != null) {
            return activity.getResources().getDisplayMetrics().densityDpi;
        } else {
            return 0;
        }
    }

    /**
     * Returns null when checkNetwork finds no connection, when the response code is not 200, or
     * when anything throws. On success the caller gets the open response stream and must close it.
     */
    public static InputStream getUrlToInputStream(Activity activity, String url){
        HttpURLConnection connection = null;
        Random rnd = new Random();

        InputStream inputStream = null;
        boolean hasNetwork = checkNetwork(activity);



        LorveraLogController.debug("[LorveraUtil] getUrlToInputStream( activity = [" + activity + "], url = [" + url + "] )");
        if (!hasNetwork) {
            LorveraLogController.debug("[LorveraUtil] getUrlToInputStream(): hasNetwork = [" + hasNetwork + "]");
            inputStream = null;
            // no connection
            return inputStream;
        }

        try {
            // Appends a random number so repeated requests for the same address use distinct URLs;
            // the leading & assumes url already carries a query string.
            url += "&random="+ Math.abs(rnd.nextInt());
            LorveraLogController.debug("[LorveraUtil] getUrlToInputStream(): connect to url = [" + url + "] ...");
            connection = (HttpURLConnection) (new URL(url))
                    .openConnection();
            // Connect and read each time out after 30 seconds; a timeout throws, is caught below
            // and yields null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();
            int iResponseCode = connection.getResponseCode();

            LorveraLogController.debug("[LorveraUtil] getUrlToInputStream(): connect to url = [" + url + "] ... responseCode = [" + iResponseCode + "]");
            // Only exactly 200 is accepted, so other success codes such as 204 also give null.
            if (iResponseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
            } else {
                inputStream = null;
            }
        } catch (Exception e) {
            LorveraLogController.error("[LorveraUtil] getUrlToInputStream()", e);
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * data must be Base64 under flags 0 (Base64.DEFAULT) and must decode to an image format
     * BitmapFactory reads; otherwise decodeByteArray returns null and setDensity throws.
     */
    public static Bitmap getBitmapFromBase64String(String data, int resizeDensity)
    {
        byte[] decodeByte = Base64.decode(data, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodeByte,0,decodeByte.length);
        // setDensity does not resample the pixels. It records the source density used when the
        // bitmap is drawn, e.g. a 640 dpi bitmap drawn on a 320 dpi canvas shows at half its pixel
        // size.
        bitmap.setDensity(resizeDensity);
        return bitmap;

    }

    public static Bitmap getBitmapFromBase64String(String data)
    {
        return getBitmapFromBase64String(data,640);

    }

    /**
     * Returns null for a response other than 200, on an IOException, or when the bytes do not
     * decode. Only connecting has a timeout (20 s), so a slow read can block the calling thread,
     * and Android rejects network I/O on the main thread.
     */
    public static Bitmap downloadImage(String url) {
        Bitmap b = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url))
                    .openConnection();
            connection.setConnectTimeout(20000);
            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                b = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            LorveraLogController.error("[LorveraUtil] downloadImage()", e);
        }
        return b;
    }

    /**
     * Masks out the size bits of screenLayout, so both LARGE and XLARGE screens count as tablets;
     * context must be non-null.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Checks only that coarse or fine location permission is granted, not whether location
     * services are turned on.
     */
    public static boolean isApplicationSupportLocationService(Context context) {
        return hasLocationPermission(context);
    }

    private static boolean hasLocationPermission(Context context) {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context) || hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, context);
    }

    private static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compares the size available to the app with the full physical size; context must be
     * non-null. If neither dimension is smaller, which is the case below API 14 where the real
     * size stays 0x0, the result is 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Point navBarSize = null;
        navBarSize = getDisplaySize(context);

        Point realSize = null;
        realSize = getRealDisplaySize(context);

            if (navBarSize.x < realSize.x) {
                return navBarSize.y;
            } else if (navBarSize.y < realSize.y) {
                // When only the height is shorter, the difference is the bar height, e.g. a real
                // height of 2340 minus a usable height of 2214 gives 126 px.
                return realSize.y - navBarSize.y;
    }
        return 0;
    }

    /**
     * Each call builds a fresh RandomString over SecureRandom, so no buffer is shared between
     * callers. The 32 characters come from 62 symbols, about 190 bits (32 × log2 62).
     */
    public static String getUniqueToken() {
        return new RandomString(32).generate();
    }

    /**
     * An instance reuses one buf for every generate call, so several threads must not share one
     * instance; new String copies buf, so returned strings stay unchanged afterwards.
     */
    private static class RandomString {

        /**
         * Generate a random string.
         */
        public String generate() {
            // nextInt(bound) gives an index in [0, symbols.length), so every symbol is equally
            // likely at each position.
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols[random.nextInt(symbols.length)];
            return new String(buf);
        }

        public static final String UPPER_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public static final String LOWER_LETTERS = UPPER_LETTERS.toLowerCase(Locale.ROOT);

        public static final String DIGITS = "0123456789";

        public static final String ALL_CHARACTERS = UPPER_LETTERS + LOWER_LETTERS + DIGITS;

        private final Random random;

        private final char[] symbols;

        private final char[] buf;

        /**
         * Rejects a length under 1 and an alphabet under 2 characters; a null random or null
         * symbols throws a NullPointerException.
         */
        public RandomString(int length, Random random, String symbols) {
            if (length < 1)
                throw new IllegalArgumentException();
            if (symbols.length() < 2)
                throw new IllegalArgumentException();
            this.random = Objects.requireNonNull(random);
            this.symbols = symbols.toCharArray();
            this.buf = new char[length];
        }

        public RandomString(int length, Random random) {
            this(length, random, ALL_CHARACTERS);
        }

        public RandomString(int length) {
            this(length, new SecureRandom());
        }

        public RandomString() {
            this(21);
        }

    }

    /**
     * getSize reports the area available to the app, which can be smaller than the physical screen
     * because of system decorations such as the navigation bar.
     */
    private static Point getDisplaySize(Context context) {
        Point outSize = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(outSize);

        return outSize;
    }

    /**
     * Get real device resolution
     */
    private static Point getRealDisplaySize(Context context) {
        Point outSize = new Point();
        Display display = ((WindowManager)context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outSize);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 to 16 the raw width and height are read through reflection. If a lookup or
            // call fails, the stack trace is printed and any coordinate not yet set stays 0; below
            // API 14 both stay 0.
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                outSize.x = (Integer) mGetRawW.invoke(display);
                outSize.y = (Integer) mGetRawH.invoke(display);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return outSize;
    }

}
