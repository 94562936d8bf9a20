/*
 * Finds the first view id, counting up from _from, that no view in the activity's current
 * hierarchy uses.
 */
package com.zentetec.on.utilities

import android.app.Activity
import android.view.View

class UniqueIdGenerator {
    companion object {
        fun generate(activity: Activity, _from: Int): Int {
            var id = _from
            while (activity.findViewById<View>(id) != null) {
                id += 1
            }
            return id
        }
    }
}
