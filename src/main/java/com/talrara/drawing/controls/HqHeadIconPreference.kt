/*
 * Preference row that shows a head icon from a bitmap or a URL and reports taps anywhere on the
 * row. onCreateView inflates the row and attaches the click handler, and onBindView then captures
 * the ImageView and, if a URL is set, loads it through xUtils. Each URL load appends a random
 * query value and uses no-cache options, so the image is fetched again instead of reused.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.graphics.Bitmap
import android.preference.Preference
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.talrara.drawing.R
import com.talrara.drawing.utils.HqImageOptions
import org.xutils.x

class HqHeadIconPreference : Preference {
    private lateinit var FContext: Context
    private var FHeadIcon:ImageView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        FContext = context
    }

    var HeadIconBitmap:Bitmap? = null
        set(bitmap) {
            field = bitmap
            // Requires onBindView to have run first, because FHeadIcon is null until then and the
            // !! throws.
            FHeadIcon!!.setImageBitmap(field)
        }

    var HeadIconUrl:String? = null
        set(path) {
            field = path
            x.image().bind(FHeadIcon, "${field}?_=${Math.random()}", HqImageOptions.noCacheDrawingImageOptions)
        }

    var OnHeadIconClickListener:((HqHeadIconPreference)->Unit)? = null;

    override fun onBindView(view: View) {
        FHeadIcon = view.findViewById(R.id.img_headicon) as ImageView

        // A null or empty URL skips loading entirely.
        if (!TextUtils.isEmpty(HeadIconUrl)) {
            x.image().bind(FHeadIcon, "${HeadIconUrl}?_=${Math.random()}", HqImageOptions.noCacheDrawingImageOptions)
        }

        super.onBindView(view)
    }

    override fun onCreateView(parent: ViewGroup): View {
        val layoutInflater = FContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.preference_headicon, null)
        view.setOnClickListener { v -> OnHeadIconClickListener?.invoke(this); }
        return view
    }
}
