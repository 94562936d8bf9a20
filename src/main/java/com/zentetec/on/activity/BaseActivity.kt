/*
 * Detects the soft keyboard showing and hiding by comparing the window's root view height with the
 * height of the view with id R.id.rootLayout on each global layout pass. Subclasses call
 * attachKeyboardListeners once that view is in the layout. The listener then calls onShowKeyboard
 * or onHideKeyboard and sends a local "KeyboardWillShow" or "KeyboardWillHide" broadcast, but only
 * when the tracked shown/hidden state flips. onDestroy removes the listener.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zentetec.on.R
import com.zentetec.on.log.CLog

open class BaseActivity : AppCompatActivity() {
    private var rootLayout: ViewGroup? = null
    private var isShowingKeyboard = false
    private var keyboardListenersAttached = false
    /**
     * Baseline gap that counts as no keyboard. It is set once, from the first small gap seen while
     * the content view's top is 0.
     */
    private var unexpectedDiff = 0

    protected fun attachKeyboardListeners() {

        // Prevents adding the listener twice, which would double the callbacks and broadcasts.
        if (keyboardListenersAttached) {
            return
        }

        // Set false if rootLayout is new
        isShowingKeyboard = false

        rootLayout = findViewById<ViewGroup>(R.id.rootLayout)

        // If no rootLayout view is found, nothing is attached and the flag stays false, so a later
        // call can try again.
        rootLayout?.let {
            it.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
            keyboardListenersAttached = true
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (keyboardListenersAttached) {
            rootLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(keyboardLayoutListener)
        }
    }

    protected open fun onShowKeyboard(keyboardHeight: Int) {}
    protected open fun onHideKeyboard() {}

    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        rootLayout?.let {
            val heightDiff: Int = it.rootView.height - it.height
            val contentViewTop: Int = window.findViewById<View>(android.R.id.content).top

            val broadcastManager = LocalBroadcastManager.getInstance(this)
            if (heightDiff > contentViewTop && heightDiff != 0 && contentViewTop == 0) {
                // A gap under 20% of the layout height becomes the baseline. For example, with a
                // height of 1000 and a gap of 150, the baseline becomes 150.
                if (heightDiff < it.height * 0.2) {
                    if (unexpectedDiff == 0) {
                        unexpectedDiff = heightDiff
                    }
                }
            }

            // A gap no larger than the baseline plus the content top counts as hidden. With a
            // baseline of 150, a top of 0 and a gap of 900, the keyboard counts as shown.
            if (heightDiff <= unexpectedDiff + contentViewTop) {
                if (isShowingKeyboard) {
                    CLog.d("BaseActivity", "onHideKeyboard")

                    onHideKeyboard()
                    Intent("KeyboardWillHide").also {
                        broadcastManager.sendBroadcast(it)
                    }
                    isShowingKeyboard = false
                }
            } else {
                if (!isShowingKeyboard) {
                    CLog.d("BaseActivity", "onShowKeyboard")

                    // The reported height excludes the content view's top offset, so a gap of 900
                    // with a top of 0 gives a height of 900.
                    val keyboardHeight = heightDiff - contentViewTop
                    onShowKeyboard(keyboardHeight)
                    Intent("KeyboardWillShow").also {
                        it.putExtra("KeyboardHeight", keyboardHeight)
                        broadcastManager.sendBroadcast(it)
                    }
                    isShowingKeyboard = true
                }
            }
        }
    }
}
