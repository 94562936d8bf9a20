/*
 * Gives any holder of a TopMenu default methods that configure the toolbar's child views by id:
 * they set images, show or hide buttons, attach tap actions and set the title. The implementer
 * supplies only the toolbar. Every method looks the views up on each call, so the toolbar must
 * already hold those ids. The title passed in is stored in the toolbar's originTitle so
 * updateTopNavBarLanguage can restore it. Several images depend on
 * App.instance.settingHolder.isZh, so that method is meant to run after the language setting
 * changes.
 */
package com.zentetec.on.customComponent

import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.core.App
import on.racing.com.horseboss.extensions.ctx
import on.racing.com.horseboss.extensions.textColor
import org.jetbrains.anko.backgroundColor
import android.widget.FrameLayout
import android.widget.ImageView

interface ToolbarManager {

    /**
     * Every id looked up below must exist inside this view's inflated layout.
     */
    val toolbar: TopMenu

    /**
     * Shows btn_back with the back image and runs action on each tap. A view keeps one click
     * listener, so this replaces any set earlier, including one from initSitemapBtn, which reuses
     * the same view.
     */
    fun initBackBtn(action: () -> Unit) {
        toolbar.findViewById<ImageView>(R.id.btn_back).apply {
            setImageResource(R.drawable.btn_back)
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
    }

    /**
     * Only makes btnMenuStatus visible; its image comes from updateMenuStatus.
     */
    fun initMenuStatus() {
        toolbar.findViewById<ImageView>(R.id.btnMenuStatus).let {
            it.visibility = View.VISIBLE
        }

    }

    /**
     * isShow true gives the up arrow and false the down arrow. Visibility is left as it is, so
     * initMenuStatus must have shown the view for the change to appear.
     */
    fun updateMenuStatus(isShow :Boolean) {
        if(isShow){
            toolbar.findViewById<ImageView>(R.id.btnMenuStatus).let {
                it.setImageResource(R.drawable.btn_pulldown_up) }
        }else{
            toolbar.findViewById<ImageView>(R.id.btnMenuStatus).let {
                it.setImageResource(R.drawable.btn_pulldown_down)
            }
        }
    }

    /**
     * Uses the tc image when isZh is true and the sc image otherwise. It also hides btn_setting,
     * so the member and setting buttons are not shown together; initSettingBtn does the reverse.
     */
    fun initMemberBtn(action: () -> Unit) {
        toolbar.findViewById<ImageView>(R.id.btn_member).apply {
            if(App.instance.settingHolder.isZh)
                setImageResource(R.drawable.btn_nav_member_tc)
            else
                setImageResource(R.drawable.btn_nav_member_sc)
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
        toolbar.findViewById<ImageView>(R.id.btn_setting).let {
            it.visibility = View.GONE
            
        }
    }

    /**
     * Sets the title from app_name but leaves originTitle untouched, so a later
     * updateTopNavBarLanguage writes back whatever originTitle held before.
     */
    fun initToolbar() {
        toolbar.findViewById<CusTranslateTextView>(R.id.txt_title)
                .text = toolbar.ctx.getString(R.string.app_name)
    }

    /**
     * Stores str before showing it, so updateTopNavBarLanguage can put it back.
     */
    fun initToolbar(str: String) {
        toolbar.originTitle = str
        toolbar.findViewById<CusTranslateTextView>(R.id.txt_title).apply {
            text = str
        }
    }

    /**
     * With isMain true it also paints the root container top_navi_bar_main and makes the title
     * white. With false nothing is reset, so colours from an earlier main call stay.
     */
    fun initToolbar(str: String, isMain: Boolean) {
        toolbar.originTitle = str
        toolbar.findViewById<CusTranslateTextView>(R.id.txt_title).apply {
            text = str
            if (isMain){
                toolbar.findViewById<ConstraintLayout>(R.id.rootContainer).let{ constraintLayout ->
                    constraintLayout.backgroundColor = ContextCompat.getColor(constraintLayout.context,R.color.top_navi_bar_main)
                }
                textColor = Color.WHITE
            }
        }

    }

    /**
     * Turns btn_back into a sitemap button: swaps its image, shows it and binds action.
     */
    fun initSitemapBtn(action: () -> Unit) {
        toolbar.findViewById<ImageView>(R.id.btn_back).apply {
            setImageResource(R.drawable.btn_sitemap)
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
    }

    /**
     * With isMain false the image is left as it was, and only visibility and the tap action
     * change.
     */
    fun initSitemapBtn(isMain :Boolean,action: () -> Unit) {
        toolbar.findViewById<ImageView>(R.id.btn_back).apply {
            if(isMain) setImageResource(R.drawable.btn_sitemap_white)
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
    }


    /**
     * Picks the image by language and binds action. This replaces the listener TopMenu set to call
     * FinButtonTapped.
     */
    fun initOnccFinBtn(action: () -> Unit) {
        toolbar.findViewById<ImageView>(R.id.btn_onccfin).apply {
            if (App.instance.settingHolder.isZh)
                setImageResource(R.drawable.btn_oncc_fnc_tc)
            else setImageResource(R.drawable.btn_oncc_fnc_sc)
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
    }

    /**
     * Same pattern for btn_quote. It replaces TopMenu's listener that calls SearchButtonTapped.
     */
    @Deprecated("20200923: removed all searchStockBtn")
    fun initSearchStockBtn(action: () -> Unit) {
        toolbar.findViewById<ImageView>(R.id.btn_quote).apply {
            if (App.instance.settingHolder.isZh)
                setImageResource(R.drawable.btn_quote_tc)
            else setImageResource(R.drawable.btn_quote_sc)
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
    }

    /**
     * Mirror of initMemberBtn: shows btn_setting and hides btn_member. Its listener replaces
     * TopMenu's SettingButtonTapped listener.
     */
    fun initSettingBtn(action: () -> Unit) {
        toolbar.findViewById<ImageView>(R.id.btn_setting).apply {
            setImageResource(R.drawable.btn_setting)
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
        toolbar.findViewById<ImageView>(R.id.btn_member).let {
            it.visibility = View.GONE
        }
    }

    /**
     * The tap area is the frame around the title, not the text view itself.
     */
    fun setTitleOnClick(onClick: () -> Unit) {
        toolbar.findViewById<FrameLayout>(R.id.frame_toolbar_title).setOnClickListener {

            onClick()
        }

    }

    /**
     * Restores the stored title and reassigns images by view id: btn_quote gets the quote images
     * and btn_onccfin gets the fin images, chosen by isZh. Visibility is not touched, so hidden
     * buttons stay hidden.
     */
    fun updateTopNavBarLanguage() {
        toolbar.findViewById<CusTranslateTextView>(R.id.txt_title)
                .text = toolbar.originTitle

        val searchStockBtn = toolbar.findViewById<ImageView>(R.id.btn_onccfin)
        val onccFinBtn = toolbar.findViewById<ImageView>(R.id.btn_quote)
        val settingBtn = toolbar.findViewById<ImageView>(R.id.btn_setting)
        val memberBtn = toolbar.findViewById<ImageView>(R.id.btn_member)

        // The setting image has no language variant, so it is set outside the branch.
        settingBtn.setImageResource(R.drawable.btn_setting)

        if (App.instance.settingHolder.isZh) {
            onccFinBtn.setImageResource(R.drawable.btn_quote_tc)
            searchStockBtn.setImageResource(R.drawable.btn_oncc_fnc_tc)
            memberBtn.setImageResource(R.drawable.btn_nav_member_tc)
        } else {
            onccFinBtn.setImageResource(R.drawable.btn_quote_sc)
            searchStockBtn.setImageResource(R.drawable.btn_oncc_fnc_sc)
            memberBtn.setImageResource(R.drawable.btn_nav_member_sc)
        }

    }


}
