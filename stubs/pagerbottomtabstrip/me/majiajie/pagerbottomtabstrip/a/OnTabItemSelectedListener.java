// Stand-in for the bottom tab bar library (not served): told when a tab is picked.
package me.majiajie.pagerbottomtabstrip.a;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
