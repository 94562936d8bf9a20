package com.zentetec.on.adController.transpage

import android.app.Activity
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.adControllerWithKotlin.transpage.TranspageInventory

/**
 * The transpage ad inventory as the older callers name it: TranspageInventory's preloaded
 * interstitials, picked by index (0 AdMob, 1 Vpon); the backfill runs when none is shown.
 */
class TPInventory private constructor(private var inventory: TranspageInventory) {

    interface BackFillInterface {
        fun run()
    }

    private var backFill: BackFillInterface? = null

    fun setBackFillInterface(backFillInterface: BackFillInterface) {
        backFill = backFillInterface
    }

    fun showAd(index: Int) {
        val engine = if (index == 0) OpxAdController.AdEngine.ADMOB else OpxAdController.AdEngine.VPON
        inventory.showAd(engine) { isShowAd -> if (!isShowAd) backFill?.run() }
    }

    companion object {
        @Volatile
        private var INSTANCE: TPInventory? = null

        @JvmStatic
        fun getInstance(activity: Activity): TPInventory =
            (INSTANCE ?: synchronized(this) {
                INSTANCE ?: TPInventory(TranspageInventory.getInstance(activity)).also { INSTANCE = it }
            }).apply { inventory = TranspageInventory.getInstance(activity) }
    }
}
