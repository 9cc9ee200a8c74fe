/*
 * Result callback for a request made from the detail activity. On success it uses the UI thread to
 * re-enable the given view, set the user view's IsFocused and call SignModifiedForResult.
 */
package com.talrara.drawing

import android.view.View
import android.widget.Toast

class AddFocusCallback(private val activity:HqDrawingDetailActivity,private val view:View) :(Boolean?,String?) -> Unit{
    override fun invoke(success: Boolean?, err: String?) {
        // Comparing with true makes a null success count as failure.
        if (success == true) {
            activity.runOnUiThread {
                view.isEnabled = true
                activity.FUserView!!.IsFocused = true
                activity.SignModifiedForResult()
            }
        } else{
            // On failure a toast appears only if an error message is given. UI work is posted
            // through runOnUiThread.
            if (err != null) {
                activity.runOnUiThread {
                    Toast.makeText(activity, err, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
