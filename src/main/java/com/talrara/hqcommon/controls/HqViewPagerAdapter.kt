/*
 * Pager adapter over a fixed array of fragments. Each page's tab title comes from that fragment's
 * getTitle().
 */
package com.talrara.hqcommon.controls

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.talrara.hqcommon.HqBaseFragmentV4

class HqViewPagerAdapter(fragmentManager: FragmentManager, private val list: Array<HqBaseFragmentV4>) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return list.size
    }

    /**
     * It returns the array's own instance. FragmentPagerAdapter calls this only when it has no
     * fragment cached for the position.
     */
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return (getItem(position) as HqBaseFragmentV4).getTitle()
    }

}
