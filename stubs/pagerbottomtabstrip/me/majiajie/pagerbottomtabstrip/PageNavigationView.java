// Stand-in for the bottom tab bar library (not served): the bar. custom() starts building it from
// tabs; the controller built selects tabs and tells its listeners.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public class PageNavigationView extends FrameLayout {

    public PageNavigationView(Context context) {
        this(context, null);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBuilder custom() {
        return new CustomBuilder();
    }

    public final class CustomBuilder {
        private final List<BaseTabItem> FItems = new ArrayList<>();

        public CustomBuilder addItem(BaseTabItem item) {
            FItems.add(item);
            return this;
        }

        // Lays the tabs out side by side, equally wide, the first one selected.
        public NavigationController build() {
            removeAllViews();
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            NavigationController controller = new NavigationController(FItems);
            for (int i = 0; i < FItems.size(); i++) {
                final int index = i;
                BaseTabItem item = FItems.get(i);
                row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                item.setOnClickListener(v -> controller.setSelect(index));
            }
            return controller;
        }
    }
}
