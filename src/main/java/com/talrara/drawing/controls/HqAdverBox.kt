/*
 * Displays a clickable advert image that is loaded either from a URL through xUtils or from a
 * background resource. The init block inflates the layout and wires the click before either
 * secondary constructor body runs.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.talrara.drawing.R
import com.talrara.drawing.utils.HqImageOptions
import org.xutils.x

class HqAdverBox(context: Context, set: AttributeSet?) : LinearLayout(context, set){

    private var FImageUrl: String? = null
    private lateinit var FImage: ImageView

    constructor(context: Context, imgUrl: String) : this(context, null)
    {
        FImageUrl = imgUrl
        // Binding is posted to the view's message queue, so it runs after construction has
        // finished.
        post {
            org.xutils.x.image().bind(FImage, FImageUrl, HqImageOptions.drawingAdverOptions)
        }
    }

    constructor(context: Context, bgRes: Int) : this(context, null)
    {
        // The image content is cleared so that only the background resource shows.
        FImage.setImageResource(0)
        FImage.setBackgroundResource(bgRes)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_adver_box, this, true)
        FImage = findViewById(R.id.iv_picture) as ImageView
        FImage.setOnClickListener { if (OnImageClicked != null) OnImageClicked!!(this)  }
    }

    var OnImageClicked: ((View)->Unit)? = null
}
