/*
 * Shows a paged list of the user's followers in a RecyclerView, fetching each page from
 * HqDrawingCenter and drawing every row with a follow-back button. InitControls builds the list,
 * its empty view and the adapter, then starts the first load. LoadMyFollowers dereferences
 * FEmptyView and FAdapter with !!, so it must run only after InitControls. Row taps and
 * follow-button taps are passed out through OnUserClicked and OnAddFocus, which the host sets.
 */
package com.talrara.drawing.fragments

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView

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

class HqMyFollowersFragment : HqBaseFragmentV4() {
    override fun getViewResourceId(): Int
        = R.layout.fragment_praise_comments_followers

    init {
        title = "粉丝"
    }

    private var FMyFollowers: RecyclerView? = null
    private var FEmptyView: HqLoadingEmptyView? = null
    override fun InitControls(view: View) {
        FEmptyView = HqLoadingEmptyView(view.context)
        FEmptyView!!.setEmptyContent(getString(R.string.no_followers_yet))
        FMyFollowers = view.findViewById(R.id.praiselist) as RecyclerView
        FMyFollowers!!.layoutManager = LinearLayoutManager(view.context)
        FMyFollowers!!.itemAnimator = DefaultItemAnimator()
        FMyFollowers!!.addItemDecoration(
            DividerItemDecoration(
                view.context,
                DividerItemDecoration.VERTICAL
            )
        )
        FAdapter = FyMyFollowersAdapter()
        FAdapter!!.setEmptyView(FEmptyView!!)
        FMyFollowers!!.adapter = FAdapter
        // Passing true resets FPage to 0, so the first page replaces any rows instead of being
        // appended.
        LoadMyFollowers(true)
    }

    override fun OnBackKeyPressed(): Boolean = false
    override fun OnPermissionGranted(permission: String) {}

    private var FAdapter: FyMyFollowersAdapter? = null
    var OnUserClicked: ((HqUser) -> Unit)? = null
    var OnAddFocus: ((view: View, userid: Int, result: ((Boolean) -> Unit)) -> Unit)? = null

    /**
     * Index of the next page to request. It rises by one only when a load returns non-null data,
     * so a failed load asks for the same page again.
     */
    private var FPage: Int = 0
    fun LoadMyFollowers(refresh: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        if (refresh) {
            FPage = 0
        }
        FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
        HqDrawingCenter.instance!!.LoadMyFollowers(FPage) { data, e ->
            var canLoadMore = false
            // When data is null, the list and FPage stay untouched and canLoadMore stays false, so
            // the caller stops paging.
            data?.let {
                // a full page of 20 means more followers may follow
                canLoadMore = it.size >= 20
                // Page 0 clears the rows first. For example, a refresh that returns 20 rows leaves
                // 20 rows, sets FPage to 1 and reports that more can load.
                if (FPage == 0)
                    FAdapter!!.Clear()
                FAdapter!!.Add(it)
                FPage += 1
            }
            // The list refresh and the callback are posted to the view's thread; if the view is
            // already gone, neither of them runs.
            view?.post {
                FAdapter!!.notifyDataSetChanged()
                callback?.invoke(canLoadMore)
            }
        }
    }

    private inner class FyMyFollowersAdapter :
        BaseQuickAdapter<HqFollowerMsg, BaseViewHolder>(R.layout.item_praise_comment_fans) {
        /**
         * Add and Clear change mData without notifying the list; LoadMyFollowers calls
         * notifyDataSetChanged afterwards.
         */
        fun Add(datas: List<HqFollowerMsg>) {
            mData.addAll(datas)
        }

        fun Clear() {
            mData.clear()
        }

        override fun convert(holder: BaseViewHolder, item: HqFollowerMsg) {
            holder.setText(R.id.username, item.nickName);
            x.image()
                .bind(holder.getView<View>(R.id.userheadicon) as ImageView?, item.headIcon, HqImageOptions.smallHeadIconOptions)
            // The row layout also has praise fields, which are hidden here.
            holder.getView<View>(R.id.praiseimage).visibility = android.view.View.GONE
            holder.getView<View>(R.id.praisetime).visibility = android.view.View.GONE
            holder.getView<View>(R.id.actionname).visibility = android.view.View.GONE
            val button = holder.getView<Button>(R.id.btnfocus)
            button.visibility = android.view.View.VISIBLE
            // Mutual followers get a disabled "follow each other" label, and everyone else gets an
            // enabled follow button.
            button.isEnabled = !item.isFollow
            button.setText(
                if (item.isFollow)
                    R.string.follow_eachother
                else
                    R.string.focus
            )
            button.setOnClickListener {
                // The host reports the result through the callback. Only true switches the button
                // to the disabled mutual state; false leaves it unchanged.
                OnAddFocus?.invoke(button, item.userId, {
                    if (it) {
                        button.setText(R.string.follow_eachother)
                        button.isEnabled = false
                    }
                })
            }
            holder.itemView.setOnClickListener {
                // Builds an HqUser from the row's nickname, head icon and user id and hands it to
                // the host.
                val obj = HqUser()
                obj.nickName = item.nickName
                obj.headIcon = item.headIcon
                obj.id = item.userId
                OnUserClicked?.invoke(obj)
            }
        }
    }
}
