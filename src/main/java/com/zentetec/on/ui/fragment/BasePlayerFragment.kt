/*
 * Abstract fragment base that tracks mute state and whether it is visible on a list.
 */
package com.zentetec.on.ui.fragment

import androidx.fragment.app.Fragment

abstract class BasePlayerFragment : Fragment() {
    var isMuted = false
    var isVisibleOnList = true

    abstract fun setIsVisibleOnList(isVisibleOnList: Boolean)
}
