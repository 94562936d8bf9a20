/*
 * Provides a drop-down panel that lists the sitemap tags of one overview. Tapping a row restarts
 * Layer2Activity with that tag's landing data. The panel inflates its own layout and starts off
 * screen above its place. show and hide slide it along y and fade its alpha, and isShow records
 * which of them was called last. initButton must run before any rows appear: it fills the
 * RecyclerView from SiteMapIns by overview index, and MenuListAdapter binds each tag to a title
 * row.
 */
package com.zentetec.on.customComponent

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import java.io.Serializable

class ToolbarMenuPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs), View.OnClickListener {

    /**
     * Set by initButton. The row tap handler uses the view's context, not this field.
     */
    var activity : Activity? = null
    var index: Int = 0
    /**
     * Starts true only until init sets it false. Afterwards it tracks the last show or hide call,
     * not whether an animation has finished.
     */
    var isShow =  true
    init {
        val li = LayoutInflater.from(context)
        li.inflate(R.layout.uipanel_toolbar_menu, this, true)
        isShow = false
        // Moves the panel from y 0 to -350dp in 10 ms so it starts hidden above its place; alpha
        // is not changed here.
        val animHide2 = ObjectAnimator.ofFloat(this, "y"
                , 0f
                , getPixels(-350).toFloat())
        animHide2.duration = 10
        animHide2.start()

    }

    /**
     * Slides y from 42dp to -350dp over 300 ms while alpha fades out in 200 ms, so the panel is
     * invisible before it stops moving. The start point is fixed, so a panel sitting at another y
     * jumps to 42dp first. Visibility stays VISIBLE.
     */
    fun hide() {
        isShow = false
        val animHide2 = ObjectAnimator.ofFloat(this, "y"
                , getPixels(42).toFloat()
                , getPixels(-350).toFloat())
        animHide2.duration = 300
        animHide2.start()

        val animHide = ObjectAnimator.ofFloat(this, "alpha"
                , 1f, 0f)
        animHide.duration = 200
        animHide.start()
    }

    /**
     * Multiplies by display density and truncates toward zero. At density 2.625, 42dp is 110.25
     * and becomes 110, and -350dp is -918.75 and becomes -918.
     */
    private fun getPixels(dp: Int): Int {
        val r = context.resources
        val pixel = dp * r.displayMetrics.density
        return pixel.toInt()
    }

    /**
     * Sets VISIBLE first, then slides y from -42dp to 42dp over 300 ms and fades alpha in over 400
     * ms. 42dp is the resting y that hide starts from.
     */
    fun show() {
        this.visibility = View.VISIBLE
        isShow = true
        val animShow2 = ObjectAnimator.ofFloat(this, "y"
                , getPixels(-42).toFloat()
                , getPixels(42).toFloat())
        animShow2.duration = 300
        animShow2.start()

        val animShow = ObjectAnimator.ofFloat(this, "alpha"
                , 0f, 1f)
        animShow.duration = 400
        animShow.start()
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * index must name an overview known to SiteMapIns; a null result throws at the !! before
     * anything is bound. Each call builds a new adapter, which replaces the old list.
     */
    fun initButton(layer2Activity: Activity, index: Int) {
        this.activity = layer2Activity
        this.index = index
        this.findViewById<RecyclerView>(R.id.rv_toolbar_menu).adapter  = MenuListAdapter(context,SiteMapIns.findOverViewByID(index)!!)
        this.findViewById<RecyclerView>(R.id.rv_toolbar_menu).layoutManager = LinearLayoutManager(context)
    }

    class MenuListAdapter(val context: Context, val overview: List<SiteMapConfig.Overview.Tag>) : RecyclerView.Adapter<MenuListAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Nullable lookup: a row without txtMenuTitle returns early, leaving no text and no
             * tap handler.
             */
            private val MenuTitle: CusTranslateTextView? = itemView.findViewById(R.id.txtMenuTitle)
            fun bind(tag: SiteMapConfig.Overview.Tag) {
                val menuTitle = MenuTitle?:return
                menuTitle.text = tag.title

                menuTitle.setOnClickListener {
                    if(context is Layer2Activity){
                        // Navigation happens only when the panel sits in a Layer2Activity and the
                        // tag found by menuID has a non-null landingParm and a non-empty
                        // landingId. Otherwise the tap does nothing.
                        if(SiteMapIns.findTagByID(tag.menuID)?.landingId != null && SiteMapIns.findTagByID(tag.menuID)?.landingParm != null && SiteMapIns.findTagByID(tag.menuID)?.landingId!!.isNotEmpty()){
                            val intent = Intent(context, Layer2Activity::class.java)
                            // The whole tag goes under the landing_data key; the cast throws if
                            // its class is not Serializable.
                            intent.putExtra(context.getString(R.string.landing_data), SiteMapIns.findTagByID(tag.menuID) as Serializable)
                            // CLEAR_TOP clears activities above an existing Layer2Activity in the
                            // task, and finish then closes the current one.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            context.startActivity(intent)
                            context.finish()
                        }
                    }
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            // With attachToRoot false, RecyclerView adds the row itself while the parent still
            // supplies its layout params.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_toolbar_menu, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(overview[position])
        }


        override fun getItemCount() = overview.size
    }
}
