/*
 * Handles one loaded page of comments. It adds them to the activity's adapter and counts the page,
 * then on the UI thread refreshes the list and closes the load-more and refresh states.
 */
package com.talrara.drawing

import com.talrara.drawing.classes.HqComment
import com.talrara.hqcommon.controls.HqLoadingEmptyView

class CommentsLoadedCallback(private val activity: HqDrawingDetailActivity):(List<HqComment>?, String?) -> Unit{
    override fun invoke(list: List<HqComment>?, err: String?) {
        // A full page of 20 comments means more may follow
        val moreData = (list != null) && (list.size >= 20)
        // A null list means nothing is added and FCurrPage does not advance.
        if (list != null){
            activity.FCommentAdapter!!.Add(list)
            activity.FCurrPage += 1
        }

        activity.runOnUiThread {
            // The Empty status is set whatever the outcome. The adapter refreshes after the list
            // is added.
            activity.FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
            activity.FCommentAdapter!!.notifyDataSetChanged()
            // The second argument marks success as a non-null list. The third is true when fewer
            // than 20 came: 12 comments or null give true, and 20 give false.
            activity.FRefreshLayout!!.finishLoadmore(0, list != null, if (moreData) false else true)
            activity.FRefreshLayout!!.finishRefresh()
        }
    }
}
