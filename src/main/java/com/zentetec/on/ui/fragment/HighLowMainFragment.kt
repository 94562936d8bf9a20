/*
 * Shows six high/low tabs and the list for whichever tab is selected. The starting tab comes from
 * the "tab" argument. Each tab click, and the initial setup, follows the same steps: store the tab
 * in currentType, repaint the tab backgrounds, and replace the child HighLowSubFragment in
 * R.id.content with arguments for that tab. Clicks also log analytics action 405 and reload the
 * bottom banner. onResume re-reads the tab labels, logs the current tab again and reloads the
 * banner. landingData must be set before the first replaceContextView, because every child bundle
 * copies it.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.config.SiteMapConfig

/**
 * The host screen for the six high/low lists; the list itself lives in a child HighLowSubFragment
 * swapped in per tab.
 */
class HighLowMainFragment : BaseListFragment() {

    /**
     * The selected tab, read by onResume to choose the analytics label. onViewCreated overwrites
     * it from the "tab" argument, so each new view starts from that argument's tab.
     */
    private var currentType = HighLowType.HighDay

    /**
     * The six tabs. In the labels and type strings below, Day pairs with "10days"/"tenDay", Month
     * with "1month" and Week with "52weeks"/"52Wk". Values are passed through Bundles as
     * Serializable, which Kotlin enums support.
     */
    enum class HighLowType {
        HighDay, HighMonth, HighWeek,
        LowDay, LowMonth, LowWeek,
    }

    /**
     * Inflates the layout holding the six tab views and the R.id.content container for the child
     * list.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_high_low_main, container, false)
    }

    /**
     * Needs arguments containing the landing tag. The tab listeners are wired here so they are
     * rebuilt for each new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments!! throws when the fragment was created without arguments. The cast to a
        // non-null type also throws if the landing entry is missing or holds another type.
        val landingTag = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // Must happen before replaceContextView below, which copies landingData into the child's
        // bundle.
        landingData = landingTag

        // A missing "tab" entry casts to null and falls back to HighDay; a value of another type
        // throws ClassCastException.
        currentType = arguments!!.getSerializable("tab") as HighLowType? ?: HighLowType.HighDay
        // Only places the child list and colours the tabs; no analytics is logged here because
        // onResume, which runs after view creation, logs the current tab.
        replaceContextView(currentType)
        checkTahBarColor(currentType)

        // Every listener sets currentType first so a later onResume logs the same tab, then
        // repaints, swaps the list, logs and reloads the banner. For example, tapping
        // tab_low_month logs "1month_low" and gives the child type "monthLow".
        requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).setOnClickListener {
            currentType = HighLowType.HighDay
            checkTahBarColor(HighLowType.HighDay)
            replaceContextView(HighLowType.HighDay)
            // context!! throws if the fragment is detached; a click can only arrive while the view
            // is attached.
            AnalyticsHelper.logAction(context!!, 405, "10days_high")
            loadBottomBanner()
        }

        requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).setOnClickListener {
            currentType = HighLowType.HighMonth
            checkTahBarColor(HighLowType.HighMonth)
            replaceContextView(HighLowType.HighMonth)
            AnalyticsHelper.logAction(context!!, 405, "1month_high")
            loadBottomBanner()
        }

        requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).setOnClickListener {
            currentType = HighLowType.HighWeek
            checkTahBarColor(HighLowType.HighWeek)
            replaceContextView(HighLowType.HighWeek)
            AnalyticsHelper.logAction(context!!, 405, "52weeks_high")
            loadBottomBanner()
        }

        requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).setOnClickListener {
            currentType = HighLowType.LowDay
            checkTahBarColor(HighLowType.LowDay)
            replaceContextView(HighLowType.LowDay)
            AnalyticsHelper.logAction(context!!, 405, "10days_low")
            loadBottomBanner()
        }

        requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).setOnClickListener {
            currentType = HighLowType.LowMonth
            checkTahBarColor(HighLowType.LowMonth)
            replaceContextView(HighLowType.LowMonth)
            AnalyticsHelper.logAction(context!!, 405, "1month_low")
            loadBottomBanner()
        }

        requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).setOnClickListener {
            currentType = HighLowType.LowWeek
            checkTahBarColor(HighLowType.LowWeek)
            replaceContextView(HighLowType.LowWeek)
            AnalyticsHelper.logAction(context!!, 405, "52weeks_low")
            loadBottomBanner()
        }
    }

    /**
     * The banner controller is released together with the view; the safe call skips release when
     * no controller was created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        botmBannerController?.release()
    }

    /**
     * Runs on the first display and on every return to the foreground, so each of these logs the
     * current tab once.
     */
    override fun onResume() {
        super.onResume()
        // requireView() in updateLanguage throws if the view does not exist, which holds here
        // because onResume follows onViewCreated.
        updateLanguage()
        // These labels repeat the ones in the click listeners; a new tab needs matching entries in
        // both places and in the enum.
        when (currentType) {
            HighLowType.HighDay -> {
                AnalyticsHelper.logAction(context!!, 405, "10days_high")
            }
            HighLowType.HighMonth -> {
                AnalyticsHelper.logAction(context!!, 405, "1month_high")
            }
            HighLowType.HighWeek -> {
                AnalyticsHelper.logAction(context!!, 405, "52weeks_high")
            }
            HighLowType.LowDay -> {
                AnalyticsHelper.logAction(context!!, 405, "10days_low")
            }
            HighLowType.LowMonth -> {
                AnalyticsHelper.logAction(context!!, 405, "1month_low")
            }
            HighLowType.LowWeek -> {
                AnalyticsHelper.logAction(context!!, 405, "52weeks_low")
            }
        }

        // Reloaded on every resume as well as on every tab click.
        loadBottomBanner()
    }

    /**
     * Re-reads all six tab labels from string resources, using each tab view's own context to
     * resolve them.
     */
    private fun updateLanguage() {
        requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).text = requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).context.getString(R.string.tab_high_10_day)
        requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).text = requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).context.getString(R.string.tab_high_1_month)
        requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).text = requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).context.getString(R.string.tab_high_52_week)
        requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).text = requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).context.getString(R.string.tab_low_10_day)
        requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).text = requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).context.getString(R.string.tab_low_1_month)
        requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).text = requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).context.getString(R.string.tab_low_52_week)
    }

    /**
     * Gives exactly one tab the bg_selected_tab colour and the other five bg_m18, matching the tab
     * just passed to replaceContextView. Adding a tab means adding a branch and one line in every
     * existing branch.
     */
    private fun checkTahBarColor(currentState: HighLowType) {
        when (currentState) {
            HighLowType.HighDay -> {
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            HighLowType.HighMonth -> {
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            HighLowType.HighWeek -> {
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            HighLowType.LowDay -> {
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            HighLowType.LowMonth -> {
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            HighLowType.LowWeek -> {
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_high_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_day).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_month).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                requireView().findViewById<CusTranslateTextView>(R.id.tab_low_week).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
            }
        }
    }

    /**
     * Builds a new HighLowSubFragment whose bundle holds the landing tag plus three tab keys:
     * "isHigh", true for the three High values and false for the three Low ones; "type", a string
     * per tab; and "tabType", the enum itself. For example, HighWeek gives isHigh=true,
     * type="52WkHigh" and tabType=HighWeek.
     */
    private fun replaceContextView(type: HighLowType) {
        val fragment = HighLowSubFragment()
        val bundle = Bundle()
        // Reads landingData, so it depends on onViewCreated having assigned it first.
        bundle.putSerializable(getString(R.string.landingParm), landingData)
        // The when is exhaustive over the enum, so a new HighLowType value fails to compile until
        // it gets a branch here.
        when (type) {
            HighLowType.HighDay -> {
                bundle.putBoolean("isHigh", true)
                bundle.putString("type", "tenDayHigh")
                bundle.putSerializable("tabType", HighLowType.HighDay)
            }
            HighLowType.HighMonth -> {
                bundle.putBoolean("isHigh", true)
                bundle.putString("type", "monthHigh")
                bundle.putSerializable("tabType", HighLowType.HighMonth)
            }
            HighLowType.HighWeek -> {
                bundle.putBoolean("isHigh", true)
                bundle.putString("type", "52WkHigh")
                bundle.putSerializable("tabType", HighLowType.HighWeek)
            }
            HighLowType.LowDay -> {
                bundle.putBoolean("isHigh", false)
                bundle.putString("type", "tenDayLow")
                bundle.putSerializable("tabType", HighLowType.LowDay)
            }
            HighLowType.LowMonth -> {
                bundle.putBoolean("isHigh", false)
                bundle.putString("type", "monthLow")
                bundle.putSerializable("tabType", HighLowType.LowMonth)
            }
            HighLowType.LowWeek -> {
                bundle.putBoolean("isHigh", false)
                bundle.putString("type", "52WkLow")
                bundle.putSerializable("tabType", HighLowType.LowWeek)
            }
        }
        // Every call creates a fresh child, so the previous tab's list and its state are discarded
        // rather than reused, even when the same tab is tapped again.
        fragment.arguments = bundle
        // childFragmentManager: the sub list belongs to this fragment and its view. It throws if the
        // fragment is not attached.
        // commit() runs asynchronously. Because the transaction is not put on the back stack,
        // pressing back does not step through earlier tabs.
        childFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

}
