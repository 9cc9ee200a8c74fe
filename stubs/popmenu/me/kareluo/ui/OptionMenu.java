package me.kareluo.ui;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the pop menu library's menu item (written from its callers): a title, an id the
 * caller compares in its click handler, and an optional icon.
 */
public class a_2 {
    String title;
    int id;
    Drawable drawable;

    public a_2(String title) {
        this.title = title;
    }

    public void a(int id) {
        this.id = id;
    }

    public void a(Drawable drawable) {
        this.drawable = drawable;
    }

    public int a() {
        return id;
    }
}
