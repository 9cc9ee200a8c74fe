/*
 * Models an svg root or nested fragment whose x, y, width, height, viewBox and preserveAspectRatio
 * live in the inherited attributes map, so each getter casts what the matching setter stored.
 * Writing the start tag adds namespace declarations and version 1.1, and getBounds merges the
 * bounds of child shapes and nested fragments into one rectangle.
 */
package com.melnoto.svg.documentstructure;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SizeF;

import com.melnoto.svg.SvgAttributeAttribute;
import com.melnoto.svg.SvgElement;
import com.melnoto.svg.basicshapes.SvgVisualElement;
import com.melnoto.svg.datatypes.SvgPreserveAspectRatio;
import com.melnoto.svg.datatypes.SvgPreserveAspectRatioAlign;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.datatypes.SvgViewBox;
import com.melnoto.svg.painting.ISvgBoundable;

import java.util.Map;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.helpers.AttributesImpl;

// Represents a Svg document fragment
public class SvgFragment extends SvgElement implements ISvgPreserveAspectRatio, ISvgBoundable {

    public static final Uri Namespace = Uri.parse("http://www.w3.org/2000/svg");

    private SvgPreserveAspectRatio aspectRatio;

    /**
     * Defaults are no x or y, a size of 100% by 100%, an empty viewBox, and xMidYMid as the aspect
     * ratio fallback, which is kept in a field rather than the map.
     */
    public SvgFragment() {
        setX(SvgUnit.None);
        setY(SvgUnit.None);
        setHeight(new SvgUnit(SvgUnit.SvgUnitType.percent, 100));
        setWidth(new SvgUnit(SvgUnit.SvgUnitType.percent, 100));
        setViewBox(SvgViewBox.Empty);
        aspectRatio = new SvgPreserveAspectRatio(SvgPreserveAspectRatioAlign.xMidYMid);
    }

    // Overridden so we can add namespaces.
    @Override
    protected void WriteStartElement(TransformerHandler writer) {
        AttributesImpl attrs = new AttributesImpl();
        // An empty prefix becomes the default xmlns declaration; any other key k becomes xmlns:k.
        for(Map.Entry<String, String> e: SvgAttributeAttribute.getNamespaces().entrySet()) {
            if(TextUtils.isEmpty(e.getKey())) {
                attrs.addAttribute("", "", "xmlns", "string", e.getValue());
            } else {
                attrs.addAttribute("", "", "xmlns:" + e.getKey(), "string", e.getValue());
            }
        }
        attrs.addAttribute("", "", "version", "string", "1.1");
        super.WriteStartElement(writer, attrs);
    }
    
    public SvgPreserveAspectRatio getAspectRatio() {
        // Without the attribute, the default set in the constructor (xMidYMid) is returned.
        Object attribute = attributes.get("preserveAspectRatio");
        return attribute != null ? (SvgPreserveAspectRatio) attribute : aspectRatio;
    }

    /**
     * Writes only to the map, so the field set in the constructor remains the fallback used while
     * no attribute is stored.
     */
    public void setAspectRatio(SvgPreserveAspectRatio par) {
        attributes.put("preserveAspectRatio", par);
    }

    public RectF getBounds() {
        RectF ret = new RectF();
        // Nested fragments are shifted by their own x and y values, other visual elements give
        // their bounds as they are, and any other child leaves an empty RectF.
        for (SvgElement e : getChildren().getElements()) {
            RectF childRect = new RectF();
            if (e instanceof SvgFragment) {
                childRect = ((SvgFragment) e).getBounds();
                childRect.offset(((SvgFragment) e).getX().getValue(), ((SvgFragment) e).getY().getValue());
            } else if (e instanceof SvgVisualElement) {
                childRect = ((SvgVisualElement) e).getBounds();
            }

            // RectF.isEmpty is true when width or height is zero or less, so such children never
            // widen the result; for example (0,0,10,10) followed by (5,5,20,20) merges to
            // (0,0,20,20).
            if (!childRect.isEmpty()) {
                if (!ret.isEmpty()) {
                    float left = Math.min(ret.left, childRect.left);
                    float top = Math.min(ret.top, childRect.top);
                    float right = Math.max(ret.right, childRect.right);
                    float bottom = Math.max(ret.bottom, childRect.bottom);
                    childRect = new RectF(left, top, right, bottom);
                }
            } else {
                // empty child: keep the bounds collected so far
                childRect = ret;
            }

            ret = childRect;
        }
        return ret;
    }

    public SvgUnit getHeight() {
        return (SvgUnit) attributes.get("height");
    }
    public void setHeight(SvgUnit height) {
        attributes.put("height", height);
    }
    public SvgUnit getWidth() {
        return (SvgUnit) attributes.get("width");
    }
    public void setWidth(SvgUnit width) {
        attributes.put("width", width);
    }

    public String getVersion() {
        return (String) attributes.get("version");
    }

    public void setVersion(String version) {
        attributes.put("version", version);
    }

    /**
     * Returns null when no viewBox is stored.
     */
    public SvgViewBox getViewBox() {
        return attributes.get("viewBox") != null ? 
                (SvgViewBox) attributes.get("viewBox") : null;
    }

    public void setViewBox(SvgViewBox viewBox) {
        attributes.put("viewBox", viewBox);
    }

    public SvgUnit getX() {
        return (SvgUnit) attributes.get("x");
    }

    public void setX(SvgUnit x) {
        attributes.put("x", x);
    }

    public SvgUnit getY() {
        return (SvgUnit) attributes.get("y");
    }

    public void setY(SvgUnit y){
        attributes.put("y", y);
    }

    /**
     * Takes only the number via getValue; the unit type, such as percent, is not applied here.
     */
    public float height() {
        return getHeight().getValue();
    }

    /**
     * Always (0, 0); x and y are not consulted.
     */
    public PointF getLocation() {
        return new PointF(0, 0);
    }

    /**
     * SizeF exists only from API level 21.
     */
    @TargetApi(21)
    public SizeF getSize() {
        return new SizeF(width(), height());
    }

    public float width() {
        return getWidth().getValue();
    }
}
