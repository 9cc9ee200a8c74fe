/*
 * Receives each downloaded SVG on the UI thread, wraps it in a clickable SVGImageView and stores
 * it in the activity's treeMap under its request code. Once the number of stored views equals the
 * downloadCount set by AutoDrawCallBack, it rebuilds svgWidgetContainer in the map's key order,
 * shows the strip and clears isDownloading. A failed item lowers the expected count, so the batch
 * can still complete.
 */
package com.talrara.drawinglib.view

import android.util.Log
import android.view.View
import com.melnoto.svg.SvgSource
import com.melnoto.svg.SVGImageView
import com.melnoto.notecore.core.QhSvgNetUtils

class DownloadCallBack(private val activity: QhDrawingEditorActivity) : QhSvgNetUtils.SvgAutoDrawLoadCallback {

    override fun onListLoaded(data: String?) {
    }

    /**
     * requestCode is the running index assigned when the download started, and it serves as the
     * map key.
     */
    override fun onItemLoaded(data: String, requestCode: Int) {

        activity.runOnUiThread {
            try {
                val svg = SvgSource.create(data)
                svg.setText(data)
                val svgImage = SVGImageView(activity)
                svgImage.setSVG(svg)
                // The listener hands the clicked view back to the activity.
                svgImage.setOnClickListener { activity.onAutoDrawItemClicked(it as SVGImageView) }

                // A repeated requestCode replaces the earlier view without increasing the size, so
                // the completion check counts distinct codes.
                activity.treeMap.put(requestCode, svgImage)
                Log.e("onItemLoaded", activity.treeMap.size.toString() + "/" + activity.downloadCount)
                // With a downloadCount of 5, the container is rebuilt when the fifth distinct item
                // arrives, in whatever order the items came.
                if (activity.treeMap.size == activity.downloadCount) {
                    // Clearing first keeps views from an earlier batch from stacking in the
                    // container.
                    activity.svgWidgetContainer!!.removeAllViews()
                    activity.svgScroll!!.visibility = View.VISIBLE
                    for (key in activity.treeMap.keys) {
                        val view = activity.treeMap[key] as View
                        if (activity.svgWidgetContainer != null)
                            activity.svgWidgetContainer!!.addView(view, activity.autoDrawLayoutParams)
                    }
                    activity.isDownloading = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed item no longer counts towards the expected total
                activity.downloadCount = activity.downloadCount - 1
                // For example, with 5 expected and 4 stored, a failing last item drops the count
                // to 4, and the strip is built from the 4 stored views.
                if (activity.treeMap.size == activity.downloadCount) {
                    activity.svgWidgetContainer!!.removeAllViews()
                    activity.svgScroll!!.visibility = View.VISIBLE
                    for (key in activity.treeMap.keys) {
                        val view = activity.treeMap[key] as View
                        if (activity.svgWidgetContainer != null)
                            activity.svgWidgetContainer!!.addView(view, activity.autoDrawLayoutParams)
                    }
                    activity.isDownloading = false
                }
            }
        }
    }
}
