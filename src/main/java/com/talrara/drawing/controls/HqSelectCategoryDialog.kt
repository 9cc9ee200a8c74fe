/*
 * Popup anchored at the bottom that lets the user pick an HqCategory on a wheel and returns it
 * through the constructor's callback. FillCats must run before the popup is used: it binds the
 * wheel, seeds the selection with the first item, tracks wheel changes and wires the OK button.
 * Show places the popup at the bottom center, and the overridden showAtLocation slides the content
 * up each time the popup is shown.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import com.talrara.drawing.R
import com.talrara.drawing.classes.HqCategory
import com.aigestudio.wheelpicker.WheelPicker

class HqSelectCategoryDialog : PopupWindow {

    var SelectedCategory: HqCategory? = null
        get() = FSelectedCategory
    private var FSelectedCategory: HqCategory? = null

    constructor(context: Context, width: Int, height: Int, callback:(HqCategory?)->Unit) : super(
        LayoutInflater.from(context).inflate(R.layout.dialog_select_category, null)
        , width
        , height){

        FCallBack = callback
    }

    private var FCallBack : ((HqCategory?)->Unit)? = null
    private var FDrawingCats : WheelPicker? = null

    /**
     * Requires a non-empty list, because list[0] throws otherwise; calling it again replaces the
     * data, the selection and both listeners.
     */
    fun FillCats(list : List<HqCategory>){
        FDrawingCats = contentView.findViewById(R.id.drawingcats) as WheelPicker
        FDrawingCats!!.setData(list)
        FSelectedCategory = list[0]
        FDrawingCats!!.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, item: Any?, position: Int) {
                FSelectedCategory = item as HqCategory
            }
        })

        contentView.findViewById<View>(R.id.btn_selectok).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Dismisses first, then reports the last wheel selection, or the first item if the
                // wheel was never moved.
                dismiss()
                FCallBack?.invoke(FSelectedCategory)
            }
        })
    }

    fun Show(view : View){
        showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }
    // Slides the content up from the bottom when shown
    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // Y runs from 1f to 0f of the parent's height, so the content starts one full parent
        // height below its place and reaches it in 200 ms.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 1f,
            Animation.RELATIVE_TO_PARENT, 0f)
        animation.setInterpolator(AccelerateInterpolator())
        animation.setDuration(200)
        contentView.startAnimation(animation)
    }
}
