/*
 * Handles the response to the auto-draw list request on the UI thread: it resets the activity's
 * shared treeMap and downloadCount, parses the JSON, and then either starts one SVG download per
 * URL or reports failure. The total is counted before any download starts, so DownloadCallBack can
 * compare stored items against the final number. isDownloading stays true until DownloadCallBack
 * completes the batch or this callback fails.
 */
package com.talrara.drawinglib.view

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.melnoto.notecore.core.QhSvgNetUtils
import com.melnoto.svgdraw.tools.QhAutoDrawTool
import org.json.JSONException
import org.json.JSONObject

class AutoDrawCallBack(private val activity: QhDrawingEditorActivity) : QhSvgNetUtils.SvgAutoDrawLoadCallback {

    override fun onListLoaded(data: String?) {

        activity.runOnUiThread {
            // The reset runs before parsing, so an empty, failed or malformed response also leaves
            // treeMap empty and downloadCount at zero.
            activity.treeMap.clear()
            activity.downloadCount = 0
            try {
                val jsonObject: JSONObject?
                val result: Boolean
                // Null or empty data is treated like Result false, so it goes to the failure
                // branch instead of the JSON parser.
                if (!TextUtils.isEmpty(data)) {
                    jsonObject = JSONObject(data!!)
                    result = jsonObject.getBoolean("Result")
                } else {
                    result = false
                    jsonObject = null
                }
                if (result) {
                    activity.isDownloading = true
                    val array = jsonObject!!.getJSONArray("RetObject")
                    // First pass: count all URLs so the download callback knows when every item is in
                    var i = 0
                    while (i < array.length()) {
                        val obj = array.get(i) as JSONObject
                        val urls = obj.getJSONArray("Urls")
                        activity.downloadCount += urls.length()
                        i++
                    }
                    // Second pass: start the downloads, each with a running index across all groups
                    var count = 0
                    i = 0
                    while (i < array.length()) {
                        val obj = array.get(i) as JSONObject
                        obj.getString("Name")
                        val urls = obj.getJSONArray("Urls")
                        var j = 0
                        while (j < urls.length()) {
                            val url = urls.get(j) as String
                            // The request code runs across all groups; for example, groups with 2
                            // and 3 URLs get codes 0 to 4, which matches a downloadCount of 5.
                            activity.svgNetUtils!!.downLoadSVG(url, count++, activity.downloadCallBack)
                            j++
                        }
                        i++
                    }
                } else {
                    Toast.makeText(activity, "加载图集失败", Toast.LENGTH_SHORT).show()
                    // The strip is hidden only while the auto-draw tool is active.
                    if (activity.svgDrawBoard!!.currentDrawTool is QhAutoDrawTool) {
                        activity.svgScroll!!.visibility = View.GONE
                    }
                    activity.isDownloading = false
                }
            } catch (e: JSONException) {
                // Malformed JSON only clears the flag: no toast is shown and the strip visibility
                // is left unchanged.
                activity.isDownloading = false
            }
        }
    }

    /**
     * Item results are sent to the activity's separate download callback, so this instance ignores
     * them.
     */
    override fun onItemLoaded(data: String, requestCode: Int) {}
}
