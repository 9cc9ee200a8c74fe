// Stand-in for the bottom tab bar library (not served): a tab that shows only its icon.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;

public class OnlyIconMaterialItemView extends MaterialItemView {

    public OnlyIconMaterialItemView(Context context) {
        super(context);
        FTitle.setVisibility(GONE);
    }
}
