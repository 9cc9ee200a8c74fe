/*
 * Shows a modal dialog announcing a new app version. The message is the version followed by its
 * description. The upgrade button closes the dialog and then runs the caller's onUpgrade callback,
 * while the close icon only dismisses it. Touches outside the dialog do not close it.
 */
package com.talrara.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.talrara.drawing.R

class HqVersionUpgrader() {
    companion object {
        fun ShowNewVersionInfo(context : Context, ver : HqAppVersionInfo, onUpgrade : () -> Unit) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null)
            val msg = view.findViewById<View>(R.id.tv_msg) as TextView
            val btn = view.findViewById<View>(R.id.btn_upgrade)
            val iv = view.findViewById<View>(R.id.iv_close)
            msg.setText("版本号：" + ver.version + "\r\n" + ver.desc)
            val dlg = AlertDialog.Builder(context, R.style.dialog_upgrade).setView(view).create()
            // Dismissing before calling onUpgrade means the callback runs with the dialog already
            // closed.
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dlg.dismiss()
                    onUpgrade()
                }
            })
            iv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dlg.dismiss()
                }
            })
            dlg.setCanceledOnTouchOutside(false)
            // A default ColorDrawable is transparent, so only the inflated layout is visible,
            // without the standard dialog frame.
            dlg.getWindow().setBackgroundDrawable(ColorDrawable())
            dlg.show()
        }
    }
}
