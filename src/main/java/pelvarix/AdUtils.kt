/*
 * Groups static helpers used by the ad code: fetching a URL body over the shared Retrofit client,
 * classifying a payload as JSON or XML, reading asset text, mapping URLs to MIME types, checking
 * that an activity is declared in the manifest with the required configChanges flags and theme,
 * and running code on the main thread. All members live in the companion object and keep no state
 * beyond fixed constants. Failures mostly collapse into an empty string or a sentinel code rather
 * than an exception, except the manifest check, which throws.
 */
package pelvarix

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringReader
import java.lang.ref.WeakReference
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

class AdUtils {
    companion object {
        private val EMPTY_STRING = ""

        // Result codes of getFormatType
        private val JSON_TYPE = 1
        private val XML_TYPE = 2
        private val UNKNOWN_TYPE = -99

        /**
         * Returns the body text only for an HTTP 200 response. A null response, any other status,
         * a null body, or a failure while setting up the client's TLS (the three security
         * exceptions) all yield an empty string, while an IOException from the request propagates
         * to the caller. The finally block closes the body whenever one was obtained, even if
         * reading it throws.
         */
        @Throws(IOException::class)
        fun fetchUrlBody(context: Context?, url: String?): String {
            val weakContext = WeakReference(context)
            var responseBody: ResponseBody? = null
            return try {
                val response = RetrofitClient.getInstance(AdWebView.getUserAgent(weakContext.get())).getResponse2(url)
                if (response != null && response.code() == 200) {
                    responseBody = response.body()
                    responseBody?.string() ?: EMPTY_STRING
                } else {
                    EMPTY_STRING
                }
            } catch (e: NoSuchAlgorithmException) {
                EMPTY_STRING
            } catch (e: KeyStoreException) {
                EMPTY_STRING
            } catch (e: KeyManagementException) {
                EMPTY_STRING
            } finally {
                if (null != responseBody) {
                    responseBody.close()
                }
            }
        }

        /**
         * Tries a JSON object first, then a full XML parse, and returns the code of the first that
         * succeeds. "{}" gives 1, and "<a/>" fails as JSON and gives 2. Both "" and a JSON array
         * such as "[1]" fail both parses and give -99. Only the listed exceptions are caught, and
         * the parsed results are discarded.
         */
        fun getFormatType(value: String): Int {
            return try {
                JSONObject(value)
                getJsonType()
            } catch (e: JSONException) {
                try {
                    //parse the data
                    val factory = DocumentBuilderFactory.newInstance()
                    val builder = factory.newDocumentBuilder()
                    builder.parse(InputSource(StringReader(value)))
                    getXmlType()
                } catch (e: IOException) {
                    getUnknownType()
                } catch (e: SAXException) {
                    getUnknownType()
                } catch (e: ParserConfigurationException) {
                    getUnknownType()
                }
            }
        }

        /**
         * Reads a whole asset as one string, and readLine drops line endings, so "a\nb" comes back
         * as "ab". A null context, or an IOException while opening or reading, gives an empty
         * string, and use closes the reader on every path.
         */
        fun readAssetText(context: Context?, path: String?): String {
            val currentContext = WeakReference(context).get()
            if (currentContext != null) {
                return try {
                    val inputStream: InputStream = openAsset(currentContext, path)
                    BufferedReader(InputStreamReader(inputStream)).use { bufferedReader ->

                    val stringBuilder = StringBuilder()
                    while (true) {
                        val line: String? = bufferedReader.readLine() ?: break
                        stringBuilder.append(line)
                    }
                    stringBuilder.toString()
                    }
                } catch (e: IOException) {
                    EMPTY_STRING
                }
            } else
                return EMPTY_STRING
        }

        @Throws(IOException::class)
        fun openAsset(context: Context, path: String?): InputStream {
            return WeakReference(context).get()!!.assets.open(path!!)
        }

        /**
         * Derives the MIME type from the URL's file extension, so ".../clip.mp4" gives
         * "video/mp4". A missing or unrecognised extension gives an empty string rather than null.
         */
        fun getMimeType(url: String): String {
            var mimeType: String?
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                if (mimeType == null) {
                    mimeType = EMPTY_STRING
                }
            } else {
                mimeType = EMPTY_STRING
            }
            return mimeType
        }

        fun getUnknownType(): Int {
            return UNKNOWN_TYPE
        }

        fun getXmlType(): Int {
            return XML_TYPE
        }

        fun getJsonType(): Int {
            return JSON_TYPE
        }

        /**
         * Returns false and logs an error when the required flag bit (paramInt2) is absent from
         * the configChanges mask (paramInt1). paramString1 names the activity and paramString2
         * names the attribute for the message. For example, mask 1152 (128|1024) passes for 128
         * but fails for 16.
         */
        fun checkConfigChange(paramString1: String, paramInt1: Int, paramInt2: Int, paramString2: String) : Boolean {
            if ((paramInt1 and paramInt2) == 0) {
                LogHolder.Logger.error("Acme", "The android:configChanges value of the " + paramString1 + " must include " + paramString2 + ".")
                return false
            }
            return true
        }

        /**
         * Returns silently when either argument is null. Otherwise it resolves an explicit intent
         * for the class and throws IllegalStateException if no activity matches, meaning the
         * activity is not declared in the manifest.
         */
        fun checkActivityRegistered(context: Context?, clazz: Class<*>?)
        {
            if (context == null || clazz == null) return

            val className = clazz.name
            val result: ResolveInfo? = WeakReference(context).get()!!.packageManager.resolveActivity(Intent(context, clazz), PackageManager.MATCH_DEFAULT_ONLY)

            if (result?.activityInfo == null)
                throw IllegalStateException("\n******************************************************************************\n" +
                        "* Could not find $className,                                *\n" +
                        "* please make sure it is registered in AndroidManifest.xml.                  *\n" +
                        "* The Acme Ads SDK(InterstitialAd) was initialized incorrectly.              *\n" +
                        "* Acme publishers should follow the instructions here:                       *\n" +
                        "* https://wiki.acme.example/android/integration-guide/                       *\n" +
                        "******************************************************************************\n")
            else
            {
                // j counts missing requirements, so every missing configChanges flag and a wrong
                // theme are each logged before a single exception is thrown. Each bit value is
                // paired with the attribute name printed in its message.
                var j = 0
                if (!checkConfigChange(className, result.activityInfo.configChanges, 16, "keyboard")) {
                    j++
                }
                if (!checkConfigChange(className, result.activityInfo.configChanges, 32, "keyboardHidden")) {
                    j++
                }
                if (!checkConfigChange(className, result.activityInfo.configChanges, 64, "navigation")) {
                    j++
                }
                if (!checkConfigChange(className, result.activityInfo.configChanges, 128, "orientation")) {
                    j++
                }
                if (!checkConfigChange(className, result.activityInfo.configChanges, 256, "screenLayout")) {
                    j++
                }
                if (!checkConfigChange(className, result.activityInfo.configChanges, 512, "uiMode")) {
                    j++
                }
                if (!checkConfigChange(className, result.activityInfo.configChanges, 1024, "screenSize")) {
                    j++
                }
                if (!checkConfigChange(className, result.activityInfo.configChanges, 2048, "smallestScreenSize")) {
                    j++
                }
                // The theme must equal Theme_Translucent exactly. A theme derived from it has a
                // different resource id and is counted as missing.
                if (result.activityInfo.theme != android.R.style.Theme_Translucent) {
                    LogHolder.Logger.error("ACME", "The android:theme value of the $className must include @android:style/Theme.Translucent .")
                    j++
                }
                if (j > 0)
                    throw IllegalStateException("\n******************************************************************************\n" +
                            "* The android:configChanges value of the $className         *\n* " +
                            "must include \"orientation,keyboardHidden,navigation,keyboard,screenLayout  *\n* ,uiMode,screenSize,smallestScreenSize\"                                     *\n" +
                            "* please make sure it is registered in AndroidManifest.xml.                  *\n" +
                            "* The Acme Ads SDK(InterstitialAd) was initialized incorrectly.              *\n" +
                            "* Acme publishers should follow the instructions here:                       *\n" +
                            "* https://wiki.acme.example/android/integration-guide/                       *\n" +
                            "******************************************************************************\n")
            }
        }

        /**
         * Runs block immediately when already on the main thread. Otherwise it posts block to the
         * main looper, so block runs later and the caller returns before it executes.
         */
        fun runOnUiThread(block: () -> Unit) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post {
                    block()
                }
            } else {
                block()
            }
        }
    }
}
