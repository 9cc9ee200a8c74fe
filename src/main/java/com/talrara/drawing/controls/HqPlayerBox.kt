/*
 * Compound view that pairs an HqDrawingPlayer with a preview picture and a status line. The URL
 * constructor binds the preview, and the preview is hidden once the player reports Playing.
 * loadFile moves the status text from PREPARING to READY around the player's Prepare call, then
 * hands the result to the caller. Status updates and the playback-triggered hide go through post,
 * so they run on the view's message queue.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrara.drawing.R
import com.talrara.drawing.fragments.HqDrawingPlayer
import com.talrara.drawing.utils.HqImageOptions
import com.melnoto.notecore.bean.QhSvgNoteFile
import org.xutils.x

class HqPlayerBox : LinearLayout {
    private var FTvStatus: TextView? = null
    private var FImage: ImageView? = null
    private var FPlayer: HqDrawingPlayer? = null
    val player: HqDrawingPlayer?
        get() = FPlayer
    var OnImageClick: ((View) -> Unit)? = null

    private var FImageUrl: String? = null
        set(value) {
            field = value
            // Unlike HqPictureBox, this binds right away, with no progress indicator and no post.
            org.xutils.x.image().bind(FImage, value, HqImageOptions.drawingImageOptions)
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.ctrl_player_box, this, true)
        FTvStatus = findViewById(R.id.tv_status) as TextView
        FImage = findViewById(R.id.iv_picture) as ImageView
        FPlayer = findViewById(R.id.player) as HqDrawingPlayer
        // Hide the preview picture once playback starts
        FPlayer!!.playEventHandler = { p: HqDrawingPlayer, s: HqDrawingPlayer.QhPlayStatus ->
            if (s == HqDrawingPlayer.QhPlayStatus.Playing) {
                this@HqPlayerBox.post(object : Runnable {
                    override fun run() {
                        // INVISIBLE rather than GONE keeps the preview's space in the layout.
                        FImage?.visibility = View.INVISIBLE
                    }
                })
            }
        }
        FImage!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (OnImageClick != null) {
                    OnImageClick!!.invoke(this@HqPlayerBox)
                }
            }
        })
    }

    constructor(context: Context, ImageUrl: String) : this(context, null) {
        FImageUrl = ImageUrl
    }

    /**
     * Loads a local drawing file into the player; the status text shows until it is loaded.
     */
    fun loadFile(path: String, type: String, flag: Boolean, onLoaded: (HqDrawingPlayer, QhSvgNoteFile?) -> Unit, playnow: Boolean) {
        SetStatus(HqDrawingPlayerStatus.PREPARING)
        // READY is queued before onLoaded runs, and the file passed on may be null, as the
        // callback type allows.
        FPlayer!!.Prepare(path, playnow) { p, file ->
            SetStatus(HqDrawingPlayerStatus.READY)
            onLoaded(p, file)
        }
    }

    /**
     * Posts the text change, so callers need not be on the UI thread; READY clears the text
     * instead of hiding the view.
     */
    fun SetStatus(status: HqDrawingPlayerStatus) {
        post(object : Runnable {
            override fun run() {
                when (status) {
                    HqDrawingPlayerStatus.PREPARING -> FTvStatus!!.text = "正在加载..."
                    HqDrawingPlayerStatus.READY -> FTvStatus!!.text = ""
                }
            }
        })
    }

    enum class HqDrawingPlayerStatus {
        PREPARING,
        READY
    }
}
