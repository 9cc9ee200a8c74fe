/*
 * Provides a preference row with an extra button, and exposes button and summary taps as optional
 * callbacks. The title is stored in a field, so a title set before onCreateView is applied when
 * the view is built, and a title set afterwards is written straight to the button.
 */
package com.talrara.drawing.controls

import android.content.Context
import android.preference.Preference
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.talrara.drawing.R

class HqButtonPreference : Preference {
    private var mWidgetContainer: LinearLayout? = null
    private var FButton: Button? = null
    private var FButtonTitle: String = ""

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun onBindView(view: View)
    {
        super.onBindView(view)
    }

    override fun onCreateView(parent: ViewGroup): View
    {
        // A new view is built each time the preference framework asks, and FButton then points at
        // the newest button.
        val rootView = LayoutInflater.from(context).inflate(R.layout.ctrl_button_prefrence, parent, false)
        FButton = rootView.findViewById(R.id.btn_prefbtn) as Button
        FButton!!.setOnClickListener { if (OnButtonClicked != null) OnButtonClicked!!(FButton!!) }


        // With an empty stored title, the button keeps the text from the layout.
        if (!TextUtils.isEmpty(FButtonTitle))
        {
            FButton!!.text = FButtonTitle
        }

        // The inflated layout must contain android.R.id.summary, or the non-null assertion throws.
        val summary = rootView.findViewById<View>(android.R.id.summary)!!
        summary.setOnClickListener { if (OnSummaryClicked != null) OnSummaryClicked!!(summary)  }

        return rootView
    }

    fun setButtonTitle(buttonTitle: CharSequence?)
    {
        if (FButton != null)
            FButton!!.text = buttonTitle
        // Keeps the title as a string so that it can be applied again whenever onCreateView builds
        // a new view.
        FButtonTitle = "$buttonTitle"
    }
    fun getButtonTitle(): CharSequence
    {
        return FButtonTitle
    }

    var OnButtonClicked: ((View)->Unit)? = null
    var OnSummaryClicked: ((View)->Unit)? = null

}
