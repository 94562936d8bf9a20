/*
 * Base activity for full-screen ad pages. It holds the intent extra keys, screen sizes read from
 * App when the activity is constructed, and a one-shot finishCallback that finish invokes and then
 * clears.
 */
package com.zentetec.on.adControllerWithKotlin.transpage

import androidx.appcompat.app.AppCompatActivity
import com.zentetec.on.core.App

open class BaseTranspageActivity : AppCompatActivity() {

    companion object {
        val CONTENT_STRING = "content-html-string"
        val TARGET_STRING = "target-string"
        var finishCallback: (() -> Unit)? = null
    }

    protected var screenWidth: Int = App.instance.screenWidth
    protected var screenHeight: Int = App.instance.getScreenHeight()
    protected var activityHeight: Int = App.instance.getScreenHeight() - App.instance.statusBarHeight

    override fun finish() {
        super.finish()
        finishCallback?.invoke()
        finishCallback = null
    }
}
