/*
 * Shows a paged list of drawings with pull-to-refresh for newer items and load-more for older
 * ones, using the highest and lowest drawing ids seen so far as paging cursors. InitControls wires
 * the list, adapter and listeners, then loads from the server when a user is logged in and the
 * network is up, and otherwise from the local cache. Server callbacks update the adapter, move the
 * cursors and replace the cached page, then post status and refresh-layout updates through
 * FHandler. An empty older page falls back to recommended drawings, and a login broadcast triggers
 * a first load if the list is still empty.
 */
package com.talrara.drawing.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.talrara.drawing.R
import com.talrara.drawing.adapters.HqFindDrawingAdapter
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.db.HqDrawingDbConst
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.melnoto.netutils.QhNetUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HqFindFragment : HqBaseFragmentV4() {
    private var FFindList: RecyclerView? = null
    /**
     * Passed when opening the detail screen and matched in onActivityResult.
     */
    private val REQUEST_DRAWING_DETAIL_CODE = 2001

    internal var FAdapter: HqFindDrawingAdapter? = null
    internal var FRefreshLayout: SmartRefreshLayout? = null
    internal var FEmptyView: HqLoadingEmptyView? = null
    internal var FLastMaxId = 0
    /**
     * Starts above any id the first page is likely to hold, so that page's smallest id replaces
     * it.
     */
    internal var FLastMinId = 10000000
    /**
     * Bound to the looper of the thread that constructs the fragment; load callbacks post their UI
     * updates through it.
     */
    internal val FHandler = Handler()

    init {
        setTitle("发现")
    }

    override fun getViewResourceId(): Int {
        return R.layout.fragment_find
    }

    override fun InitControls(view: View) {
        FRefreshLayout = view.findViewById(R.id.refreshlayout) as SmartRefreshLayout

        FRefreshLayout!!.setOnLoadmoreListener(object : OnLoadmoreListener{
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Load-more reads older drawings starting below FLastMinId.
                LoadMyFinds(false, false)
            }
        })

        FRefreshLayout!!.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Pull-to-refresh reads drawings newer than FLastMaxId.
                LoadMyFinds(true, false)
            }
        })

        FFindList = view.findViewById(R.id.myfinds) as RecyclerView
        FFindList!!.layoutManager = LinearLayoutManager(view.context)

        FFindList!!.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
        FAdapter = HqFindDrawingAdapter(view.context, true)

        FEmptyView = HqLoadingEmptyView(view.context)
        // The empty text asks for a login when no user is set; the login receiver swaps it later.
        FEmptyView!!.setEmptyContent(getString(if (HqDrawingCenter.currUser == null) R.string.login_getmore else R.string.listisempty))
        FAdapter!!.setEmptyView(FEmptyView)

        FFindList!!.adapter = FAdapter

        FAdapter!!.OnDrawingClick = { HqActivityLauncher.ShowDrawingDetailInfo(activity, it.getID(), REQUEST_DRAWING_DETAIL_CODE) }
        FAdapter!!.OnHeadIconClick = { HqActivityLauncher.ShowUserSpaceAcitivity(activity, it) }

        // Unregistered in onDestroy, so it lives as long as the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(FUserLoginReceiver, IntentFilter(HqConsts.BROADCAST_USER_LOGIN))

        // Server loads need both network and a logged-in user; any other case shows the cache.
        // FLastMaxId is reset so the first result clears the adapter.
        when (QhNetUtils.IsNetworkConnected(context)) {
            true -> {
                when (HqDrawingCenter.currUser == null) {
                    true -> LoadCachedFinds()
                    false -> {
                        FLastMaxId = 0
                        LoadMyFinds(false, true)
                    }
                }
            }

            false -> LoadCachedFinds()
        }
    }

    /**
     * Replaces the whole list with recommended drawings and stores them as the cached page when
     * non-empty.
     */
    fun LoadRecommendFinds(){
        HqDrawingCenter.getInstance()!!.LoadRecommendDrawings { drawings, _ ->
            if(drawings != null){
                FAdapter!!.Clear()
                FAdapter!!.AddDrawings(drawings)
                if (drawings.isNotEmpty()){
                    // The cache is cleared before saving, so it holds only this latest set.
                    HqDrawingDbManager.getInstance()!!.ClearDrawings(HqDrawingDbConst.CACHE_CATEGORY_FIND, null, {
                        HqDrawingDbManager.getInstance()!!.SaveDrawings(HqDrawingDbConst.CACHE_CATEGORY_FIND, drawings)
                    })
                }
            }

            FHandler.post {
                FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
                FRefreshLayout!!.finishRefresh()
                FRefreshLayout!!.finishLoadmore(0, true, false)
                FAdapter!!.notifyDataSetChanged()
            }
        }
    }

    internal fun LoadMyFinds(loadTop:Boolean, fromStart: Boolean) {
        FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Loading)
        // Refresh asks for items newer than the max id, load-more for items older than the min id; 0 starts over
        HqDrawingCenter.getInstance()!!.LoadFinds(if(loadTop) FLastMaxId else if(fromStart) 0 else FLastMinId,
                loadTop) { drawings, _ ->
            if(drawings != null){
                // A zero max id marks a fresh start, so the new page replaces the list instead of
                // adding to it.
                if(FLastMaxId == 0)
                    FAdapter!!.Clear()

                if(loadTop)
                    FAdapter!!.AddDrawings2Top(drawings)
                else {
                    FAdapter!!.AddDrawings(drawings)
                    if(drawings!!.isEmpty())
                    {
                        // An empty older page, including an empty first load, swaps the list for
                        // recommendations.
                        LoadRecommendFinds()
                    }
                }

                if(drawings.isNotEmpty()) {
                    // Running max across pages. For example, after ids 40 to 59 the cursor is 59,
                    // and a refresh asks LoadFinds(59, true).
                    FLastMaxId = if(drawings!!.maxBy{it.getID()}!!.getID() > FLastMaxId) drawings!!.maxBy{it.getID()}!!.getID() else FLastMaxId
                    // Running min: with ids 40 to 59 the first page drops the cursor from 10000000
                    // to 40, so load-more asks LoadFinds(40, false).
                    FLastMinId = if(drawings!!.minBy{it.getID()}!!.getID() < FLastMinId) drawings!!.minBy{it.getID()}!!.getID() else FLastMinId

                    // Each non-empty page replaces the cached set, so the cache holds only the
                    // most recently received page.
                    HqDrawingDbManager.getInstance()!!.ClearDrawings(HqDrawingDbConst.CACHE_CATEGORY_FIND, null, {
                        HqDrawingDbManager.getInstance()!!.SaveDrawings(HqDrawingDbConst.CACHE_CATEGORY_FIND, drawings)
                    })
                }
            }

            FHandler.post {
                FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
                FRefreshLayout!!.finishRefresh()
                // The third argument is true only when an older page had fewer than 20 drawings.
                FRefreshLayout!!.finishLoadmore(0, true, (!loadTop && drawings != null && drawings!!.size < 20))
                FAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun OnBackKeyPressed(): Boolean {
        return false
    }

    private fun LoadCachedFinds() {
        HqDrawingDbManager.getInstance()!!.LoadDrawings(HqDrawingDbConst.CACHE_CATEGORY_FIND) { drawings ->
            if(drawings != null)
                FHandler.post {
                    // Cached drawings are appended without clearing, and the cursors are left
                    // unchanged.
                    FAdapter!!.AddDrawings(drawings)
                }
        }

        FHandler.post {
            FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
            FRefreshLayout!!.finishRefresh()
            // Passes true for the flag that server loads set only after a short older page.
            FRefreshLayout!!.finishLoadmore(0, true, true)
            FAdapter!!.notifyDataSetChanged()
        }
    }

    private val FUserLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Runs on the view's thread and is skipped once the view is gone.
            view?.post {
                FEmptyView?.setEmptyContent(getString(R.string.listisempty))
                // Reloads only when nothing is shown, so a filled list is kept after login.
                if(FAdapter!!.data.isEmpty()) {
                    FLastMaxId = 0
                    LoadMyFinds(false, true)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_DRAWING_DETAIL_CODE -> {
                    // The detail screen reports changes through the "modified" extra, which
                    // triggers a refresh for newer drawings.
                    if(null != data && data.getBooleanExtra("modified", false))
                        LoadMyFinds(true, false)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun OnPermissionGranted(permission: String) {
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(FUserLoginReceiver)
        super.onDestroy()
    }
}
