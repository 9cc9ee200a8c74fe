/*
 * A stateless singleton, so one instance serves every dialog that uses it.
 */
package com.talrara.drawing

import android.content.DialogInterface

/**
 * The click does nothing; the dialog dismisses as usual.
 */
object DownloadCancelListener: DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
    }
}
