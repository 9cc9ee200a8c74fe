/*
 * Starts loading a remote drawing into a player box, fetching the file at info's URL into
 * cacheFilePath with the shared HttpGetter. Once loaded, the box is marked ready, the activity
 * receives the file, and the box's image click is wired to ShowLargePlayer.
 */
package com.talrara.drawing

import com.talrara.drawing.classes.HqFileInfo
import com.talrara.drawing.controls.HqPlayerBox
import com.talrara.drawing.provider.HqDrawingCenter

class PrepareRemoteDrawing(private val activity: HqDrawingDetailActivity, private val player: HqPlayerBox, private val info:HqFileInfo, private val cacheFilePath:String) :() -> Unit{
    override fun invoke() {
        // PREPARING is set before Prepare starts. READY is set only once the file-loaded callback
        // fires.
        player.SetStatus(HqPlayerBox.HqDrawingPlayerStatus.PREPARING)
        player.player!!.Prepare(info.getFileUrl(), cacheFilePath, HqDrawingCenter.getInstance()!!.HttpGetter, {p, file ->
            activity.runOnUiThread {
                player.SetStatus(HqPlayerBox.HqDrawingPlayerStatus.READY)
            }
            // Only the status change is posted to the UI thread. These two calls run on the
            // callback's thread.
            activity.FOnFileLoaded(p, file)
            player.OnImageClick = activity.ShowLargePlayer
        }, true)
    }
}
