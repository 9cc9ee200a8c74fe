/*
 * Shows the signed-in user's received comments as a paged list inside the shared
 * praise/comments/followers layout. InitControls wires a RecyclerView to an inner adapter with a
 * loading/empty view, then requests the first page. LoadMyComments asks HqDrawingCenter for page
 * FPage and appends the results to the adapter's data. It also tells an optional callback whether
 * the last page has been reached. Taps on a row or thumbnail report the drawing id, and taps on a
 * head icon report a user, through the two public callback properties.
 */
package com.talrara.drawing.fragments

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.talrara.drawing.R
import com.talrara.drawing.classes.HqCommentMsg
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.xutils.x

class HqMsgCommentFragment : HqBaseFragmentV4() {
    private var FCommentList: RecyclerView? = null

    init {
        title = "评论"
    }

    /**
     * Index of the next page to request. It is reset to 0 on refresh and advanced only after a
     * page arrives, so a failed load retries the same page.
     */
    var FPage = 0

    internal var FAdapter: HqCommentAdapter? = null
    private var FEmptyView: HqLoadingEmptyView? = null

    override fun getViewResourceId(): Int
        = R.layout.fragment_praise_comments_followers

    override fun OnBackKeyPressed(): Boolean {
        return false
    }

    override fun OnPermissionGranted(permission: String) {

    }

    override fun InitControls(view: View) {
        FCommentList = view.findViewById(R.id.praiselist) as RecyclerView
        FAdapter = HqCommentAdapter()
        FEmptyView = HqLoadingEmptyView(view.context)
        FEmptyView!!.setEmptyContent(getString(R.string.no_comment_yet))
        FAdapter!!.setEmptyView(FEmptyView)
        FCommentList!!.layoutManager = LinearLayoutManager(context)
        FCommentList!!.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
        FCommentList!!.adapter = FAdapter
        // Runs after FEmptyView exists, because LoadMyComments does nothing while the empty view
        // is null.
        LoadMyComments(null, true)
    }

    /**
     * Appends one page per call. The callback receives true only when a non-null page came back
     * shorter than HqDrawingsMgr.pagesize. A null result passes false and leaves the list and page
     * unchanged.
     */
    fun LoadMyComments(callback: ((Boolean) -> Unit)? = null, bRefresh: Boolean = false) {
        if (bRefresh)
            FPage = 0

        FEmptyView?.let {
            it.loadingStatus = HqLoadingEmptyView.HqLoadingStatus.Empty

            HqDrawingCenter.instance!!.LoadMyComments(FPage, { msgs, err ->
                msgs?.let {
                    // A page-0 result replaces the list instead of appending, so a refresh does
                    // not duplicate rows.
                    if (FPage == 0)
                        FAdapter!!.data.clear()
                    FAdapter!!.AddDatas(msgs)
                    FPage++
                }
                // With a page size of 20, a page of 12 messages gives true (no more pages) and a
                // full page of 20 gives false.
                callback?.invoke(msgs != null && msgs.size < HqDrawingsMgr.pagesize)
                // Posted through the fragment's view so the adapter refresh runs on that view's
                // message queue. It is skipped when the view is already gone.
                view?.post { FAdapter!!.notifyDataSetChanged() }
            })
        }
    }

    inner class HqCommentAdapter : BaseQuickAdapter<HqCommentMsg, BaseViewHolder>(R.layout.item_praise_comment_fans) {
        fun AddDatas(list: List<HqCommentMsg>) {
            mData.addAll(list)
        }

        override fun convert(viewholder: BaseViewHolder, msg: HqCommentMsg) {
            viewholder.setText(R.id.username, msg.nickName)
            // Shows the comment's time, formatted by HqTimeUtils.toHappenTimeString, in the field
            // the shared item layout names praisetime.
            viewholder.setText(R.id.praisetime, com.c.a.HqTimeUtils.toHappenTimeString(msg.commentTime))
            viewholder.setText(R.id.actionname, msg.content)
            val praiseImage = viewholder.getView<ImageView>(R.id.praiseimage)
            x.image().bind(praiseImage, msg.thumb, HqImageOptions.praiseImageOptions)

            val headIcon = viewholder.getView<ImageView>(R.id.userheadicon)
            x.image().bind(headIcon, msg.headIcon, HqImageOptions.smallHeadIconOptions)

            // The thumbnail and the whole row both report the commented drawing's id.
            praiseImage.setOnClickListener { OnDrawingClicked?.invoke(msg.drawingId) }
            headIcon.setOnClickListener {
                // Builds a lightweight HqUser from the message's nickname, head icon and user id,
                // so the listener gets a user without another lookup.
                val user = HqUser()
                user.nickName = msg.nickName
                user.headIcon = msg.headIcon
                user.id = msg.userId
                OnUserHeadIconClicked?.invoke(user)
            }

            //行点击
            viewholder.itemView.setOnClickListener { OnDrawingClicked?.invoke(msg.drawingId) }
        }
    }

    /**
     * Both listeners are optional and are set by the host; a null listener turns the matching tap
     * into a no-op.
     */
    var OnDrawingClicked: ((drawingId: Int) -> Unit)? = null
    var OnUserHeadIconClicked: ((user: HqUser) -> Unit)? = null
}
