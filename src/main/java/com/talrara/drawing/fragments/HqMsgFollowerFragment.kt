/*
 * Lists the users who followed the signed-in user, page by page, reusing the same layout and item
 * row as the comment list. InitControls builds the list, its empty view and the adapter, then
 * loads page 0. LoadMyFollowers fetches page FPage from HqDrawingCenter, replaces or appends the
 * adapter data, and reports to an optional callback whether more pages remain. Each row shows the
 * follower's name, follow time, head icon and a fixed "followed you" text. Tapping a row hands an
 * HqUser built from the row to OnUserHeadIconClicked.
 */
package com.talrara.drawing.fragments

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.talrara.drawing.R
import com.talrara.drawing.classes.HqFollowerMsg
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.xutils.x

class HqMsgFollowerFragment : HqBaseFragmentV4() {
    private var FFansList: RecyclerView? = null

    init {
        title = "粉丝"
    }

    /**
     * Next page to fetch. It returns to 0 on refresh and grows by one per successful page.
     */
    var FPage = 0

    internal var FAdapter: HqFansAdapter? = null
    private var FEmptyView: HqLoadingEmptyView? = null

    override fun getViewResourceId(): Int
        = R.layout.fragment_praise_comments_followers

    override fun OnBackKeyPressed(): Boolean {
        return false
    }

    override fun OnPermissionGranted(permission: String) {

    }

    override fun InitControls(view: View) {
        FFansList = view.findViewById(R.id.praiselist) as RecyclerView

        FAdapter = HqFansAdapter()
        FEmptyView = HqLoadingEmptyView(view.context)
        FEmptyView!!.setEmptyContent(getString(R.string.no_followers_yet))
        FAdapter!!.setEmptyView(FEmptyView)
        FFansList!!.layoutManager = LinearLayoutManager(context)
        FFansList!!.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
        FFansList!!.adapter = FAdapter

        // Issued only after FEmptyView is created, since the loader is skipped while that view is
        // null.
        LoadMyFollowers(null, true)
    }

    /**
     * A null result from the center leaves the data and FPage untouched and passes false to the
     * callback. A non-null page shorter than HqDrawingsMgr.pagesize passes true.
     */
    fun LoadMyFollowers(callback: ((Boolean) -> Unit)? = null, bRefresh: Boolean = false) {
        if (bRefresh)
            FPage = 0

        FEmptyView?.let {
            it.loadingStatus = HqLoadingEmptyView.HqLoadingStatus.Empty

            HqDrawingCenter.instance!!.LoadMyFollowers(FPage, { msgs, err ->
                msgs?.let {
                    // The first page clears the old data so a pull-to-refresh shows only fresh
                    // followers.
                    if (FPage == 0)
                        FAdapter!!.data.clear()
                    FAdapter!!.AddDatas(msgs)
                    FPage++
                }
                // Here the repaint is queued before the callback runs. It is dropped if the
                // fragment's view no longer exists.
                view?.post { FAdapter!!.notifyDataSetChanged() }
                callback?.invoke(msgs != null && msgs.size < HqDrawingsMgr.pagesize)
            })
        }
    }

    inner class HqFansAdapter : BaseQuickAdapter<HqFollowerMsg, BaseViewHolder>(R.layout.item_praise_comment_fans) {
        fun AddDatas(list: List<HqFollowerMsg>) {
            mData.addAll(list)
        }

        override fun convert(viewholder: BaseViewHolder, msg: HqFollowerMsg) {
            viewholder.setText(R.id.username, msg.nickName)
            // The follow time goes into the shared layout's praisetime field through
            // HqTimeUtils.toHappenTimeString.
            viewholder.setText(R.id.praisetime, com.c.a.HqTimeUtils.toHappenTimeString(msg.followTime))
            viewholder.setText(R.id.actionname, R.string.focuse_you)

            val praiseImage: ImageView = viewholder.getView(R.id.praiseimage)
            // The shared row layout has a drawing thumbnail that follower rows do not use, so it
            // is hidden on every bind.
            praiseImage.visibility = View.GONE

            val headIcon = viewholder.getView<ImageView>(R.id.userheadicon)
            x.image().bind(headIcon, msg.headIcon, HqImageOptions.smallHeadIconOptions)

            //行点击
            viewholder.itemView.setOnClickListener {
                val user = HqUser()
                user.nickName = msg.nickName
                user.id = msg.userId
                user.headIcon = msg.headIcon
                OnUserHeadIconClicked?.invoke(user)
            }
        }
    }

    var OnUserHeadIconClicked: ((user: HqUser) -> Unit)? = null
}
