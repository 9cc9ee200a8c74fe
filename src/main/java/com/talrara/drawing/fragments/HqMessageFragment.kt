/*
 * Hosts three message lists (praise, comments and followers) as child fragments in a tabbed
 * ViewPager under one pull-to-refresh layout. InitControls creates the children and wires their
 * click callbacks to activity launches. It also routes each refresh or load-more gesture to
 * whichever child FCurrFragment names, and page selection keeps that field current. A login
 * broadcast reloads all three lists; its receiver is registered in InitControls and removed in
 * onDestroy.
 */
package com.talrara.drawing.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import com.talrara.drawing.R
import com.talrara.drawing.adapters.HqFragmentAdapter
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.hqcommon.HqBaseFragmentV4
import com.astuetz.PagerSlidingTabStrip
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HqMessageFragment : HqBaseFragmentV4() {

    private var FTabLayout: PagerSlidingTabStrip? = null
    /**
     * The page that refresh and load-more gestures act on; it is null until InitControls sets it
     * to the praise page.
     */
    private var FCurrFragment: HqBaseFragmentV4? = null
    private var FRefreshLayout: SmartRefreshLayout? = null
    private var FViewPager: ViewPager? = null

    private var FPraiseFragment: HqMsgPraiseFragment? = null
    private var FFansFollowerFragment: HqMsgFollowerFragment? = null
    private var FCommentFragment: HqMsgCommentFragment? = null

    override fun getViewResourceId() = R.layout.fragment_message

    override fun OnPermissionGranted(permission: String) {

    }

    override fun OnBackKeyPressed() = false

    override fun InitControls(view: View) {
        // The children are created here rather than by the pager, so this fragment holds the
        // references used for callbacks and gesture routing.
        FPraiseFragment = Fragment.instantiate(context, HqMsgPraiseFragment::class.java.name) as HqMsgPraiseFragment
        FFansFollowerFragment = Fragment.instantiate(context, HqMsgFollowerFragment::class.java.name) as HqMsgFollowerFragment
        FCommentFragment = Fragment.instantiate(context, HqMsgCommentFragment::class.java.name) as HqMsgCommentFragment

        FRefreshLayout = view.findViewById(R.id.refreshlayout) as SmartRefreshLayout

        // Each lambda captures the root view's context, so clicks open activities from this
        // fragment's host.
        FPraiseFragment!!.OnDrawingClicked = { HqActivityLauncher.ShowDrawingDetailInfo(view.context, it) }
        FPraiseFragment!!.OnUserHeadIconClicked = { HqActivityLauncher.ShowUserSpaceAcitivity(view.context, it) }

        FFansFollowerFragment!!.OnUserHeadIconClicked = { HqActivityLauncher.ShowUserSpaceAcitivity(view.context, it) }

        FCommentFragment!!.OnDrawingClicked = { HqActivityLauncher.ShowDrawingDetailInfo(view.context, it) }
        FCommentFragment!!.OnUserHeadIconClicked = { HqActivityLauncher.ShowUserSpaceAcitivity(view.context, it) }

        FViewPager = view.findViewById(R.id.viewpager) as ViewPager
        FTabLayout = view.findViewById(R.id.tablayout) as PagerSlidingTabStrip

        // Array order sets tab positions (0 praise, 1 comments, 2 followers), and the page
        // listener below indexes this same array by pos.
        val fragments = arrayOf<HqBaseFragmentV4>(FPraiseFragment!!, FCommentFragment!!, FFansFollowerFragment!!)
        FViewPager!!.adapter = HqFragmentAdapter(childFragmentManager, fragments)
        FTabLayout!!.setViewPager(FViewPager)
        FViewPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener()
        {
            override fun onPageSelected(pos: Int)
            {
                // For example, swiping to tab 2 makes the followers fragment current and calls its
                // OnActivated.
                FCurrFragment = fragments[pos]
                FCurrFragment?.OnActivated()

                super.onPageSelected(pos)
            }
        })

        FRefreshLayout!!.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // Matching is by equality against the three children, and completion passes delay
                // 0, success true and the page's no-more-data flag r to finishLoadmore.
                when (FCurrFragment) {
                    FPraiseFragment -> {
                        // Each load reports true for a short page, which is the last one.
                        FPraiseFragment!!.LoadPraises({ r -> FRefreshLayout!!.finishLoadmore(0, true, r) })
                    }
                    FCommentFragment -> {
                        FCommentFragment!!.LoadMyComments({ r -> FRefreshLayout!!.finishLoadmore(0, true, r) })
                    }
                    FFansFollowerFragment -> {
                        FFansFollowerFragment!!.LoadMyFollowers({ r -> FRefreshLayout!!.finishLoadmore(0, true, r) })
                    }
                }
            }
        })

        FRefreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                when (FCurrFragment) {
                    FPraiseFragment -> {
                        // Refresh passes true as a second argument, which load-more leaves out,
                        // and on completion only closes the refresh indicator.
                        FPraiseFragment!!.LoadPraises({ FRefreshLayout!!.finishRefresh()}, true)
                    }
                    FCommentFragment -> {
                        FCommentFragment!!.LoadMyComments({ FRefreshLayout!!.finishRefresh()}, true)
                    }
                    FFansFollowerFragment -> {
                        FFansFollowerFragment!!.LoadMyFollowers({ FRefreshLayout!!.finishRefresh()}, true)
                    }
                }
            }
        })

        // ViewPager does not report its initial page through onPageSelected, so the first page is
        // marked current here.
        FCurrFragment = FPraiseFragment

        // This registration must stay paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(FUserLoginReceiver, IntentFilter(HqConsts.BROADCAST_USER_LOGIN))
    }

    init{
        setTitle("消息")
    }

    /**
     * The receiver is built at construction, before InitControls registers it. It reloads every
     * tab, not just the current one, and each of the three loads calls finishRefresh when it
     * completes.
     */
    private val FUserLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            FPraiseFragment!!.LoadPraises({ FRefreshLayout!!.finishRefresh()}, true)
            FCommentFragment!!.LoadMyComments({ FRefreshLayout!!.finishRefresh()}, true)
            FFansFollowerFragment!!.LoadMyFollowers({ FRefreshLayout!!.finishRefresh()}, true)
        }
    }

    override fun onDestroy() {
        // This uses the same activity-scoped manager as the registration, so the same receiver
        // instance is removed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(FUserLoginReceiver)
        super.onDestroy()
    }
}
