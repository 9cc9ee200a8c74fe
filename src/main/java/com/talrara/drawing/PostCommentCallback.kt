/*
 * Handles the result of posting a comment: for a non-null comment it updates the detail screen on
 * the UI thread, raising the shown count, clearing the input and inserting an entry built from the
 * current user at the top of the list, then marks the result as modified.
 */
package com.talrara.drawing

import com.talrara.drawing.classes.HqComment
import com.talrara.drawing.provider.HqDrawingCenter
import com.c.a.HqTimeUtils

/**
 * Comments post back
 */
class PostCommentCallback constructor(private val activity: HqDrawingDetailActivity) :
    (HqComment?, String?) -> Unit {

	override fun invoke(comment: HqComment?, errTip: String?) {
		// A null comment changes nothing here, whatever errTip holds.
		if (comment != null) {
			activity.runOnUiThread {
				//上传成功后追加内容到列表
				activity.FTheDrawing!!.commentCount++
				activity.FTvComment!!.text = "评论（${activity.FTheDrawing!!.commentCount}）"
				activity.FInputComment!!.setText("")
				val newComment = HqComment()
				newComment.content = comment.content
				newComment.headIcon = HqDrawingCenter.currUser!!.headIcon
				newComment.drawingId = activity.FTheDrawing!!.ID
				newComment.nickName = HqDrawingCenter.currUser!!.nickName
				newComment.userId = HqDrawingCenter.currUser!!.id
				newComment.time = HqTimeUtils.toHappenTimeString(comment.time)
				activity.FCommentAdapter!!.addData(0, newComment)
				activity.FCommentAdapter!!.notifyDataSetChanged()
				activity.FDrawingPanel!!.SetPannelStatus()

				activity.SignModifiedForResult()
			}
		}
	}
}
