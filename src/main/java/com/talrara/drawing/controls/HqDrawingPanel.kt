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
        LayoutInflater.from(context).inflate(R.layout.ctrl_drawing_panel, this, true)
        FContext = context
        FBtnFavorite = findViewById(R.id.btn_favorite) as ImageView
        FBtnPraise = findViewById(R.id.btn_vote) as ImageView
        FTvPraise = findViewById(R.id.tv_praise) as TextView
        FTvFavorites = findViewById(R.id.tv_favorites) as TextView

        findViewById(R.id.pnl_favorites).setOnClickListener {
            view ->
            view.isEnabled = false
            OnFavoriteClicked?.invoke(this) {
                success, msg ->
                if (success == true) {
                    SetPannelStatus()
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
                view.isEnabled = true
            }
        }

        findViewById(R.id.pnl_praise).setOnClickListener {
            view ->
            view.isEnabled = false
            // Same rule as the favorites panel: re-enabled only when the handler invokes the
            // completion callback.
            OnVoteUpClicked?.invoke(this) {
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

    var Drawing: HqDrawing? = null
    set(value) {
        field = value
        // A null drawing leaves the views showing the previous drawing's state.
        if (field == null) {
            return
        }
        SetPannelStatus()
    }

    /**
     * Requires Drawing to be non-null, or the !! throws. The setter guarantees this.
     */
    fun SetPannelStatus() {
        FTvFavorites.setTextColor(ContextCompat.getColor(FContext, if (Drawing!!.IsFavorited) R.color.color_favorite else R.color.gray))
        FTvPraise.text = Drawing!!.PraiseCount.toString()
        FBtnFavorite.setImageResource(if (Drawing!!.IsFavorited) R.mipmap.favorites01 else R.mipmap.favorites)
        FBtnPraise.setImageResource(if (Drawing!!.IsVoteUp) R.mipmap.praise01 else R.mipmap.praise)
    }

    /**
     * The handler gets this panel and a completion callback (success, message). Only success ==
     * true refreshes the views.
     */
    var OnVoteUpClicked: ((HqDrawingPanel, (Boolean?, String?) -> Unit) -> Unit)? = null
    var OnFavoriteClicked: ((HqDrawingPanel, (Boolean?, String?) -> Unit) -> Unit)? = null
    var OnShareClicked: ((HqDrawingPanel) -> Unit)? = null
}
