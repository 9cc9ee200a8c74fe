/*
 * A compound row control that inflates the linebtn layout into itself and keeps references to its
 * text, trailing image and background panel. The constructor reads the btnText attribute from the
 * FYBlockBtn styleable to set the starting text. After that, the row is restyled only through the
 * Set methods, which pass values straight to those children.
 */
package com.talrara.drawing.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrara.drawing.R;

public class FYLineBtn extends LinearLayout {
    private TextView FTextView = null;
    private ImageView FGoImg = null;
    private View FBtnPanel = null;


    public FYLineBtn(Context context) {
        this(context, null);
    }

    public FYLineBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.linebtn, this, true);
        FTextView = (TextView)findViewById(R.id.linebtntext);
        FGoImg = (ImageView)findViewById(R.id.goimg);
        FBtnPanel = findViewById(R.id.btnpanel);
        // A non-clickable text view does not consume touches, so taps on the text reach the row's
        // own click handling.
        FTextView.setClickable(false);
        // Attribute parsing is skipped in the layout editor preview, so the preview shows the
        // layout's default text.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FYBlockBtn);
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    // text attribute: either a string resource or a literal
                    case R.styleable.FYBlockBtn_btnText:
                        int id = a.getResourceId(attr, 0);
                        // A positive id means the attribute referenced a string resource, which is
                        // set by id. A literal such as "Settings" gives id 0 and is read with
                        // getString instead.
                        if (id > 0) {
                            FTextView.setText(id);
                        } else {
                            FTextView.setText(a.getString(attr));
                        }
                        break;
                }
            }
        }
    }

    public void SetBackColor(int color) {
        FBtnPanel.setBackgroundColor(color);
    }

    public void SetGoVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the image's space, so the text does not shift when the
        // image is hidden.
        FGoImg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void SetText(int id) {
        FTextView.setText(id);
    }

    public void SetText(CharSequence text) {
        FTextView.setText(text);
    }

    public void SetTextColor(int value) {
        FTextView.setTextColor(value);
    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels (sp).
     */
    public void SetTextSize(int value) {
        FTextView.setTextSize(value);
    }

}
