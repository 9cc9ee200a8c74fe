/*
 * Base type for drawable elements: subclasses supply their bounds and a renderer-dependent path,
 * while display and visibility are kept as entries in the inherited attribute map.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.melnoto.svg.SvgElement;
import com.melnoto.svg.rendering.SvgRenderer;

/**
 * 可见元素负责所有可呈现项目.
 */
 public abstract class SvgVisualElement extends SvgElement implements Cloneable {

    protected Path path;

    public SvgVisualElement() {
        super();
    }


    /**
     * 判断是否可见，显示:block;
     * 隐藏:none;
     */
    protected boolean displayable() {
        String display = (String) attributes.get("display");
        // Shown unless display is exactly "none"; a missing or empty value counts as displayable.
        return TextUtils.isEmpty(display) || !"none".equals(display);
    }

    public abstract RectF getBounds();

    public String getDisplay() {
        return (String) attributes.get("display");
    }

    public PointF getLocation() {
        // The location is the top-left corner of getBounds, which is called twice here.
        return new PointF(getBounds().left, getBounds().top);
    }

    public abstract Path getPath(SvgRenderer bounds);

    public boolean isVisible() {
        // The stored entry is unboxed, so setVisible must have been called first; with no entry
        // this throws NullPointerException.
        return (boolean) attributes.get("visibility");
    }

    public void setDisplay(String value) {
        attributes.put("display", value);
    }

    public void setVisible(boolean value) {
        attributes.put("visibility", value);
    }

}
