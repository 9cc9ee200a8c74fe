/*
 * Shows a user's head icon, nickname, level, a time label, a share icon and a follow panel, and
 * reports taps through callbacks. The constructor inflates the layout, caches child views, wires
 * the click listeners and applies the showFocus and showTime XML attributes. Assigning user fills
 * the labels and decides whether the follow panel shows. If it shows, the code asks
 * HqDrawingCenter whether the user is already followed, and the answer arrives through IsFocused.
 * Call setEnableFocus before assigning user, because both the user setter and IsFocused read
 * FEnableFocus.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.talrara.drawing.R
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqImageOptions

import org.xutils.image.ImageOptions
import org.xutils.x

class HqUserView : LinearLayout {
    private var FHeadIcon: ImageView? = null
    private var FNickName: TextView? = null
    private var FTvTime: TextView? = null
    private var FUserStars: TextView? = null

    /**
     * Only passed to OnShareBtnClicked. This view never reads it otherwise.
     */
    var FDrawing: HqDrawing? = null

    var onHeadIconClicked: ((user: HqUser?) -> Unit)? = null
    var onFocusBtnClicked: ((btn: View, user: HqUser?) -> Unit)? = null
    var OnShareBtnClicked: ((drawing: HqDrawing?) -> Unit)? = null

    /**
     * Created with the constructing thread's looper, so every IsFocused update runs on that thread
     * even when the lookup callback fires elsewhere.
     */
    private val FHandler = Handler()

    private var FFocusPanel: View? = null
    private var FFocusBtn: Button? = null
    private var FImgShare: ImageView? = null

    private var FocusPanelVisible: Boolean = true
    private var FEnableFocus = false

    /**
     * field is stored at once, but the UI change is posted, so it lands later than the assignment.
     */
    var IsFocused: Boolean = false
        set(value) {
            field = value
            FHandler.post {
                val focusPanel = FFocusPanel
                // Panel visibility follows FEnableFocus, not value. This can reopen a panel the
                // user setter hid, or hide one the showFocus attribute showed.
                focusPanel?.visibility = if (FEnableFocus) View.VISIBLE else View.GONE
                val focusBtn = FFocusBtn
                if (focusBtn != null) {
                    // True shows the remove text, remove background and black text. False shows
                    // the add style with white text.
                    focusBtn.setText(if (value) R.string.removefocus else R.string.addtofocus)
                    focusBtn.setBackgroundResource(if (value) R.drawable.focus_button_remove else R.drawable.focus_button_add)
                    focusBtn.setTextColor(ContextCompat.getColor(focusBtn.context, if (value) R.color.text_black else R.color.white))
                }
            }
        }

    enum class HqUserViewIconSize {Large, Small, Tiny}

    var  user : HqUser? = null
        set(value) {
            // Runs before the null check, so the icon is rebound even when value is null.
            org.xutils.x.image().bind(FHeadIcon, value?.headIcon, FImageOptions)
            // A null value skips the field update, so user keeps its previous object while the
            // labels stay unchanged.
            if (value != null) {
                field = value
                FNickName!!.text = value.nickName
                FUserStars!!.text = "Lv" + value.score
                // With no signed-in user, no lookup runs and the panel just mirrors FEnableFocus.
                if (HqDrawingCenter.currUser == null)
                    setFocusPanelVisible(FEnableFocus)
                else {
                    val currUser = HqDrawingCenter.currUser
                    // No focus button for the signed-in user's own profile
                    if ((currUser != null) && (currUser.id == value.id)) setFocusPanelVisible(false)
                    else {
                        // Reads the live panel visibility, so a panel hidden earlier, for example
                        // by showFocus=false, suppresses the lookup.
                        if (getFocusPanelVisible())
                            // Only a non-null focused result changes IsFocused, so a null answer
                            // leaves the button as it was.
                            HqDrawingCenter.instance!!.IsUserInMyFocused(value.id, { focused, _ ->
                                if (focused != null) IsFocused = focused
                            })
                    }
                }
            }
        }

    var time : String? = null
        set(value) {
            field = value
            FTvTime!!.text = value
        }

    /**
     * Used by the user setter when binding the head icon.
     */
    private var FImageOptions : ImageOptions = HqImageOptions.smallHeadIconOptions
    var headIconVisible = true
        set(value) {
            field = value
            FHeadIcon!!.visibility = if (value) View.VISIBLE else View.GONE
        }
    var UserNameVisible = true
        set(value) {
            field = value
            FNickName!!.visibility = if (value) View.VISIBLE else View.GONE
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.ctrl_user_view, this, true)
        FHeadIcon = findViewById(R.id.img_userhead) as ImageView
        FNickName = findViewById(R.id.label_username) as TextView
        FTvTime = findViewById(R.id.tv_time) as TextView
        FUserStars = findViewById(R.id.label_userstars) as TextView

        FFocusPanel = findViewById(R.id.panel_focus)
        // Starts hidden until showFocus or a later call opens it.
        FFocusPanel!!.visibility = View.GONE

        FFocusBtn = findViewById(R.id.addfocusbtn) as Button
        FFocusBtn!!.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View) {
                // Passes the user current at click time, which may be null if none was ever
                // assigned.
                onFocusBtnClicked?.invoke(v, user)
            }
        })

        FImgShare = findViewById(R.id.iv_share) as ImageView
        FImgShare!!.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                OnShareBtnClicked?.invoke(FDrawing)
            }
        })

        FHeadIcon!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onHeadIconClicked?.invoke(user)
            }
        })

        FImageOptions = HqImageOptions.smallHeadIconOptions

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HqUserView)
        // Visits only the attributes actually set in XML, so an unset showFocus leaves the panel
        // hidden.
        for (i in 0..typedArray.indexCount-1) {
            when(val subAttr = typedArray.getIndex(i)) {
                R.styleable.HqUserView_showFocus -> setFocusPanelVisible(typedArray.getBoolean(subAttr, true))
                // Gives the time label its initial text. The time property can later replace it.
                R.styleable.HqUserView_showTime -> FTvTime?.text = typedArray.getString(subAttr)
                else -> {}
            }
        }
        typedArray.recycle()
    }

    private fun InitIconView() {
    }

    fun SetShareBtnVisible(visible: Boolean) {
        FImgShare!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun SetTimeVisible(visible: Boolean) {
        FTvTime!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Reads the view's real visibility, not the FocusPanelVisible flag.
     */
    fun getFocusPanelVisible(): Boolean { return FFocusPanel!!.visibility == View.VISIBLE }

    /**
     * Takes effect only at the next user assignment or IsFocused update.
     */
    fun setEnableFocus(v: Boolean) { FEnableFocus = v }
    fun getEnableFocus(): Boolean { return FEnableFocus }

    fun setFocusPanelVisible(v: Boolean) {
        FocusPanelVisible = v
        if (v) FFocusPanel!!.visibility = View.VISIBLE else FFocusPanel!!.visibility = View.GONE
    }
}
