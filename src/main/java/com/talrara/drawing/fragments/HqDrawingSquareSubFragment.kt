/*
 * Shows one category's drawings in an auto-fitting grid, fetching them page by page from the
 * drawing center and caching them in the local database for offline use. InitControls builds the
 * list and adapter, then InitData picks either a network load or the cache. LoadFirstPage and
 * LoadLastest both go through LoadNextPage, which keeps the highest and lowest ids seen in
 * FLastMaxId and FLastMinId so it can ask for newer or older drawings. A local broadcast receiver
 * is registered in onCreate and removed in onDestroy, and it triggers reloads. The load paths use
 * category!!, so category must be set before they run.
 */
package com.talrara.drawing.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import com.talrara.drawing.R
import com.talrara.drawing.adapters.HqDrawingsAdapter
import com.talrara.drawing.classes.HqCategory
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.controls.HqAutoFitRecycleView
import com.talrara.drawing.controls.SpacesItemDecoration
import com.talrara.drawing.db.HqDrawingDbConst
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.melnoto.netutils.QhNetUtils

import org.xutils.common.util.DensityUtil

class HqDrawingSquareSubFragment: HqBaseFragmentV4() {
    var FAdapter: HqDrawingsAdapter?=null
    /**
     * onActivityResult matches on this code, so only returns from the detail screen opened by the
     * item click can trigger a reload.
     */
    private val REQUEST_DRAWING_DETAIL_CODE=2001
    var FEmptyView: HqLoadingEmptyView?=null
    /**
     * 0 means no page has loaded yet, and LoadNextPage reads that as a fresh load.
     */
    var FLastMaxId=0
    /**
     * Starts high so the first page's smallest id replaces it, provided ids stay below 10000000.
     */
    var FLastMinId=10000000
    var FHasMoreData=true
    /**
     * Reads and writes FHasMoreData, which only non-top loads in LoadNextPage update.
     */
    var hasMoreData:Boolean
        get() = FHasMoreData
        set(value) {FHasMoreData=value}
    private var FSquareList:HqAutoFitRecycleView?=null
    private var HasMoreData=true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads only when the detail screen returned OK with a true "modified" extra.
        if(resultCode==Activity.RESULT_OK && requestCode==REQUEST_DRAWING_DETAIL_CODE &&
                data!=null && data.getBooleanExtra("modified",false)){
            LoadFirstPage {  }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getViewResourceId(): Int {
        return R.layout.fragment_drawingsquare_sub
    }

    override fun OnBackKeyPressed(): Boolean {
        return false
    }

    override fun OnPermissionGranted(permission: String) {

    }
    init{
        title="作品广场"
    }
    override fun InitControls(view: View) {
        FSquareList=view.findViewById(R.id.squarelist) as HqAutoFitRecycleView
        FSquareList!!.setColumnWidth(DensityUtil.dip2px(180f))
        FSquareList!!.setHasFixedSize(true)
        FSquareList!!.addItemDecoration(SpacesItemDecoration(10))
        FEmptyView= HqLoadingEmptyView(view.context)
        FAdapter= HqDrawingsAdapter(view.context)
        FAdapter!!.setEmptyView(FEmptyView)
        FAdapter!!.setOnDrawingClick({
            HqActivityLauncher.ShowDrawingDetailInfo(activity!!,it.id,REQUEST_DRAWING_DETAIL_CODE)
        })
        FSquareList!!.setAdapter(FAdapter)
        // Without a category, InitData runs after 500 ms, and category must be set by then for the
        // load paths to work.
        if (category==null)
        {
            view.postDelayed( { InitData()},500)
        }else{
            InitData()
        }
    }
    /**
     * A new publication fetches only drawings newer than FLastMaxId; a user change reloads from
     * the first page, and only when the network is connected.
     */
    val MyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action==HqConsts.BROADCAST_NEWDRAWING_PUBLISHED)
                LoadLastest({})
            else if(intent.action==HqConsts.BROADCAST_USER_CHANGED)
            {
                if(QhNetUtils.IsNetworkConnected(context))
                    LoadFirstPage{}
            }
        }
    }
    var category:HqCategory?=null

    // Registered in onCreate, not in InitControls: the square's pager destroys and adds the same
    // instance again, which keeps its view, so InitControls runs only once.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(activity).registerReceiver(MyReceiver, IntentFilter(HqConsts.BROADCAST_NEWDRAWING_PUBLISHED).apply {
            addAction(HqConsts.BROADCAST_USER_CHANGED)
        })
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(MyReceiver)
        super.onDestroy()
    }

    /**
     * Online it fetches a fresh first page; offline it shows whatever the square cache holds.
     */
    fun InitData()
    {
        if(QhNetUtils.IsNetworkConnected(context))
        {
            LoadFirstPage{}
        }else{
            LoadCachedSquares()
        }
    }

    /**
     * Filters the square cache: category id 1 keeps drawings flagged isFine, and other categories
     * keep drawings whose category matches. It adds to the adapter without clearing it. Posts are
     * skipped if the view is gone.
     */
    fun LoadCachedSquares()
    {
        FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
        HqDrawingDbManager.getInstance()!!.LoadDrawings(HqDrawingDbConst.CACHE_CATEGORY_SQUARE){
            if(it!=null)
            {
                val list= ArrayList<HqDrawing>()
                for(drawing in it)
                {
                    if(if(category!!.id==1) drawing.isFine else drawing.category==category!!.id)
                       list.add( drawing)
                }
                view?.post { FAdapter!!.AddDrawings(list) }
            }
            view?.post {
                FAdapter!!.notifyDataSetChanged()
            }
        }
    }
    /**
     * Resetting both bounds makes LoadNextPage request from id 0, clear the adapter and replace
     * this category's cache.
     */
    fun LoadFirstPage(callback: (cnt:Int) -> Unit)
    {
        FLastMaxId=0
        FLastMinId=10000000
        LoadNextPage(false,true,callback)
    }

    /**
     * Asks for drawings above FLastMaxId and puts them at the top; FHasMoreData is left unchanged.
     */
    fun LoadLastest(callback: (cnt:Int) -> Unit)
    {
        LoadNextPage(true,false,callback)
    }
    /**
     * Picks the cursor from the flags. For example, after a page with ids 120 to 101, an older
     * page is requested from 101 and a top load from 120.
     */
    fun LoadNextPage(loadTop:Boolean,isFirstPage:Boolean,callback: (cnt:Int) -> Unit)
    {
        FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Loading)
        HqDrawingCenter.getInstance()!!.LoadNextDrawings(category!!.id,if(loadTop) FLastMaxId else(if(isFirstPage) 0 else FLastMinId),
                loadTop){
            list,err->
            if(list!=null){
                // A page shorter than 20 means no older drawings remain; a page of 13 sets it
                // false.
                if(!loadTop) FHasMoreData=list.size>=20
                // Marking category 1 drawings isFine lets LoadCachedSquares find them in the cache
                // later.
                if(category!!.id==1)
                    for(dw in list)
                        dw.isFine=true
                // LoadFirstPage resets FLastMaxId to 0, so this clears the adapter (and below the
                // category's cache) only on a fresh load and then refills it with the new page. A
                // top load that runs before any page has set FLastMaxId clears them too.
                val fresh=FLastMaxId==0
                if (fresh)
                    FAdapter!!.Clear()
                if(loadTop)
                    FAdapter!!.AddDrawings2Top(list)
                else
                    FAdapter!!.AddDrawings(list)
                // The min and max are scanned rather than read from the ends, so page order does
                // not matter. The bounds only ever widen.
                if(list.size>0){
                    var maxId=list[0].id
                    list.forEach {
                        if(it.id>maxId)
                            maxId=it.id
                    }
                    var minId=list[0].id
                    list.forEach {
                        if(it.id<minId)
                            minId=it.id
                    }
                    FLastMaxId=if(maxId>FLastMaxId) maxId else FLastMaxId
                    FLastMinId=if(minId<FLastMinId) minId else FLastMinId
                    val c=category!!.id
                    // A fresh load saves inside the clear callback, so it happens only after that
                    // category's cache has been cleared; later pages and top loads add to it. An
                    // empty page never reaches here and leaves the old cache in place.
                    if (fresh)
                        HqDrawingDbManager.getInstance()!!.ClearDrawings(HqDrawingDbConst.CACHE_CATEGORY_SQUARE,c){
                            HqDrawingDbManager.getInstance()!!.SaveDrawings(HqDrawingDbConst.CACHE_CATEGORY_SQUARE,list)
                        }
                    else
                        HqDrawingDbManager.getInstance()!!.SaveDrawings(HqDrawingDbConst.CACHE_CATEGORY_SQUARE,list)
                }
            }//end  if(list!=null)
            // Runs even when the list is null, so the loading state always ends; the callback then
            // gets 0.
            view?.post {
                FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
                FAdapter!!.notifyDataSetChanged()
                callback(list?.size?:0)
            }
        }
    }
}
