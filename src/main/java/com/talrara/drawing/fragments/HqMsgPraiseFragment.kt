/*
 * Shows the current user's praise messages in a paged RecyclerView list. InitControls builds the
 * list, adapter and empty view, then starts the first load. LoadPraises asks HqDrawingCenter for
 * page FPage. Each non-null page is posted to the UI thread, where it replaces the rows when FPage
 * is 0 or is appended otherwise, and FPage then advances. The adapter binds one row per message
 * and passes taps on to the OnDrawingClicked and OnUserHeadIconClicked handlers, which the host
 * sets.
 */
package com.talrara.drawing.fragments

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.talrara.drawing.R
import com.talrara.drawing.classes.HqPraiseMsg
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.c.a.HqTimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.xutils.x

class HqMsgPraiseFragment : HqBaseFragmentV4() {


    init {
        this.setTitle("赞")
    }
    /**
     * Index of the next page to request. It is reset only by a reload and advanced only inside the
     * posted block, so a failed load (null praises) asks for the same page again next time.
     */
    private var FPage = 0
    private var FAdapter: HqPraiseAdapter? = null
    private var FEmptyView : HqLoadingEmptyView? = null
    private var FPraiseList:RecyclerView? = null

    override fun getViewResourceId(): Int
        = R.layout.fragment_praise_comments_followers

    override fun OnBackKeyPressed(): Boolean {
        return false
    }

    override fun InitControls(view: View) {
        this.FPraiseList = view.findViewById(R.id.praiselist) as RecyclerView
        this.FPraiseList!!.layoutManager = android.support.v7.widget.LinearLayoutManager(context)
        this.FPraiseList!!.addItemDecoration(android.support.v7.widget.DividerItemDecoration(view.context,android.support.v7.widget.DividerItemDecoration.VERTICAL))
        this.FAdapter = HqPraiseAdapter()
        FEmptyView = HqLoadingEmptyView(view.context)
        FEmptyView!!.setEmptyContent(getString(R.string.no_praise_yet))
        FAdapter!!.emptyView = FEmptyView
       this.FPraiseList!!.adapter = this.FAdapter
        // Reload is true here, so the first request is page 0 and its result replaces whatever
        // rows the adapter held.
        LoadPraises(null,true)
    }

    override fun OnPermissionGranted(permission: String) {
    }

    fun LoadPraises(callback: ((Boolean) -> Unit)? = null, reload: Boolean = false){
        if (reload)
            FPage = 0
        // The null check means nothing loads until InitControls has created the empty view.
        if (FEmptyView != null) {
            FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
            HqDrawingCenter.instance!!.LoadMyPraises(FPage){praises,msg ->
                if (praises != null){
                    view?.post {
                        // For example, a reload sets FPage to 0, so the first result clears the
                        // rows and sets FPage to 1. A later call without reload appends page 1 and
                        // sets FPage to 2.
                        if (FPage == 0)
                            this.FAdapter!!.data.clear()
                        this.FAdapter!!.AddDatas(praises)
                        FPage++
                    }
                }

                // Reports true only for a short page (fewer than pagesize items), meaning nothing
                // more to load. This is called straight from the loader callback, not posted.
                callback?.invoke(praises != null && praises.size < HqDrawingsMgr.pagesize)

                // This refresh is queued after the data block above on the same view's message
                // queue, so the rows are already changed when it runs.
                if (view != null)
                    view!!.post {
                        this.FAdapter!!.notifyDataSetChanged()
                    }
            }
        }
    }

    inner class HqPraiseAdapter : BaseQuickAdapter<HqPraiseMsg, BaseViewHolder>(R.layout.item_praise_comment_fans) {

        /**
         * Appends to the adapter's backing list without notifying. LoadPraises's posted
         * notifyDataSetChanged makes the new rows appear.
         */
        fun AddDatas(list:List<HqPraiseMsg>){
            this.mData.addAll(list)
        }

        override fun convert(viewholder: BaseViewHolder, msg: HqPraiseMsg) {
            viewholder.setText(R.id.username,msg.NickName)
            viewholder.setText(R.id.praisetime,HqTimeUtils.toHappenTimeString(msg.voteTime))
            viewholder.setText(R.id.actionname,R.string.praised_yourdrawing)

            val praisedrawing = viewholder.getView<ImageView>(R.id.praiseimage)
            x.image().bind(praisedrawing,msg.Thumb, HqImageOptions.praiseImageOptions)

            val userheadicon = viewholder.getView<ImageView>(R.id.userheadicon)
            x.image().bind(userheadicon,msg.HeadIcon, HqImageOptions.smallHeadIconOptions)

            praisedrawing.setOnClickListener {
                this@HqMsgPraiseFragment.OnDrawingClicked?.invoke(msg.DrawingId)
            }

            // The tap handler builds an HqUser from only the name, icon and id carried by the
            // message.
            userheadicon.setOnClickListener {
                val user = HqUser()
                user.NickName = msg.NickName
                user.HeadIcon = msg.HeadIcon
                user.Id = msg.UserId
                this@HqMsgPraiseFragment.OnUserHeadIconClicked?.invoke(user)
            }

            // A tap anywhere on the row opens the same drawing as a tap on its thumbnail.
            viewholder.itemView.setOnClickListener {
                this@HqMsgPraiseFragment.OnDrawingClicked?.invoke(msg.DrawingId)
            }
        }
    }
    /**
     * Set by the host. While these are null, taps on rows, thumbnails and head icons do nothing.
     */
    var OnDrawingClicked:((Int) -> Unit)? = null
    var OnUserHeadIconClicked:((HqUser) -> Unit)? = null
}
