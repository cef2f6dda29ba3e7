package com.prirara.shop.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of the home screen, one per bottom tab, in the order of fragments.
 *
 * A FragmentPagerAdapter keeps every page's fragment once created (only its view may be dropped),
 * so the web pages keep their state while the user switches tabs.
 */
class PagerAdapterHome(
        fragmentManager: FragmentManager,
        private val fragments: List<Fragment>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
