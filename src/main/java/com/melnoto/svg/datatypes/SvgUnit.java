/*
 * Represents an SVG length as a float tagged with a unit type and converts it to device values.
 * toDeviceValue resolves percentages against the renderer's boundable or the target's owner
 * document and hands every other type to floatValueX, which scales by the renderer's DPI, font
 * size, x-height or viewport width. The floatValue overloads do similar scaling from an explicit
 * DPI or reference size. getHalf and toAbs always build new units; add and sub do too, except that
 * they return this unchanged when the other operand is zero.
 */
package com.melnoto.svg.datatypes;

import android.graphics.PointF;

import com.melnoto.svg.Box;
import com.melnoto.svg.SvgElement;
import com.melnoto.svg.painting.ISvgBoundable;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgUnit implements Cloneable {

    /**
     * A none-typed zero; its empty flag is false because only user units of 0 are flagged.
     */
    public static SvgUnit None = new SvgUnit(SvgUnitType.none, 0f);

    /**
     * A user-typed zero, the one combination the two-argument constructor flags as empty;
     * SvgUnitCollection.isNullOrEmpty compares against this and None by reference.
     */
    public static SvgUnit Empty = new SvgUnit(SvgUnitType.user, 0f);

    public enum UnitRenderingType {
        Other, // not defined, for transform, results are traditionally 0..1
        Horizontal, // relative to a width
        HorizontalOffset, // relative to an x location
        Vertical, // relative to a height
        VerticalOffset // relative to a y location
    }

    public enum SvgUnitType {
        /**
         * 表示所有的长度都是确定的，不需要任何参照
         */
        none,
        /**
         * 表示像素
         */
        px,
        /**
         * 表示当前字体的em高度
         */
        em,
        /**
         * 表示当前字体的ex高度，即字母x的高度
         */
        ex,
        /**
         * 表示百分之多少
         */
        percent,

        /**
         * Every conversion passes user values through unscaled, the same as px and none.
         */
        user,

        /**移动用户
         */
        dp,
        /**
         * 表示英寸，1寸相当于2.54厘米
         */
        in,
        /**
         * 表示厘米，0.39English
         */
        cm,
        /**
         * 表示毫米，1毫米相当于0.039English
         */
        mm,
        /**
         * 12Point
         */
        pc,
        /**
         *
         1/72 English
         */
        pt
    }

    //region Fields
    private SvgUnitType type;
    private float value;

    private float deviceValue;
    /**
     * Set only by the constructors; setValue does not update it.
     */
    private boolean IsEmpty;
    //endregion

    //region Constructors
    public SvgUnit(float userUnits) {
        // The single-float constructor always makes a px unit and never flags it empty, even for
        // 0.
        IsEmpty = false;
        this.value = userUnits;
        type = SvgUnitType.px;
    }

    public SvgUnit(SvgUnitType unit, float value) {
        IsEmpty = false;
        // Only a user unit of 0 counts as empty; new SvgUnit(px, 0) is zero but not empty.
        if ((SvgUnitType.user == unit) && (value == 0)) {
            this.IsEmpty = true;
        }
        this.type = unit;
        this.value = value;
    }
    //endregion

    private static final double SQRT2 = 1.414213562373095;

    /**
     * Converts this unit to a device value; percentages are resolved against the bounding box.
     */
    public float toDeviceValue(SvgRenderer renderer, UnitRenderingType type, SvgElement target) {
        if (this.type == SvgUnitType.percent) {
            // A renderer takes precedence; without one the target's owner document is used, and
            // with neither the raw value is returned unscaled.
            ISvgBoundable objBounding = (renderer == null) ? ((target == null) ? null : target.getOwnerDocument()) : renderer.getBoundable();
            if (objBounding == null) {
                return deviceValue = this.value;
            }

            float width = objBounding.width();
            float height = objBounding.height();
            // Example: a 300 by 400 box at 10% gives 30 Horizontal, 40 Vertical, location.x+30
            // HorizontalOffset, and for other types 500/sqrt(2)*10/100, about 35.36.
            switch (type) {
                case Horizontal:
                    return deviceValue = width / 100f * this.value;
                case HorizontalOffset:
                    return deviceValue = objBounding.getLocation().x + (width / 100f * this.value);
                case Vertical:
                    return deviceValue = height / 100f * this.value;
                case VerticalOffset:
                    return deviceValue = objBounding.getLocation().y + (height / 100f * this.value);
                default:
                    // Relative to the diagonal divided by sqrt(2)
                    return deviceValue = (float) (Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) / Math.sqrt(2.0) * this.value / 100);
            }
        } else {
            // Non-percentage units ignore the rendering type and target, and only the renderer is
            // passed on.
            return deviceValue = floatValueX(renderer);
        }
    }

    //region Methods
    public static PointF getDevicePoint(SvgUnit x, SvgUnit y, SvgRenderer bounds, SvgElement target) {
        // x is resolved horizontally and y vertically, so percentages use the width and the height
        // respectively.
        return new PointF(x.toDeviceValue(bounds, UnitRenderingType.Horizontal, target),
                y.toDeviceValue(bounds, UnitRenderingType.Vertical, target));
    }

    public SvgUnit add(SvgUnit other, SvgRenderer bounds) {
        // Returns this same instance when the other operand is zero; otherwise both sides go
        // through floatValueX and the sum is a px unit, e.g. 1in + 4px at 96 DPI gives 100px.
        if (other.isZero()) {
            return this;
        } else {
            float fTemp = (this.floatValueX(bounds)
                    + other.floatValueX(bounds));

            return new SvgUnit(SvgUnitType.px, fTemp);
        }
    }
    //endregion

    public float floatValue(float dpi) {
        float result = value;
        // Scales by the given DPI: 2in at 96 DPI gives 192, 72pt at 96 gives about 96, and 10dp at
        // 320 gives 20; em, ex, pc and percent fall through unscaled.
        switch (type) {
            case px:
                break;
            case in:
                result = value * dpi;
                break;
            case pt:
                result = value * 0.013888889f * dpi;
                break;
            case cm:
                result = value * 0.39370078f * dpi;
                break;
            case mm:
                result = value * 0.03937008f * dpi;
                break;
            case dp:
                result = value * dpi / 160f;
                break;
            case none:
            case user:
            default:
                break;
        }

        return result;
    }

    public float floatValue(float dpi, float size) {
        float result = value;
        // em and percent use the supplied size, e.g. 2em with size 16 gives 32 and 50% of 200
        // gives 100; ex, dp and pc stay unscaled.
        switch (type) {
            case px:
                break;
            case in:
                result = value * dpi;
                break;
            case pt:
                result = value * dpi / 72;
                break;
            case cm:
                result = value * dpi / 2.540f;
                break;
            case mm:
                result = value * dpi / 25.4f;
                break;
            case em:
                result = value * size;
                break;
            case percent:
                result = value * size / 100f;
                break;
            case none:
            case user:
            default:
                break;
        }

        return result;
    }

    public float floatValue(SvgRenderer bounds) {
        // The renderer is dereferenced for percentages, so it must be non-null there.
        if (type == SvgUnitType.percent) {
            Box viewPort = bounds.getCurrentViewPortInUserUnits();
            if (viewPort == null) {
                return value;
            }

            float percent;
            float width = viewPort.width();
            float height = viewPort.height();
            // A square viewport uses its side; otherwise the diagonal over SQRT2 is used, e.g. 300
            // by 400 at 10% gives 500/1.414*0.1, about 35.36.
            if (width == height) {
                percent = width * value / 100f;
            } else {
                // Relative to the diagonal divided by sqrt(2)
                percent = (float) (Math.sqrt(height * height + width * width) / SQRT2) * value / 100;
            }

            return percent;
        } else {
            return floatValueX(bounds);
        }
    }

    public float floatValue(SvgRenderer context, float size) {
        // Only percentages use the explicit size; every other type goes to floatValue(context).
        if (type == SvgUnitType.percent) {
            return value * size / 100f;
        } else {
            return floatValue(context);
        }
    }

    public float floatValueX(SvgRenderer bounds) {
        float result = value;
        // Only in, pt, cm, mm, em, ex, percent and pc read from the renderer; other types keep
        // their value unscaled and so accept a null renderer.
        switch (type) {
            case px:
            case none:
            case user:
                break;
            case in:
                result = value * bounds.getDPI();
                break;
            case pt:
                result = value * bounds.getDPI() / 72;
                break;
            case cm:
                result = value * bounds.getDPI() / 2.540f;
                break;
            case mm:
                result = value * bounds.getDPI() / 25.4f;
                break;
            case em:
                result = value * bounds.getCurrentFontSize();
                break;
            case ex:
                result = value * bounds.getCurrentFontXHeight();
                break;
            case percent: {
                // Unlike floatValue(SvgRenderer), percentages here always use the viewport width,
                // e.g. 25% of a 400-wide viewport gives 100.
                Box viewPort = bounds.getCurrentViewPortInUserUnits();
                if (viewPort == null) {
                    // No viewport: keep the raw value
                    break;
                }
                result = value * viewPort.width() / 100f;
                break;
            }
            case pc:
                // A pica is a sixth of the DPI here: 3pc at 96 DPI gives 48.
                result = value * bounds.getDPI() / 6f;
                break;
            default:
                // let value remain
                break;
        }

        return result;
    }

    public SvgUnit getHalf() {
        // Keeps the unit type and halves only the raw value, so 3in becomes 1.5in rather than a
        // device value.
        return new SvgUnit(this.type, this.value / 2);
    }

    public SvgUnitType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public int hashCode() {
        // Identity hash, which agrees with the inherited identity equals.
        return super.hashCode();
    }

    /**
     * Checks if this unit is empty, i.e. a user unit with a value of 0.
     */
    public boolean isEmpty() {
        // Reflects only the value given at construction; setValue does not change it.
        return IsEmpty;
    }

    public boolean isNegative() {
        return value < 0;
    }

    public boolean isZero() {
        return value == 0;
    }

    /**
     * Changes this instance in place, so every holder of it, including the shared None and Empty
     * constants, sees the new value.
     */
    public void setValue(float value) {
        this.value = value;
    }

    public SvgUnit sub(SvgUnit other, SvgRenderer bounds) {
        // Mirrors add: a zero operand returns this instance; otherwise the difference is a px
        // unit, e.g. 2cm - 10px at 254 DPI gives 190px.
        if (other.isZero()) {
            return this;
        } else {
            SvgUnitType unit = SvgUnitType.px;

            float fTemp = (this.floatValueX(bounds) - other.floatValueX(bounds));

            return new SvgUnit(unit, fTemp);
        }
    }

    public SvgUnit toAbs() {
        return new SvgUnit(this.type, Math.abs(this.value));
    }

    @Override
    public String toString() {
        // The suffix is the enum name, with percent shown as % and none as nothing: 12.0px, 50.0%,
        // 3.0, and a user unit prints as 5.0user.
        String sValue = type.name();

        if (type == SvgUnitType.percent) {
            sValue = "%";
        } else if (type == SvgUnitType.none) {
            sValue = "";
        }

        return String.valueOf(this.value) + sValue;
    }


}
