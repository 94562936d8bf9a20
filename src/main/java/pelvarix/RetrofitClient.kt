/*
 * Performs GET requests to absolute URLs through Retrofit and OkHttp and returns the raw response
 * body, either synchronously or through a callback. The constructor builds one OkHttp client and
 * attaches it to a Retrofit.Builder that every request reuses. That client has a user-agent
 * interceptor, a WebView cookie jar, redirects turned off, 3-second timeouts, and a TLS context
 * whose trust manager checks certificate dates first. Each request sets the builder's base URL to
 * the scheme and host of the target, then passes the full URL through ApiService2's @Url
 * parameter. getOrCreate keeps one shared instance per user-agent string.
 */
package pelvarix

import android.net.Uri
import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

class RetrofitClient(uagt: String) {
    private var retrofitBuilder: Retrofit.Builder? = null
    internal interface ApiService2 {
        @GET
        fun fetch(@Url url: String?): Call<ResponseBody>
    }

    private val hostnameVerifier =
        HostnameVerifier { hostname: String, session: SSLSession -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session) }

    private fun wrapTrustManagers(trustManagers: Array<TrustManager>): Array<TrustManager>? {
        // Only the first default trust manager is wrapped, and the cast throws if it is not an
        // X509TrustManager.
        val originalTrustManager: X509TrustManager = trustManagers[0] as X509TrustManager
        return arrayOf<TrustManager>(ValidityTrustManager(originalTrustManager))
    }

    /**
     * Keeps only the scheme and host and drops the path and query. A null URL yields an empty
     * string, which Retrofit rejects as a base URL, so the callers' catch blocks handle it.
     */
    private fun getBaseUrl(URL: String?): String {
        return if (URL == null) {
            ""
        } else {
            val uri = Uri.parse(URL)
            uri.scheme + "://" + uri.host
        }
    }

    /**
     * Blocks the calling thread in execute(). Any exception, such as a rejected base URL or a
     * network failure, is logged and becomes a null return.
     */
    fun getResponse(url: String?): Response<ResponseBody>? {
        try {
            retrofitBuilder?.let {
                val retrofit = it
                    .baseUrl(getBaseUrl(url))
                    .build()
                val apiService = retrofit.create(
                    ApiService2::class.java
                )
                val call = apiService.fetch(url)
                return call.execute()
            }
        } catch (e: Exception) {
            logger.debug(TAG, "Response<ResponseBody> getResponse(String url) fail")
        }
        return null
    }

    private fun createOkHttpClient(interceptor: Interceptor, isFollowRedirect: Boolean, cookieJar: CookieJar): OkHttpClient {
        logger.trace(TAG, "getDefaultClient(isFollowRedirect:$isFollowRedirect) invoked!!")
        val trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers =
            trustManagerFactory.trustManagers
        val trustManager: Array<TrustManager>? = wrapTrustManagers(trustManagers)
        // wrapTrustManagers returns one ValidityTrustManager, so this check passes, and that same
        // instance goes to both the SSL context and OkHttp.
        check(!(trustManager!!.size != 1 || trustManager[0] !is X509TrustManager)) { "Unexpected default trust managers:" + Arrays.toString(trustManager) }
        val x509TrustManager = trustManager[0] as X509TrustManager
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, trustManager, null)
        val sslSocketFactory = sslContext.socketFactory
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .followRedirects(isFollowRedirect)
            .sslSocketFactory(sslSocketFactory, x509TrustManager)
            .cookieJar(cookieJar)
            .connectTimeout(
                CONNECT_TIMEOUT_MS,
                TimeUnit.MILLISECONDS
            )
            .hostnameVerifier(hostnameVerifier)
            .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Errors thrown while building the request reach callback.onFailure with a null call; errors
     * after enqueue reach the callback through Retrofit.
     */
    fun getResponseAsync(url: String?, callback: Callback<ResponseBody>) {
        retrofitBuilder?.let {
            try {
                val retrofit = it
                        .baseUrl(getBaseUrl(url))
                        .build()
                val apiService = retrofit.create(
                        ApiService2::class.java
                )
                val call = apiService.fetch(url)
                call.enqueue(callback)
            } catch (e: Exception) {
                logger.debug(TAG, "getResponse(String url, Callback<ResponseBody> callback) fail")
                callback.onFailure(null, e)
            }
        }
    }

    companion object {
        private const val TAG = "RetrofitClient"
        @Volatile
        private lateinit var singletonInstance: RetrofitClient
        private var userAgent: String? = null
        private const val READ_TIMEOUT_MS: Long = 3000
        private const val CONNECT_TIMEOUT_MS: Long = 3000
        fun getOrCreate(ua: String): RetrofitClient {
            synchronized(this) {
                // The constructor writes userAgent, so it names the agent of the current instance.
                // Calls with agents A, A, then B build two clients.
                if (!::singletonInstance.isInitialized || userAgent != ua) {
                    singletonInstance = RetrofitClient(ua)
                    logger.debug(TAG, "create a new instance")
                }
                return singletonInstance
            }
        }
    }

    init {
        userAgent = uagt
        retrofitBuilder = Retrofit.Builder()

        val interceptor = UserAgentInterceptor(uagt)
        val cookieJar = WebViewCookieJar()
        // The client is set on the builder once here, and the request methods only change its base
        // URL afterwards.
        retrofitBuilder?.client(createOkHttpClient(interceptor, false, cookieJar))
    }
}
