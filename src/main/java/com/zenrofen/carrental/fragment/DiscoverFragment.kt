/*
 * Shows two tabs in a view pager linked to a tab layout, and each tab holds a
 * DiscoverListFragment. titles gives both the tab labels and the page count, while getItem maps
 * each page position to the category string that is passed to the list fragment.
 */
package com.zenrofen.carrental.fragment

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_discover.*

class DiscoverFragment : BaseFragment() {
    val titles = arrayOf("游记","活动")
    // Uses the child fragment manager because the pages are nested inside this fragment.
    private val adapterDiscover:DiscoverViewPagerAdapter by lazy { DiscoverViewPagerAdapter(childFragmentManager) }

    override fun initView(): View = View.inflate(context, R.layout.fragment_discover,null)

    override fun initListener() {
        super.initListener()
        vp_discover.adapter = adapterDiscover
        tl_discover.setupWithViewPager(vp_discover)
    }

    // With this behavior only the visible page reaches the resumed state, and the other pages stay
    // started.
    inner class DiscoverViewPagerAdapter(fm:FragmentManager) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Position 0 gives "article" and 1 gives "activity". A third title with no matching
            // branch here would get a list built from "".
            return DiscoverListFragment(when(position){
                0->"article"
                1->"activity"
                else->""
            })
        }

        override fun getCount(): Int = titles.size

        override fun getPageTitle(position: Int): CharSequence? = titles[position]
    }
}
