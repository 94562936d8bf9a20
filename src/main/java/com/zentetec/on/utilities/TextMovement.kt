/*
 * Handles taps on links in a TextView and routes each link by its text instead of letting the
 * default link handling open it. When the finger lifts, it finds the URLSpan under the touch point
 * and sends phone, mail, stock-quote and web links to different activities through the context
 * given at construction. Touches that are not a finger lift on a link fall through to
 * LinkMovementMethod.
 */
package com.zentetec.on.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.zentetec.on.activity.QuoteActivity

class TextMovement(context: Context) : LinkMovementMethod() {

    private var movementContext: Context = context

    val URL_LIVE = "http://tv.on.cc/live"
    val URL_MLIVE = "http://tv.on.cc/mlive"
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Converts the touch position from view coordinates to layout coordinates by removing
            // padding and adding scroll, so the line and character offset match the text under the
            // finger.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val link = buffer.getSpans(off, off, URLSpan::class.java)
            if (link.size != 0) {
                var url = link[0].url

                var removedURL: ArrayList<String> = ArrayList()

                removedURL.add(URL_LIVE)
                removedURL.add(URL_MLIVE)

                // Strips trailing slashes but always keeps at least one character; e.g.
                // "stock:5//" becomes "stock:5".
                while (url.length >= 2 && url.endsWith("/")) {
                    url = url.substring(0, url.length - 1)
                }

                if (url.startsWith("tel://")) {
                    val dial = Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.replace("tel://", "")))
                    movementContext.startActivity(dial)
                    return true
                }

                if (!url.contains("https://") && !url.contains("http://") && !url.contains("www.")) {

                    // Email URL
                    if (url.contains("mailto:")) {

                        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                        try {
                            movementContext.startActivity(mail)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return true

                    } else

                    // Stock URL
                    if (url.contains("stock:")) {
                        // The code is the text after the first colon; a bracketed number such as
                        // "(5)" loses its brackets, and "700.HK" is split into code "700" and
                        // location "HK".
                        var stock_no = url.split(":")[1]
                        if (Regex("""\((\s*)\d+(\s*)\)""").containsMatchIn(stock_no)) {
                            stock_no = stock_no.replace("(", "").replace(")", "")
                        }

                        val intent = Intent(movementContext, QuoteActivity::class.java)
                        val stockCode = if (stock_no.contains(".")) {
                            intent.putExtra("location", stock_no.split(".")[1])
                            stock_no.split(".")[0]
                        } else {
                            stock_no
                        }
                        intent.putExtra("stockCode", stockCode)
                        movementContext.startActivity(intent)
                        return true
                    }
                    return true
                }
                url = url.replace("www.facebook.com", "m.facebook.com").replace("http-inhouse", "http").replace("https-inhouse", "https")
                if (!url.contains("://"))
                    url = "http://" + url

                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    movementContext.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return true
            }
        }
        // Events other than a finger lift, and taps that are not on a link, keep the default
        // behaviour.
        return super.onTouchEvent(widget, buffer, event)
    }


}
