/*
 * An activity with two tabbed pages, focused authors and followers, that share one pull-to-refresh
 * layout. FCurrFragment tracks the visible page, and the refresh and load-more listeners check it
 * to pick which fragment's loader to call. Each loader reports success through a callback that
 * closes the layout's spinner. Clicking a user on either page opens that user's space, and the
 * followers page's add-focus request runs through HqDrawingCenter.
 */
package com.talrara.drawing

import android.support.v4.view.ViewPager
import com.talrara.drawing.adapters.HqFragmentAdapter
import com.talrara.drawing.fragments.HqMyFocusedFragment
import com.talrara.drawing.fragments.HqMyFollowersFragment
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.hqcommon.HqBaseActivity
import com.talrara.hqcommon.HqBaseFragmentV4
import com.astuetz.PagerSlidingTabStrip
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HqMyFocusedActivity : HqBaseActivity() {
    private var FRefreshLayout : SmartRefreshLayout? = null
    private var FTabLayout : PagerSlidingTabStrip? = null
    /**
     * Holds the fragment on the visible page. It is used by identity comparison against ff and ff2
     * in both refresh listeners.
     */
    private var FCurrFragment : HqBaseFragmentV4? = null

    override fun SetContentView() {
        setContentView(R.layout.fragment_myfocused)
    }

    override fun SetupActivity() {
        super.SetupActivity()

        InitControls()
    }
    private fun InitControls() {
        SetupActionbar(R.id.toolbar)

        val vp = findViewById(R.id.viewpager) as ViewPager
        FTabLayout = findViewById(R.id.tablayout) as PagerSlidingTabStrip
        val ff = HqMyFocusedFragment()
        val ff2 = HqMyFollowersFragment()
        val fragments = arrayOf<HqBaseFragmentV4>(ff, ff2)
        vp.setAdapter(HqFragmentAdapter(getSupportFragmentManager(), fragments))

        // onPageSelected fires only when the page changes, so the first page is set here. Without
        // this, refreshing before any swipe would match neither branch.
        FCurrFragment = fragments.get(0)

        FTabLayout!!.setViewPager(vp)
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(index: Int) {
                FCurrFragment = fragments.get(index)
                // OnActivated is called each time a page becomes selected, but not for the initial
                // page.
                FCurrFragment?.OnActivated()
            }
        })

        FRefreshLayout = findViewById(R.id.refreshlayout) as SmartRefreshLayout
        FRefreshLayout!!.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                if (FCurrFragment == ff) {
                    // Load-more passes false and refresh passes true. finishLoadmore's third
                    // argument marks no more data, so a failed load (suc false) also stops further
                    // load-more attempts.
                    ff.LoadMyFocusedAuthors(false) { suc ->
                        FRefreshLayout!!.finishLoadmore(0, true, !suc)
                    }
                }
                else if (FCurrFragment == ff2) {
                    ff2.LoadMyFollowers(false) { suc ->
                        FRefreshLayout!!.finishLoadmore(0, true, !suc)
                    }
                }
            }
        })
        FRefreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                if (FCurrFragment == ff) {
                    // The refresh spinner is closed whether or not the reload succeeded.
                    ff.LoadMyFocusedAuthors(true) { suc ->
                        FRefreshLayout!!.finishRefresh()
                    }
                }
                else if (FCurrFragment == ff2) {
                    ff2.LoadMyFollowers(true) { suc ->
                        FRefreshLayout!!.finishRefresh()
                    }
                }
            }
        })

        ff.OnUserClicked = {
            HqActivityLauncher.ShowUserSpaceAcitivity(this@HqMyFocusedActivity, it)
        }
        ff2.OnUserClicked = {
            HqActivityLauncher.ShowUserSpaceAcitivity(this@HqMyFocusedActivity, it)
        }
        // The handler receives the button, the author id and a callback that reports whether the
        // request succeeded.
        ff2.OnAddFocus = { fb, authorId, callback ->
            // keep the button disabled until the request has finished
            fb.setEnabled(false)
            HqDrawingCenter.getInstance()!!.AddFocus(authorId) { suc, resp ->
                runOnUiThread {
                    // The button is re-enabled on the UI thread because the response may arrive on
                    // another thread. The callback on the next line is not moved to the UI thread.
                    fb.setEnabled(true)
                }
                // Comparing with true makes a null or false result count as failure.
                callback(suc == true)
            }
        }
    }
}
