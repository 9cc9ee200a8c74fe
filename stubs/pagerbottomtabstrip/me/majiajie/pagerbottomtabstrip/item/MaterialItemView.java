// Stand-in for the bottom tab bar library (not served): a tab with an icon over its title, both
// switching to the checked icon and colour when the tab is checked, and a message badge.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.internal.RoundMessageView;

public class MaterialItemView extends BaseTabItem {
    protected final ImageView FIcon;
    protected final TextView FTitle;
    private final RoundMessageView FBadge;
    private Drawable FDrawable;
    private Drawable FCheckedDrawable;
    private int FColor;
    private int FCheckedColor;
    private boolean FChecked;

    public MaterialItemView(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        FIcon = new ImageView(context);
        FTitle = new TextView(context);
        FTitle.setGravity(Gravity.CENTER);
        box.addView(FIcon);
        box.addView(FTitle);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        FBadge = new RoundMessageView(context);
        addView(FBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        FBadge.setTranslationX(12 * getResources().getDisplayMetrics().density);
    }

    // Title, icon, checked icon, title colour, checked title colour.
    public void initialize(String title, Drawable drawable, Drawable checkedDrawable, int color, int checkedColor) {
        FTitle.setText(title);
        FDrawable = drawable;
        FCheckedDrawable = checkedDrawable;
        FColor = color;
        FCheckedColor = checkedColor;
        setChecked(FChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        FChecked = checked;
        FIcon.setImageDrawable(checked ? FCheckedDrawable : FDrawable);
        FTitle.setTextColor(checked ? FCheckedColor : FColor);
    }

    @Override
    public void setMessageNumber(int number) {
        FBadge.setMessageNumber(number);
    }

    @Override
    public void setHasMessage(boolean hasMessage) {
        FBadge.setHasMessage(hasMessage);
    }

    @Override
    public String getTitle() {
        return FTitle.getText().toString();
    }
}
