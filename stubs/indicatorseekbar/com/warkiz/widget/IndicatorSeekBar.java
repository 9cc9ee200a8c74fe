// Stand-in for the IndicatorSeekBar widget library (not served): a plain SeekBar with the
// members the brush panel calls, range taken from android:min/max or isb_min/isb_max.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.talrara.drawing.R;

public class IndicatorSeekBar extends SeekBar {

    // Seek events as the callers receive them.
    public interface OnSeekChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
            int max = Math.round(a.getFloat(R.styleable.IndicatorSeekBar_isb_max, getMax()));
            int min = Math.round(a.getFloat(R.styleable.IndicatorSeekBar_isb_min, getMin()));
            setMax(max);
            setMin(min);
            setProgress(Math.round(a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, getProgress())));
            a.recycle();
        }
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    /**
     * This stub never calls onSectionChanged, passes the whole-number progress as progressFloat
     * and always passes 0 as thumbPosition, whereas the IndicatorSeekBar library reports tick
     * changes, a float progress and the thumb's tick position.
     */
    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this, 0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
