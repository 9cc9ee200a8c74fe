/*
 * Opens the image viewer on a list of files at the given index, anchored on the tapped view; on a
 * connected non-Wi-Fi network with the remind option on, it asks for confirmation first.
 */
package com.talrara.drawing

import android.app.AlertDialog
import android.view.View
import cc.shinichi.library.c.ImageViewer
import com.talrara.drawing.classes.HqFileInfo
import com.talrara.drawing.utils.HqDrawingOptions
import com.melnoto.netutils.QhNetUtils

/**
 * Show images in preview 。
 */
class ShowImagesCallback constructor(private val activity: HqDrawingDetailActivity) :
    (Int, ArrayList<HqFileInfo>, View) -> Unit {

	override fun invoke(index: Int, images: ArrayList<HqFileInfo>, v: View) {
		fun showImages() {
			val showImages = ArrayList<ImageViewer.ImageInfo>()
			// Files map to thumb and full-url pairs in list order, so index still points at the
			// same image.
			images.forEach {
				showImages.add(
					ImageViewer.ImageInfo(it.thumb, it.fileUrl)
				)
			}

			ImageViewer.show(activity, v, showImages, index)
		}

		if (QhNetUtils.IsNetworkConnected(activity) && HqDrawingOptions.getInstance()!!.netRemindOn && QhNetUtils.isWifi(
				activity
			).not()) {
			// The ok label sits on the negative button, which opens the viewer; the cancel button
			// only closes the dialog.
			AlertDialog.Builder(activity).setMessage(R.string.dialog_mobile_data_confirm)
				.setNegativeButton(R.string.ok) { _, _ -> showImages() }
				.setPositiveButton(R.string.cancel) { _, _ -> run { } }
				.setCancelable(true).create().show()
		} else {
			showImages()
		}
	}
}
