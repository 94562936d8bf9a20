// Stand-in for Anko (org.jetbrains.anko): the Context, Activity, View and layout helpers the app uses.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(v) = setBackgroundColor(v)

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

/** Sets all four margins; reads the left one. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(v) = setMargins(v, v, v, v)

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/** All views below this one, breadth first; the view itself is not included. */
fun View.childrenRecursiveSequence(): Sequence<View> = sequence {
    val queue = ArrayDeque<View>()
    queue.add(this@childrenRecursiveSequence)
    while (queue.isNotEmpty()) {
        val v = queue.removeFirst()
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                yield(child)
                queue.add(child)
            }
        }
    }
}
