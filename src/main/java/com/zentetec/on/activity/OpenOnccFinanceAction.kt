/*
 * Stateless action that delegates to the App instance's openOnccFinace call.
 */
package com.zentetec.on.activity

import com.zentetec.on.core.App

object OpenOnccFinanceAction:()->Unit {
    override fun invoke() {
        App.getInstance().openOnccFinace()
    }
}
