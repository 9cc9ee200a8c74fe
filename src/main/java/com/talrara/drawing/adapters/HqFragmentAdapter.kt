/*
 * Serves a fixed array of fragments as pager pages, and each page title comes from that fragment's
 * own title.
 */
package com.talrara.drawing.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.talrara.hqcommon.HqBaseFragmentV4

class HqFragmentAdapter(fragmentManager: FragmentManager, private val list: Array<HqBaseFragmentV4>) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The cast cannot fail, because every item comes from the HqBaseFragmentV4 array.
        return (getItem(position) as HqBaseFragmentV4).title
    }

}
