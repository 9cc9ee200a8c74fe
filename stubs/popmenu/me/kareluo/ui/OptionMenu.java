package me.kareluo.ui;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the pop menu library's menu item (written from its callers): a title, an id the
 * caller compares in its click handler, and an optional icon.
 */
public class OptionMenu {
    String title;
    int id;
    Drawable drawable;

    public OptionMenu(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getId() {
        return id;
    }
}
