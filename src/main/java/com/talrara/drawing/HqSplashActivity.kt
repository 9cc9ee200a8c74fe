/*
 * Splash screen that plays a bundled drawing asset and closes once playback stops. Back presses
 * are ignored. Because playback starts in onResume, each resume reloads and restarts the drawing.
 * When the player reports Stopped, the result is set to RESULT_OK and the activity finishes one
 * second later with a fade-out.
 */
package com.talrara.drawing

import android.app.Activity
import android.view.WindowManager
import com.talrara.drawing.fragments.HqDrawingPlayer
import com.talrara.hqcommon.HqBaseActivity
import com.melnoto.notecore.bean.QhSvgNoteFile

class HqSplashActivity : HqBaseActivity() {
    /**
     * Left empty so that Back cannot dismiss the splash.
     */
    override fun onBackPressed() {

    }
    private fun PlaySplashDrawing(){
        val stream = assets.open("start.drawing")
        val drawing = QhSvgNoteFile.FromStream(resources.displayMetrics.densityDpi, stream)
        val playBox = findViewById<HqDrawingPlayer>(R.id.playbox)
        playBox.playSpeed = 2

        playBox.playEventHandler = { sender, status ->
            if( status == HqDrawingPlayer.QhPlayStatus.Stopped ){
                setResult(Activity.RESULT_OK)
                getFHandler().postDelayed({
                    finish()
                    overridePendingTransition( 0, R.anim.abc_fade_out)
                }, 1000)
            }
        }
        playBox.Prepare(drawing, true )
    }

    override fun SetContentView() {
        window.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION )
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()
        PlaySplashDrawing()
    }
}
