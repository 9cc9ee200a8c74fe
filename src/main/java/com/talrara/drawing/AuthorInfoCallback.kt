/*
 * Puts the loaded author into the activity's user view on the UI thread; FUserView must be set, or
 * !! throws.
 */
package com.talrara.drawing

import com.talrara.drawing.classes.HqUser

class AuthorInfoCallback (private val activity: HqDrawingDetailActivity):(HqUser?) -> Unit{
    override fun invoke(user: HqUser?) {
        activity.runOnUiThread{
            // A null user is passed to setUser unchanged.
            activity.FUserView!!.user = user
        }
    }
}
