/*
 * Once a note file loads, resizes the player's container on the UI thread so it keeps the first
 * page's view box proportions. The window's measured shape picks which side is derived.
 */
package com.talrara.drawing

import android.view.ViewGroup
import com.talrara.drawing.fragments.HqDrawingPlayer
import com.melnoto.notecore.bean.QhSvgNoteFile

class FileLoadedCallback (private val activity: HqDrawingDetailActivity):(HqDrawingPlayer, QhSvgNoteFile?) -> Unit{
    override fun invoke(player: HqDrawingPlayer, file: QhSvgNoteFile?) {
        // A null file leaves the layout as it is.
        if (file != null) {
            activity.runOnUiThread {
                // Fit the player's container to the aspect ratio of the first page
                val page = file.GetFirstPage()
                // The player's tag must hold its container ViewGroup. Any other tag throws
                // ClassCastException.
                val param = (player.tag as ViewGroup).layoutParams
                // Portrait keeps the width and derives the height. Example: width 1080 with
                // viewBox 800x600 gives height 810. Landscape scales the width instead.
                if (activity.window.decorView.measuredWidth < activity.window.decorView.measuredHeight)
                {
                    param.height = (player.measuredWidth.toFloat() * page.viewBoxHeight / page.viewBoxWidth).toInt()
                } else{
                    // Example: player height 600 with viewBox 800x600 gives width 800.
                    param.width = (player.measuredHeight.toFloat() * page.viewBoxWidth / page.viewBoxHeight).toInt()
                }
                (player.tag as ViewGroup).layoutParams = param
            }
        }
    }
}
