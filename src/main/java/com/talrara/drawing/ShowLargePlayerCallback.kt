/*
 * Opens the full drawing player for the tapped box's current drawing file, then stops the inline
 * player if it was playing.
 */
package com.talrara.drawing

import android.view.View
import com.talrara.drawing.controls.HqPlayerBox
import com.talrara.drawing.fragments.HqDrawingPlayer
import com.talrara.drawing.utils.HqActivityLauncher

/**
 * Show drawing media in preview.
 */
class ShowLargePlayerCallback constructor(private val activity: HqDrawingDetailActivity) :
    (View) -> Unit {

	override fun invoke(view: View) {
		// Any view other than an HqPlayerBox throws a ClassCastException here.
		val playerBox = view as HqPlayerBox
		HqActivityLauncher.ShowDrawingPlayer(
			activity, playerBox, playerBox.player!!.currentDrawing!!.GetFilePath()
		)
		if (playerBox.player!!.playStatus == HqDrawingPlayer.QhPlayStatus.Playing) {
			playerBox.player!!.Stop()
		}
	}
}
