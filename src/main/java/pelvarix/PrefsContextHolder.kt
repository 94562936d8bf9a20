/*
 * Abstract ContextComponent base that holds nullable SharedPreferences and a weak Context
 * reference, both left null.
 */
package pelvarix

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

abstract class PrefsContextHolder : ContextComponent {
    var prefs: SharedPreferences? = null
    var contextRef: WeakReference<Context>? = null

    companion object {

    }
}
