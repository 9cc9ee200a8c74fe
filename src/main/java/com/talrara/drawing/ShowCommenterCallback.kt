/*
 * Callback that takes the user looked up for a comment and opens that user's info screen through
 * HqActivityLauncher, started from the adapter's activity.
 */
package com.talrara.drawing

import com.talrara.drawing.classes.HqComment
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.utils.HqActivityLauncher

class ShowCommenterCallback(private val adapter:HqDrawingDetailActivity.MyCommentAdapter,private val comment:HqComment):(HqUser?) -> Unit{
    override fun invoke(user: HqUser?) {
        // The user must be non-null. A null user throws NullPointerException.
        HqActivityLauncher.ShowUserInfoActivity(adapter.activity, user!!)
    }
}
