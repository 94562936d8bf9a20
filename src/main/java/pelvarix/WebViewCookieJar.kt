/*
 * Bridges OkHttp cookie handling and the Android WebView CookieManager so cookies flow between
 * them. loadForRequest reads the cookie string the CookieManager holds for the request host,
 * splits it on semicolons and turns each piece into Cookie objects via parseCookies.
 * saveFromResponse writes each response cookie into the CookieManager and re-scopes the
 * Pelvarix-Guid cookie to a shared parent domain. parseCookies is a hand-written Set-Cookie style
 * parser for expires, max-age, path, domain and secure attributes, and parseExpires with its
 * helpers turns the two accepted date layouts into UTC epoch milliseconds.
 */
package pelvarix

import android.os.Build
import android.text.format.Time
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import java.util.Arrays
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class WebViewCookieJar : CookieJar {
    companion object {
        private const val TAG2 = "VponCookieJar"
        /**
         * Only cookies with exactly this name are rewritten in saveFromResponse; all others are
         * stored as received under the request host.
         */
        private const val GUID_COOKIE_NAME = "Pelvarix-Guid"
        private const val VPON_DOMAIN = ".vpon.com"
        private const val PELVARIX_DOMAIN = ".pelvarix.com"
        private const val ROOT_PATH = "/"

        private val SPACE = ' '
        private val SEMICOLON = ';'
        private val EQUALS = '='
        private val QUOTE = '"'
        /**
         * parseCookies cuts longer cookie values to this many characters.
         */
        private val MAX_VALUE_LENGTH = 4096
        private val COMMA = ','
        private val SECURE_ATTR = "secure"
        private val SECURE_LENGTH = SECURE_ATTR.length

        private val HTTP_ONLY_ATTR = "httponly"
        private val HTTP_ONLY_LENGTH = HTTP_ONLY_ATTR.length

        /* header name constants */
        private val MAX_AGE_ATTR = "max-age"
        private val PATH_ATTR = "path"
        private val DOMAIN_ATTR = "domain"
        private val DOT = '.'
        private val EXPIRES_ATTR = "expires"

        /**
         * Second-level labels that parseCookies refuses as a cookie domain when they sit under a
         * two-letter last label; they are looked up with Arrays.binarySearch.
         */
        private val PUBLIC_SUFFIXES = arrayOf("ac", "co", "com", "ed", "edu", "go", "gouv", "gov", "info",
                "lg", "ne", "net", "or", "org")
    }

    init {
        // binarySearch needs ascending order; this sorts the shared companion array on every
        // construction, which leaves an already sorted array unchanged.
        PUBLIC_SUFFIXES.sort()
    }

    /**
     * Matches day, month name, a 2 to 4 digit year and h:mm:ss in that order, separated by a space
     * or hyphen; groups 1 to 4 feed parseExpires.
     */
    private val rfcDateRegex = "([0-9]{1,2})[- ]([A-Za-z]{3,9})[- ]([0-9]{2,4})[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])"
    /**
     * asctime-like layout: a space, month name, day, time and then year, so a space must come
     * before the month name.
     */
    private val ansicDateRegex = "[ ]([A-Za-z]{3,9})[ ]+([0-9]{1,2})[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])[ ]([0-9]{2,4})"

    private val rfcDatePattern = Pattern.compile(rfcDateRegex)
    private val ansicDatePattern = Pattern.compile(ansicDateRegex)

    /**
     * For http request, return webview cookies.
     * for webview response, store GUID cookie and sync.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        LogHolder.d(TAG2, " ------->>CookieManager -> Cookie Store URL:" + url)
        val cookies: ArrayList<Cookie> = ArrayList()

        val cookieManager = CookieManager.getInstance()
        if (null != cookieManager) {
            // getCookie returns the stored pairs as one semicolon-separated name=value string
            // without attributes, so every cookie built here gets the host as domain and the root
            // path.
            val cookie = cookieManager.getCookie(url.host())
            if (cookie != null && !cookie.isEmpty()) {
                // Splitting first means each parseCookies call sees a single pair; the space left
                // after each semicolon is skipped by parseCookies.
                for (part in cookie.split(SEMICOLON)) {
                    cookies.addAll(parseCookies(url.host(), ROOT_PATH, part))
                }
            }
        }
        return cookies
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        LogHolder.d(TAG2, " ------->>Cookie Store -> CookieManager  URL:" + url)

        for (cookie: Cookie in cookies) {
            // Cookies are written under the request host unless the GUID branch below changes
            // domen.
            var domen: String = url.host()
            var stored: Cookie = cookie
            // The GUID cookie is rebuilt with the root path, its secure and httpOnly flags and its
            // expiry only if it is persistent; its domain becomes one of the two known suffixes
            // when its own domain contains it.
            if (cookie.name() == GUID_COOKIE_NAME) {
                val builder = Cookie.Builder()
                builder.name(GUID_COOKIE_NAME).value(cookie.value()).path(ROOT_PATH)
                if (cookie.persistent()) builder.expiresAt(cookie.expiresAt())
                if (cookie.secure()) builder.secure()
                if (cookie.httpOnly()) builder.httpOnly()
                if (cookie.domain().contains(VPON_DOMAIN)) {
                    builder.domain(VPON_DOMAIN)
                    domen = VPON_DOMAIN
                }
                else {
                    if (cookie.domain().contains(PELVARIX_DOMAIN)) {
                        builder.domain(PELVARIX_DOMAIN)
                        domen = PELVARIX_DOMAIN
                    }
                }
                stored = builder.domain(domen).build()
            }

            if (domen.isNotEmpty()) {
                // OkHttp's Cookie.toString gives a Set-Cookie style string, which CookieManager
                // parses with its own rules.
                CookieManager.getInstance().setCookie(domen, stored.toString())
            }

            // Before Lollipop, cookies reach storage only after a CookieSyncManager sync, run here
            // once per cookie; getInstance throws IllegalStateException unless
            // CookieSyncManager.createInstance was called first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync()
            }
        }
    }

    /**
     * Parses a cookie string into cookies for the given host and path.
     */
    fun parseCookies(host: String, path: String, cookie: String): ArrayList<Cookie> {

        // Each pass of the outer loop builds one cookie: a name/value part, then attributes up to
        // a comma or the end. For 'a=1; Path=/x, b=2' it returns a with path /x, then b with the
        // default host and path.
        val cookies: ArrayList<Cookie> = ArrayList()
        val length = cookie.length

        var pos = 0
        while (pos >= 0 && pos < length) {
            // trim off any leading whitespace
            if (cookie[pos] == SPACE) {
                pos++
                continue
            }

            val semiPos = cookie.indexOf(SEMICOLON, pos)
            val eqPos = cookie.indexOf(EQUALS, pos)
            val builder = Cookie.Builder()
            builder.domain(host).path(path)
            var dropped = false
            // Taken when an '=' exists and comes before the next ';', so the text up to '=' is the
            // name.
            if ((semiPos == -1 || semiPos >= eqPos) && eqPos != -1) {
                val name = cookie.substring(pos, eqPos)
                builder.name(name)
                pos = eqPos + 1
                // check for quoted value
                if (pos < length && cookie[pos] == QUOTE) {
                    // A quoted value may contain ';', so scanning jumps to the closing quote first
                    // and the quotes stay in the value; with no closing quote the cookie being
                    // built is discarded and parsing stops.
                    val endQuotePos = pos + 1
                    pos = cookie.indexOf(QUOTE, endQuotePos)
                    // if there is no end quote, return.
                    if (pos == -1) {
                        return cookies
                    }
                }
                pos = cookie.indexOf(SEMICOLON, pos)
                if (pos == -1) {
                    pos = length
                }
                // The value length is pos - eqPos - 1, so values of 4096 or more characters come
                // out as their first 4096 rather than being rejected.
                if (pos - eqPos > MAX_VALUE_LENGTH) {
                    val value = cookie.substring(eqPos + 1, eqPos + 1 + MAX_VALUE_LENGTH)
                    builder.value(value)
                } else {
                    // For 'a=;' eqPos + 1 equals pos, so the value is empty.
                    if ((eqPos + 1) == pos || pos < eqPos) { // empty cookie
                        builder.value("")
                    } else {
                        val value = cookie.substring(eqPos + 1, pos)
                        builder.value(value)
                    }
                }
            } else if (eqPos == -1) {
                if (semiPos == -1) {
                    val name = cookie.substring(pos)
                    builder.name(name)
                    builder.value("")
                    pos = length
                } else {
                    val name = cookie.substring(pos, semiPos)
                    builder.name(name)
                    builder.value("")
                    pos = semiPos
                }
            } else { // when there's no cookie value
                val name = cookie.substring(pos, semiPos)
                builder.name(name)
                builder.value("")
                pos = semiPos
            }

            // get all attributes
            while (pos >= 0 && pos < length) {
                // Spaces and semicolons only separate attributes.
                if (cookie[pos] == SPACE || cookie[pos] == SEMICOLON) {
                    pos++
                    continue
                } else {
                    // Only a comma ends this cookie; the outer loop then parses what follows as a
                    // new one.
                    if (cookie[pos] == COMMA) {
                        pos++
                        break // this cookie is all set.
                    }
                    // Matched as a case-insensitive prefix, so any token starting with 'secure'
                    // sets the flag, and an '=' right after it is skipped.
                    if (length - pos >= SECURE_LENGTH) {
                        val temp = cookie.substring(pos, pos + SECURE_LENGTH)

                        if (temp.equals(SECURE_ATTR, true)) {
                            builder.secure()
                            pos += SECURE_LENGTH
                            if (pos != length) {
                                if (cookie[pos] == EQUALS) {
                                    pos++
                                }
                            } else {
                                break // this cookie is all set.
                            }
                            continue
                        }
                    }
                    // The httponly token and an optional '=' after it are consumed the same way.
                    if (length - pos >= HTTP_ONLY_LENGTH) {
                        val temp = cookie.substring(pos,
                                pos + HTTP_ONLY_LENGTH)
                        if (temp.equals(HTTP_ONLY_ATTR, true)) {
                            pos += HTTP_ONLY_LENGTH
                            if (pos != length) {
                                if (cookie[pos] == EQUALS) {
                                    pos++
                                }
                            } else {
                                break // this cookie is all set.
                            }
                            continue
                        }
                    }
                    // Any other attribute needs an '='; its name is everything from pos up to the
                    // first '=' found.
                    val endPos = cookie.indexOf(EQUALS, pos)
                    if (endPos > 0) {
                        val attrName = cookie.substring(pos, endPos)
                        val lower: String = attrName.toLowerCase(Locale.getDefault())
                        // check lower case EXPIRES, and upper case Expires, and so on.
                        if (lower == EXPIRES_ATTR) {
                            // skip the comma that follows the weekday in the date
                            val tempEndPos = cookie.indexOf(COMMA, endPos)
                            // A comma within 10 characters of '=' is taken as the one after the
                            // weekday, so the value end is searched beyond it; a later comma still
                            // ends the value.
                            if (tempEndPos != -1
                                    && (tempEndPos - endPos) <= 10) {
                                pos = tempEndPos + 1
                            }
                        }

                        val semiPos2 = cookie.indexOf(SEMICOLON, pos)
                        val commaPos2 = cookie.indexOf(COMMA, pos)

                        // The value ends at the nearest ';' or ',' or at the end of the string.
                        if (semiPos2 == -1 && commaPos2 == -1) {
                            pos = length
                        } else if (semiPos2 != -1) {
                            pos = if (commaPos2 == -1) semiPos2 else Math.min(semiPos2, commaPos2)
                        } else {
                            pos = commaPos2
                        }

                        var attrValue = cookie.substring(endPos + 1, pos)
                        // Surrounding quotes are removed only when the value is longer than two
                        // characters and a closing quote exists.
                        if (attrValue.length > 2 && attrValue[0] == QUOTE) {
                            val endQuotePos = attrValue.indexOf(QUOTE, 1)
                            if (endQuotePos > 0) {
                                attrValue = attrValue.substring(1, endQuotePos)
                            }
                        }
                        if (lower == EXPIRES_ATTR) {
                            try {
                                // A date neither pattern matches, or an unknown month, throws
                                // IllegalArgumentException; it is logged and this attribute sets
                                // no expiry.
                                builder.expiresAt(parseExpires(attrValue))
                            } catch (e: IllegalArgumentException) {
                                LogHolder.e(TAG2, "illegal format for expires: $attrValue")
                            }

                        } else if (lower == MAX_AGE_ATTR) {
                            try {
                                val deltaSeconds = java.lang.Long.parseLong(attrValue)
                                // max-age is in seconds and becomes an absolute time from the
                                // current clock; when both expires and max-age appear, whichever
                                // is parsed last wins.
                                builder.expiresAt(System.currentTimeMillis() + deltaSeconds * 1000)
                            } catch (e: NumberFormatException) {
                                LogHolder.e(TAG2, "illegal format for max-age: $attrValue")
                            }

                        } else if (lower == PATH_ATTR) {
                            // An empty path keeps the path passed to parseCookies.
                            if (attrValue.isNotEmpty()) {
                                builder.path(attrValue)
                            }
                        } else if (lower == DOMAIN_ATTR) {
                            var ndx = attrValue.lastIndexOf(DOT)
                            // A domain whose only dot is its first character, such as '.com',
                            // drops the cookie.
                            if (ndx == 0) {
                                dropped = true
                                continue
                            }
                            val prefixNdx = ndx + 1
                            try {
                                val eTLD = attrValue.substring(prefixNdx)
                                // A numeric last label is treated as an IP address and is kept
                                // only when it equals the host exactly, with the builder keeping
                                // the host as domain.
                                eTLD.toInt()
                                if (attrValue != host) {
                                    dropped = true
                                }
                            } catch (e: NumberFormatException) {
                                // domain may have preceding dot
                                var domain = attrValue
                                        .toLowerCase(Locale.getDefault())
                                if (!domain.startsWith(DOT)) {
                                    domain = DOT + domain
                                    // Prepending a dot shifts every index by one, so ndx moves to
                                    // match the new string.
                                    ndx = prefixNdx
                                }
                                val domainWithoutDot = domain.substring(1)
                                if (host.endsWith(domainWithoutDot)) {
                                    val totalLen = domain.length
                                    if (host.length > (totalLen - 1) && host[host.length - totalLen] != DOT) {
                                        dropped = true
                                        continue
                                    }
                                    // two-letter word in domain does not need leading dot
                                    if (totalLen == ndx + 3 && totalLen >= 6
                                            && totalLen <= 8) {
                                        val suffix = domain.substring(1,
                                                ndx)
                                        if (Arrays.binarySearch(
                                                        PUBLIC_SUFFIXES, suffix) >= 0) {
                                            dropped = true
                                            continue
                                        }
                                    }
                                    // The stored domain is lower-cased and keeps its leading dot.
                                    builder.domain(domain)
                                } else {
                                    // ignore it
                                    dropped = true
                                }
                            }
                        }
                    } else { // end of cookie string
                        // With no further '=', no other attribute can follow, so parsing of the
                        // whole string ends here.
                        pos = length
                    }
                }
            }
            val cookie: Cookie = builder.build()
            // A dropped cookie still has its attributes consumed above, so the next cookie starts
            // at the right position; it is discarded only here.
            if (!dropped && !cookie.domain().isEmpty()) {
                cookies.add(cookie)
            }
        }
        return cookies
    }

    /**
     * Holder for the hour, minute and second that parseTime returns.
     */
    class TimeOfDay(
            val hour: Int,
            val minute: Int,
            val second: Int) {
    }

    /**
     * Both date regexes guarantee digits here; '07' gives 0*10+7 = 7 and '9' gives 9.
     */
    fun parseDayOfMonth(day: String): Int {
        return if (day.length == 2) {
            (day[0] - '0') * 10 + (day[1] - '0')
        } else {
            day[0] - '0'
        }
    }

    /**
     * Two-digit years of 70 and above get 1900 added and lower ones 2000, so '69' gives 2069;
     * three digits are added to 1900, four are read as they are, and other lengths, which the
     * regexes never produce, return 1970.
     */
    fun parseYear(year: String): Int {
        val len = year.length
        var y_year: Int = 1970

        if (len == 2) {
            y_year = (year[0] - '0') * 10 + (year[1] - '0')
            if (y_year >= 70) {
                return y_year + 1900
            } else {
                return y_year + 2000
            }


        }

        if (len == 3) {
            y_year = 1900 + ((year[0] - '0') * 100 + (year[1] - '0') * 10 + (year[2] - '0'))
            return y_year
        } else if (len == 4) {
            y_year = (year[0] - '0') * 1000 + (year[1] - '0') * 100 + (year[2] - '0') * 10 + (year[3] - '0')
            return y_year
        }

        return y_year
    }

    /**
     * Reads a one- or two-digit hour, then fixed two-digit minutes and seconds. For '12:30:45', i
     * moves to 3 for the minutes 30 and to 6 for the seconds 45; for '9:05:07', i is 2 and then 5.
     */
    fun parseTime(`when`: String): TimeOfDay {
        var hr = `when`[0] - '0'
        var i: Int
        if (`when`[1] != ':') {
            i = 2
            hr = hr * 10 + (`when`[1] - '0')
        } else {
            i = 1
        }

        // skip ':'
        i = i + 1

        val min = (`when`[i] - '0') * 10 + (`when`[i + 1] - '0')

        // skip the minute digits and ':'
        i = i + 3

        val sec = (`when`[i] - '0') * 10 + (`when`[i + 1] - '0')
        return TimeOfDay(hr, min, sec)
    }

    @Throws(IllegalArgumentException::class)
    fun parseExpires(expires: String): Long {
        // The RFC-style layout is tried first; only when it finds nothing is the asctime-style
        // layout tried, whose groups come in month, day, time, year order.
        var matcher : Matcher = rfcDatePattern.matcher(expires)

        var timeOfDay : TimeOfDay
        var year: Int
        var month: Int
        var day: Int

        if (matcher.find()) {
            day = parseDayOfMonth(matcher.group(1))
            month = parseMonth(matcher.group(2))
            year = parseYear(matcher.group(3))
            timeOfDay = parseTime(matcher.group(4))
        } else {
            matcher = ansicDatePattern.matcher(expires)
            if (matcher.find()) {
                month = parseMonth(matcher.group(1))
                day = parseDayOfMonth(matcher.group(2))
                timeOfDay = parseTime(matcher.group(3))
                year = parseYear(matcher.group(4))
            } else {
                throw IllegalArgumentException()
            }
        }

        // Any year from 2038 on is clamped to month 0, day 1 of 2038, and only the parsed time of
        // day is kept.
        if (year >= 2038) {
            year = 2038
            month = 0
            day = 1
        }

        // Time.set takes second, minute, hour, day, zero-based month and year, read here in UTC,
        // which is why parseMonth returns 0 to 11.
        val tz = Time("UTC")
        tz.set(timeOfDay.second,
                timeOfDay.minute,
                timeOfDay.hour,
                day,
                month,
                year)
        // setting isDst to false as there is no timezone information for
        // users' convenience, treat it as a standard time
        return tz.toMillis(false)
    }



    /**
     * Only the first three characters are read, and the regexes guarantee at least three letters;
     * any sum not listed throws IllegalArgumentException, which parseCookies catches for the
     * expires attribute.
     */
    fun parseMonth(month: String): Int {
        // the sum of the first three lower-cased letters identifies the month
        val c0: Int = Character.toLowerCase(month[0]).toInt()
        val c1: Int = Character.toLowerCase(month[1]).toInt()
        val c2: Int = Character.toLowerCase(month[2]).toInt()

        val c3 = (c0 + c1 + c2) - 291

        return when (c3) {
            22 -> 0
            10 -> 1
            29 -> 2
            32 -> 3
            36 -> 4
            42 -> 5
            40 -> 6
            26 -> 7
            37 -> 8
            35 -> 9
            48 -> 10
            9 -> 11
            else -> throw IllegalArgumentException()
        }
    }


}
