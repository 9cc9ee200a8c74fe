/*
 * Shows a paged list of the users the current user follows. InitControls builds the RecyclerView,
 * its adapter and empty view, then starts the first load. LoadMyFocusedAuthors asks
 * HqDrawingCenter for the page at FPage, adds the rows to the adapter, advances FPage and posts a
 * UI refresh. Tapping a row turns the follower message into an HqUser and passes it to
 * OnUserClicked. InitControls must run before any load, since loading dereferences FEmptyView and
 * FAdapter with !!.
 */
package com.talrara.drawing.fragments

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrara.drawing.R
import com.talrara.drawing.classes.HqFollowerMsg
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.xutils.x

class HqMyFocusedFragment: HqBaseFragmentV4() {
    init {
        setTitle("关注")
    }

    override fun getViewResourceId(): Int {
        return R.layout.fragment_praise_comments_followers
    }

    private var FEmptyView: HqLoadingEmptyView? = null
    override fun InitControls(view: View) {
        FEmptyView= HqLoadingEmptyView(view.context)
        FEmptyView!!.setEmptyContent(getString(R.string.nofocused))
        FMyFocusedList = view.findViewById(R.id.praiselist) as RecyclerView
        FMyFocusedList!!.layoutManager = LinearLayoutManager(view.context)
        FMyFocusedList!!.itemAnimator = DefaultItemAnimator()
        FMyFocusedList!!.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
        FAdapter = FyMyFocusedAdapter()
        FAdapter!!.setEmptyView(FEmptyView)
        FMyFocusedList!!.adapter = FAdapter
        // isRefresh true resets FPage to 0, so the first result replaces rather than appends.
        LoadMyFocusedAuthors(true)
    }

    private var FMyFocusedList: RecyclerView? = null
    private var FAdapter : FyMyFocusedAdapter? = null

    private inner class FyMyFocusedAdapter: BaseQuickAdapter<HqFollowerMsg, BaseViewHolder>(R.layout.item_praise_comment_fans)
    {
        protected override fun convert(viewholder: BaseViewHolder, user: HqFollowerMsg) {
            viewholder.setText(R.id.username, user.nickName)
            x.image().bind(viewholder.getView<ImageView>(R.id.userheadicon), user.headIcon, HqImageOptions.smallHeadIconOptions)
            viewholder.getView<View>(R.id.praiseimage).visibility = View.GONE
            // Setting the text on every bind, blank included, keeps a recycled row from showing
            // the previous user's mutual-follow label.
            viewholder.getView<TextView>(R.id.praisetime).text = if(user.isFollow) getText(R.string.follow_eachother) else ""
            viewholder.getView<View>(R.id.actionname).visibility = View.GONE
            // The listener is replaced on each bind, so a recycled row always reports the user it
            // currently shows.
            viewholder.itemView.setOnClickListener {
                val hqUser  = HqUser()
                hqUser.nickName = user.nickName
                hqUser.headIcon = user.headIcon
                hqUser.id = user.userId
                OnUserClicked?.invoke(hqUser)
            }
        }

        /**
         * Changes only the backing list; the posted notifyDataSetChanged in LoadMyFocusedAuthors
         * makes the change visible.
         */
        public fun Add(list: List<HqFollowerMsg>)
        {
            mData.addAll(list)
        }

        public fun Clear()
        {
            mData.clear()
        }
    }

    public var OnUserClicked: ((HqUser)->Unit)? = null
    /**
     * FPage is the next page to request; it advances only on a non-null result, so a failed
     * request retries the same page.
     */
    private var FPage: Int = 0
    public fun LoadMyFocusedAuthors(isRefresh:Boolean = false, callback: ((hasMore: Boolean) -> Unit)? = null)
    {
        if ( isRefresh )
        {
            FPage = 0
        }
        FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Loading)
        HqDrawingCenter.getInstance()!!.LoadMyFocusedAuthors(FPage) { messages, error ->
            var hasMore = false
            if ( messages != null ) {
                // a full page of 20 means more pages may follow
                hasMore = messages.size >= 20
                // Only page 0 clears, e.g. a refresh returning 20 rows replaces the list, sets
                // hasMore true and FPage to 1, and the next call appends.
                if ( FPage == 0 ) {
                    FAdapter!!.Clear()
                }
                FAdapter!!.Add(messages)
                FPage++
            }

            // If the fragment's view is gone, nothing is refreshed and callback is never invoked.
            view?.post {
                FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
                FAdapter!!.notifyDataSetChanged()
                callback?.invoke(hasMore)
            }
        }
    }
    override fun OnPermissionGranted(permission: String) {

    }

    override fun OnBackKeyPressed(): Boolean {
        return false
    }
}
