/*
 * Dialog click listener that leaves all the work to the lambda chosen by whoever builds it.
 */
package com.talrara.drawing

import android.content.DialogInterface

/**
 * Runs prepare for any button pressed. The button index is ignored.
 */
class DownloadConfirmListener(private val prepare: () -> Unit):DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        prepare()
    }
}
