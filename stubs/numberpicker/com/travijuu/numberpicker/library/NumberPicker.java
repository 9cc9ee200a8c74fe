// Stand-in for the number picker library (not served): "-" button, editable value, "+" button,
// kept within min..max, stepping by the unit and reporting each change to the listener.
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.travijuu.numberpicker.library.a.ValueChangeAction;
import com.travijuu.numberpicker.library.b.ValueChangedListener;

public class NumberPicker extends LinearLayout {
    private int FMin = 0;
    private int FMax = 100;
    private int FUnit = 1;
    private int FValue = 0;
    private ValueChangedListener FListener;
    private final EditText FEdit;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button dec = new Button(context);
        dec.setText("-");
        Button inc = new Button(context);
        inc.setText("+");
        FEdit = new EditText(context);
        FEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        FEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        FEdit.setGravity(Gravity.CENTER);
        FEdit.setSingleLine();
        addView(dec);
        addView(FEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(inc);
        dec.setOnClickListener(v -> change(FValue - FUnit, ValueChangeAction.DECREMENT));
        inc.setOnClickListener(v -> change(FValue + FUnit, ValueChangeAction.INCREMENT));
        FEdit.setOnEditorActionListener((v, actionId, event) -> {
            try {
                change(Integer.parseInt(FEdit.getText().toString().trim()), ValueChangeAction.MANUAL);
            } catch (NumberFormatException e) {
                show();
            }
            return false;
        });
        show();
    }

    private void change(int value, ValueChangeAction action) {
        int old = FValue;
        setValue(value);
        if (FValue != old && FListener != null) FListener.valueChanged(FValue, action);
    }

    private void show() {
        FEdit.setText(String.valueOf(FValue));
    }

    public void setMin(int min) {
        FMin = min;
        setValue(FValue);
    }

    public void setMax(int max) {
        FMax = max;
        setValue(FValue);
    }

    public void setUnit(int unit) {
        FUnit = unit;
    }

    // Sets the value shown, clamped to min..max; the listener hears only the user's changes.
    public void setValue(int value) {
        FValue = Math.max(FMin, Math.min(FMax, value));
        show();
    }

    public int getValue() {
        return FValue;
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        FListener = listener;
    }
}
