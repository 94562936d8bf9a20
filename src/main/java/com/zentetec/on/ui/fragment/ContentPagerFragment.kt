/*
 * Pages through a list of news articles, one ContentListFragment per entry. onViewCreated reads
 * the start position and the serialized NewsList list from the arguments, then builds the pager.
 * Each page receives the whole list plus its own index, and the pager opens at the start position.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zentetec.on.R
import com.zentetec.on.customComponent.BaseViewPager
import com.zentetec.on.data.gson.NewsList

class ContentPagerFragment : Fragment() {
    private var currentPos: Int = 0
    private lateinit var dataList: ArrayList<NewsList>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_content_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments

        currentPos = arguments!!.getInt("position")
        // An unchecked cast that throws if "dataList" is missing.
        dataList = arguments.getSerializable("dataList") as ArrayList<NewsList>

        initViewPager()
    }

    private fun initViewPager() {
        // Uses the child fragment manager, so the pages are nested in and owned by this fragment.
        view!!.findViewById<BaseViewPager>(R.id.vPage).adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val fragment = ContentListFragment()
                val bundle = Bundle()
                bundle.putSerializable("dataList", dataList)
                bundle.putInt("position", position)
                fragment.arguments = bundle
                return fragment
            }

            override fun getCount(): Int {
                return if (dataList.isNotEmpty()) dataList.size else 0
            }
        }
        // Set after the adapter so the position maps to an existing page.
        view!!.findViewById<BaseViewPager>(R.id.vPage).currentItem = currentPos
    }
}
