// Stand-in for the SwitchButton library (not served): a framework Switch that can also be set
// without telling its listener.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {
    private OnCheckedChangeListener FListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        FListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    // Shows the state at once and fires no change event.
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        OnCheckedChangeListener listener = FListener;
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(listener);
    }
}
