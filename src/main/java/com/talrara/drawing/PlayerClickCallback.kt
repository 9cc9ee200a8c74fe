/*
 * Click handler shared by player boxes that toggles playback of the box's player according to its
 * status.
 */
package com.talrara.drawing

import android.view.View
import com.talrara.drawing.controls.HqPlayerBox
import com.talrara.drawing.fragments.HqDrawingPlayer

object PlayerClickCallback : (View) -> Unit{
    override fun invoke(v: View) {
        // The clicked view must be an HqPlayerBox with a player, or the cast or !! throws.
        val player = (v as HqPlayerBox).player!!
        // Prepared or stopped starts playback, paused resumes, and playing pauses. Other states
        // ignore the click.
        when(player.playStatus){
            HqDrawingPlayer.QhPlayStatus.Prepared -> player.Play()
            HqDrawingPlayer.QhPlayStatus.Stopped -> player.Play()
            HqDrawingPlayer.QhPlayStatus.Paused -> player.Resume()
            HqDrawingPlayer.QhPlayStatus.Playing -> player.Pause()
            else -> {}
        }
    }
}
