/*
 * Compound view that shows a picture loaded by URL through xUtils, with a progress bar shown while
 * the load runs. The attribute constructor inflates the layout, hides the progress bar and sends
 * image taps to OnImageClicked. The URL constructor then assigns FImageUrl, whose setter posts the
 * work that shows the bar and starts the bind; the load callback hides the bar again.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.talrara.drawing.R
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.drawing.utils.HqXUtilsExt
import org.xutils.x

class HqPictureBox : LinearLayout {

    private var FImage : ImageView? = null
    private var FPbLoading : ProgressBar? = null
    /**
     * Receives this HqPictureBox, not the inner ImageView, as its argument; while it is null, taps
     * do nothing.
     */
    var OnImageClicked : ((View)->Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.activity_picture_box, this, true)
        FImage = findViewById(R.id.iv_picture) as ImageView
        FImage!!.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                OnImageClicked?.invoke(this@HqPictureBox)
            }
        })
        FPbLoading = findViewById(R.id.pb_loading) as ProgressBar
        FPbLoading!!.visibility = View.GONE
    }
    constructor(context: Context, imageUrl : String) : this(context, null){
        FImageUrl = imageUrl
    }

    // Setting the url shows the progress bar and loads the image on the UI thread
    private var FImageUrl : String? = null
        set(value) {
            field = value
            // Deferred with post so the progress bar and the bind are handled from the view's
            // message queue after construction has finished.
            post(object : Runnable {
                override fun run() {
                    FPbLoading!!.visibility = View.VISIBLE
                    org.xutils.x.image().bind(FImage, value,
                        HqImageOptions.drawingImageOptions, object : HqXUtilsExt.AbLoadImageCallBack() {
                            override fun onFinished() {
                                FPbLoading!!.visibility = View.GONE
                            }
                        })
                }
            })
        }
}
