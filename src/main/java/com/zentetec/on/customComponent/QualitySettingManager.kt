/*
 * Shows a toggleable list of video quality choices for a player fragment and reports the one
 * picked. The constructor sorts the keys of videoMap, builds the adapter and wires the toggle
 * button. The button flips isOpened, and updateView turns that flag into the list's visibility
 * plus a full rebind. Each row shows a tick when its key matches the fragment's current quality,
 * and tapping a row closes the list before passing the raw key to the listener.
 */
package com.zentetec.on.customComponent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.ui.fragment.OntvPlayerFragment

class QualitySettingManager(
    private val playerFragment: OntvPlayerFragment,
    private val list: RecyclerView?,
    private val btn: View?,
    private val videoMap: Map<String, String>?,
    private val listener: OnItemClickListener?,
    private val isTouched: Runnable?
) {
    /**
     * Open state of the list; it starts false, so the list stays hidden until the button is
     * pressed.
     */
    private var isOpened = false
    private var qAdapter: QAdapter? = null

    init {
        setView()
    }

    private fun setView() {
        videoMap?.also { map ->
            // "auto" first, then numeric qualities from highest to lowest
            val keys: List<String> = ArrayList(map.keys).apply {
                // For keys {"480", "auto", "1080"} the order comes out as auto, 1080, 480; a key
                // that is neither "auto" nor an integer string makes toInt throw here.
                sortWith(kotlin.Comparator { o1, o2 ->
                    when {
                        "auto".equals(o1, ignoreCase = true) && "auto".equals(
                            o2,
                            ignoreCase = true
                        ) -> {
                            0
                        }

                        "auto".equals(o1, ignoreCase = true) && !"auto".equals(
                            o2,
                            ignoreCase = true
                        ) -> {
                            -1
                        }

                        !"auto".equals(o1, ignoreCase = true) && "auto".equals(
                            o2,
                            ignoreCase = true
                        ) -> {
                            1
                        }

                        else -> {
                            o2.toInt().compareTo(o1.toInt())
                        }
                    }
                })
            }
            // Without a list no adapter is made, so the rebind in updateView has nothing to
            // refresh.
            list?.also {
                qAdapter = QAdapter(keys)
                it.layoutManager = LinearLayoutManager(it.context)
                it.adapter = qAdapter
            }
        }

        // Runs even when videoMap is null, so the list is hidden from the start.
        updateView()

        btn?.setOnClickListener {
            isOpened = !isOpened
            updateView()
            // Tells the owner the control was touched, after the new open state is already shown.
            isTouched?.run()
        }

    }

    fun closeSetting() {
        isOpened = false
        updateView()
    }

    private fun updateView() {
        list?.visibility = if (isOpened) View.VISIBLE else View.GONE
        // Rebinds every row so the ticks follow the fragment's current crtQuality.
        qAdapter?.notifyDataSetChanged()
    }


    private inner class QAdapter(private val data: List<String>) :
        RecyclerView.Adapter<QAdapter.ViewHolder?>() {
        private val keyMap: MutableMap<String, String> = HashMap()

        init {
            keyMap["auto"] = "自動"
            keyMap["240"] = "240p"
            keyMap["360"] = "360p"
            keyMap["480"] = "480p"
            keyMap["720"] = "720p"
            keyMap["1080"] = "1080p"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_quality_setting, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val adapterPosition = holder.adapterPosition
            try {
                val crtQuality = playerFragment.crtQuality
                // The tick shows only on the row whose key equals crtQuality ignoring case; if
                // reading it throws, the tick is hidden instead.
                holder.tick.visibility =
                    if (crtQuality.equals(data[adapterPosition], ignoreCase = true))
                        View.VISIBLE
                    else
                        View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
                holder.tick.visibility = View.GONE
            }
            // Any casing of auto is folded to the map's lowercase key; a key missing from keyMap,
            // such as "144", falls back to the label "144p".
            val key = if ("auto".equals(data[adapterPosition], ignoreCase = true)) "auto" else data[adapterPosition]
            val s = if (keyMap.containsKey(key)) {
                keyMap[key]!!
            } else {
                data[adapterPosition] + "p"
            }
            holder.text.text = App.instance.translate(s)
            // A tap hides the list and hands the key exactly as stored in videoMap, such as "720",
            // to the listener; exceptions are printed and swallowed.
            holder.itemView.setOnClickListener {
                try {
                    notifyDataSetChanged()
                    closeSetting()
                    listener?.run {
                        this.onClicked(data[adapterPosition])
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun getItemCount(): Int = data.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tick: View = itemView.findViewById(R.id.tick)
            val text: TextView = itemView.findViewById(R.id.text)
        }

    }

    interface OnItemClickListener {
        fun onClicked(quality: String)
    }

    companion object {
        private const val TAG = "QualitySettingManager"
    }
}
