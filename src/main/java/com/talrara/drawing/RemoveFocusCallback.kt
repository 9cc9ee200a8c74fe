/*
 * Callback that, on a true success, re-enables the view, clears IsFocused on the activity's
 * FUserView and calls SignModifiedForResult, all on the UI thread; a null FUserView throws there.
 */
package com.talrara.drawing

import android.view.View

/**
 * Acts only when success is exactly true; a null or false result leaves everything untouched.
 */
class RemoveFocusCallback(private val activity:HqDrawingDetailActivity, private val view:View) :(Boolean?, String?) -> Unit{
    override fun invoke(success: Boolean?, err: String?) {
        if (success == true) {
            activity.runOnUiThread {
                view.isEnabled = true
                activity.FUserView!!.IsFocused = false
                activity.SignModifiedForResult()
            }
        }
    }
}
