// Stand-in for the WheelPicker library (not served): the framework's wheel (NumberPicker) over a
// list of items, showing each item's text and reporting the item scrolled to.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> FData = new ArrayList<>();

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<?> data) {
        FData = data;
        String[] names = new String[Math.max(1, data.size())];
        for (int i = 0; i < names.length; i++) names[i] = i < data.size() ? String.valueOf(data.get(i)) : "";
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
        setValue(0);
        setWrapSelectorWheel(false);
    }

    public List<?> getData() {
        return FData;
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // This listener runs on every value change while the wheel scrolls, whereas the library's
        // wheel reports an item only once scrolling stops.
        setOnValueChangedListener(listener == null ? null : (picker, oldVal, newVal) -> {
            if (newVal < FData.size()) listener.onItemSelected(this, FData.get(newVal), newVal);
        });
    }
}
