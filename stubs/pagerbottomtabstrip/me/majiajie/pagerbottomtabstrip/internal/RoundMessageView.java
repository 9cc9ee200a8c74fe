// Stand-in for the bottom tab bar library (not served): the red badge of a tab, a dot or a count.
package me.majiajie.pagerbottomtabstrip.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class RoundMessageView extends TextView {
    private boolean FHasMessage;
    private int FNumber;

    public RoundMessageView(Context context) {
        this(context, null);
    }

    public RoundMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        show();
    }

    public void setHasMessage(boolean hasMessage) {
        FHasMessage = hasMessage;
        show();
    }

    public void setMessageNumber(int number) {
        FNumber = number;
        show();
    }

    private void show() {
        setText(FNumber > 0 ? (FNumber > 99 ? "99+" : String.valueOf(FNumber)) : "");
        setVisibility(FNumber > 0 || FHasMessage ? VISIBLE : INVISIBLE);
    }
}
