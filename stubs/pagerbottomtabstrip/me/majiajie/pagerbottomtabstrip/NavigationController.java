// Stand-in for the bottom tab bar library (not served): keeps which tab is selected, checks it and
// tells the listeners of each pick (a new tab, or the selected one again).
package me.majiajie.pagerbottomtabstrip;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.a.OnTabItemSelectedListener;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public class NavigationController {
    private final List<BaseTabItem> FItems;
    private final List<OnTabItemSelectedListener> FListeners = new ArrayList<>();
    private int FSelected = -1;

    NavigationController(List<BaseTabItem> items) {
        FItems = items;
        if (!items.isEmpty()) {
            FSelected = 0;
            for (int i = 0; i < items.size(); i++) items.get(i).setChecked(i == 0);
        }
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        FListeners.add(listener);
    }

    public void setSelect(int index) {
        if (index < 0 || index >= FItems.size()) return;
        int old = FSelected;
        if (index == old) {
            for (OnTabItemSelectedListener l : new ArrayList<>(FListeners)) l.onRepeat(index);
            return;
        }
        FSelected = index;
        if (old >= 0) FItems.get(old).setChecked(false);
        FItems.get(index).setChecked(true);
        for (OnTabItemSelectedListener l : new ArrayList<>(FListeners)) l.onSelected(index, old);
    }
}
