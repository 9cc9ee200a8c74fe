/*
 * Shows a drawing's favorite and praise state in an inflated panel, and passes taps on the
 * favorite and praise areas to handlers the caller supplies. Each tap disables the tapped area,
 * hands the panel and a result callback to the handler, and re-enables the area once that callback
 * runs. On success, SetPannelStatus redraws the icons and count from the current drawing; on
 * failure, a toast is shown. Assigning drawing also triggers that redraw.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.talrara.drawing.R
import com.talrara.drawing.classes.HqDrawing

class HqDrawingPanel : LinearLayout {
    private lateinit var FContext: Context
    private lateinit var FBtnFavorite: ImageView
    private lateinit var FBtnPraise: ImageView
    private lateinit var FTvPraise: TextView
    private lateinit var FTvFavorites: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflates into this layout, so it must come before the findViewById lookups below or they
        // would find no children.
        LayoutInflater.from(context).inflate(R.layout.ctrl_drawing_panel, this, true)
        FContext = context
        FBtnFavorite = findViewById(R.id.btn_favorite) as ImageView
        FBtnPraise = findViewById(R.id.btn_vote) as ImageView
        FTvPraise = findViewById(R.id.tv_praise) as TextView
        FTvFavorites = findViewById(R.id.tv_favorites) as TextView

        findViewById<android.view.View>(R.id.pnl_favorites).setOnClickListener {
            view ->
            view.isEnabled = false
            // If no handler is set, nothing is invoked and the area stays disabled, so a handler
            // must call the callback to re-enable it; a null success counts as failure.
            onFavoriteClicked?.invoke(this) {
                success, msg ->
                if (success == true) {
                    SetPannelStatus()
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
                view.isEnabled = true
            }
        }

        findViewById<android.view.View>(R.id.pnl_praise).setOnClickListener {
            view ->
            view.isEnabled = false
            onVoteUpClicked?.invoke(this) {
                success, msg ->
                if (success == true) {
                    SetPannelStatus()
                } else if (msg != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
                view.isEnabled = true
            }
        }
    }

    var drawing: HqDrawing? = null
    set(value) {
        field = value
        // A null drawing leaves the previous display in place rather than clearing it.
        if (field == null) {
            return
        }
        SetPannelStatus()
    }

    /**
     * Requires drawing to be non-null, or the !! throws. The setter guarantees this.
     */
    fun SetPannelStatus() {
        FTvFavorites.setTextColor(ContextCompat.getColor(FContext, if (drawing!!.isFavorited) R.color.color_favorite else R.color.gray))
        FTvPraise.text = drawing!!.praiseCount.toString()
        FBtnFavorite.setImageResource(if (drawing!!.isFavorited) R.mipmap.favorites01 else R.mipmap.favorites)
        FBtnPraise.setImageResource(if (drawing!!.isVoteUp) R.mipmap.praise01 else R.mipmap.praise)
    }

    /**
     * Handlers receive the panel and a callback that takes a success flag and an optional message.
     */
    var onVoteUpClicked: ((HqDrawingPanel, (Boolean?, String?) -> Unit) -> Unit)? = null
    var onFavoriteClicked: ((HqDrawingPanel, (Boolean?, String?) -> Unit) -> Unit)? = null
    var onShareClicked: ((HqDrawingPanel) -> Unit)? = null
}
