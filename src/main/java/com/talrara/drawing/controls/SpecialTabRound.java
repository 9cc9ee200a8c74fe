/*
 * A bottom-bar tab item for the pagerbottomtabstrip library that inflates an icon, a title and a
 * message badge into itself. initialize stores the default and checked drawables and sets the
 * title. setChecked then swaps the icon and the title colour between the two states. Badge calls
 * are passed straight to the RoundMessageView.
 */
package com.talrara.drawing.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrara.drawing.R;

import me.majiajie.pagerbottomtabstrip.internal.RoundMessageView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public class SpecialTabRound extends BaseTabItem {
    private int mDefaultDrawable;
    private int mCheckedDrawable;
    private ImageView mIcon;
    private final TextView mTitle;
    private final RoundMessageView mMessages;
    /**
     * Both colours start with the same value, so checked and unchecked titles look alike until one
     * of the colour setters changes them.
     */
    private int mDefaultTextColor = 0x56000000;
    private int mCheckedTextColor = 0x56000000;

    public SpecialTabRound(Context context) {
        this(context, null);
    }

    public SpecialTabRound(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SpecialTabRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.item_only_icon, this, true);

        mIcon = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView)findViewById(R.id.title);
        mMessages = (RoundMessageView)findViewById(R.id.messages);
    }

    @Override
    public String getTitle(){
        // Reads the title back from the TextView, so it returns whatever initialize last set.
        return mTitle.getText().toString();
    }

    /**
     * This only stores the drawables. The icon does not change until the next setChecked call, so
     * call setChecked after initialize to show an icon.
     */
    public void initialize(int defaultDrawable, int checkedDrawable, String title){
        mDefaultDrawable = defaultDrawable;
        mCheckedDrawable = checkedDrawable;
        mTitle.setText(title);
    }

    @Override
    public void setChecked(boolean checked){
        if (checked){
            mIcon.setImageResource(mCheckedDrawable);
            mTitle.setTextColor(mCheckedTextColor);
        }else {
            mIcon.setImageResource(mDefaultDrawable);
            mTitle.setTextColor(mDefaultTextColor);
        }
    }

    @Override
    public void setHasMessage(boolean hasMessage){
        mMessages.setHasMessage(hasMessage);
    }

    @Override
    public void setMessageNumber(int number){
        mMessages.setMessageNumber(number);
    }

    /**
     * The colour setters only store the value. It is applied on the next setChecked call, not to
     * the title currently shown.
     */
    public void setTextDefaultColor(int defaultColor){
        mDefaultTextColor = defaultColor;
    }

    public void setTextCheckedColor(int checkedColor){
        mCheckedTextColor = checkedColor;
    }
}
