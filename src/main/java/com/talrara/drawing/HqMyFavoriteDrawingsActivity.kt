/*
 * Shows the user's favorite drawings in a paged list with pull-to-refresh. LoadMyFavorites asks
 * HqDrawingCenter for page FPage. When a page arrives it clears the adapter if that page is 0,
 * appends the items and moves FPage on; then, on the UI thread, it stops the refresh and load-more
 * animations and redraws the list. Refresh and the first load pass reset=true to start again from
 * page 0, while load-more keeps the current page. Tapping a drawing opens its detail screen, and a
 * result flagged "modified" reloads the list from the first page.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.talrara.drawing.adapters.HqFindDrawingAdapter
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.hqcommon.HqBackableActivity
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class HqMyFavoriteDrawingsActivity : HqBackableActivity() {
    internal lateinit var FRefreshLayout:SmartRefreshLayout
    internal lateinit var FAdapter:HqFindDrawingAdapter
    internal lateinit var FEmptyView:HqLoadingEmptyView
    /**
     * Next page to request; starts at 0 and goes up by one after each successful load.
     */
    internal var FPage:Int=0

    private val REQUEST_DRAWING_DETAIL_CODE=2001
    /**
     * reset is true for the first load and for pull-to-refresh, false for load-more.
     */
    private fun LoadMyFavorites(reset:Boolean){
        if(reset)
            FPage=0
        FEmptyView.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Loading)
        HqDrawingCenter.getInstance()!!.LoadUserFavoriteDrawings(FPage){
            data, errmsg->
            // A full page of 20 means more may follow
            val hasMore=(data!=null)&&(data.size>=20)
            // On failure FPage does not change, so the next load-more asks for the same page
            // again.
            if(data!=null){
                if(FPage==0)
                    FAdapter.Clear()
                FAdapter.AddDrawings(data)
                FPage++
            }
            runOnUiThread {
                // The status moves from Loading to Empty after every response, whether or not data
                // arrived.
                FEmptyView.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
                // The third argument, true when hasMore is false, tells SmartRefreshLayout there
                // is no more data to load.
                FRefreshLayout.finishLoadmore(0,true,!hasMore)
                FRefreshLayout.finishRefresh()
                FAdapter.notifyDataSetChanged()
            }
        }
    }
    override fun SetContentView() {
        setContentView(R.layout.activity_my_favorite_drawings)
    }
    override fun SetupActivity() {
        super.SetupActivity()
        this.SetupActionbar(R.id.toolbar)
        val recyclerView = findViewById<RecyclerView>(R.id.myfavdrawings)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        FRefreshLayout=findViewById(R.id.refreshlayout)
        FEmptyView= HqLoadingEmptyView(this)
        FEmptyView.setEmptyContent(getString(R.string.nofavorites))
        FAdapter= HqFindDrawingAdapter(this,true)
        // The adapter shows FEmptyView as its empty view.
        FAdapter.setEmptyView(FEmptyView)
        FAdapter.OnDrawingClick = {
            HqActivityLauncher.ShowDrawingDetailInfo(this,it.ID,REQUEST_DRAWING_DETAIL_CODE)
        }
        recyclerView.setAdapter(FAdapter)
        FRefreshLayout.setOnRefreshLoadmoreListener(object:com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                LoadMyFavorites(false)
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                LoadMyFavorites(true)
            }
        })
        LoadMyFavorites(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from the detail screen with "modified" set to true reloads the list; a
        // missing extra counts as false.
        if(resultCode==Activity.RESULT_OK&&requestCode==REQUEST_DRAWING_DETAIL_CODE) {
            if(data!=null){
                if(data.getBooleanExtra("modified",false)){
                    LoadMyFavorites(true)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
