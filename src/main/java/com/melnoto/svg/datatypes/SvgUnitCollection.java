package com.melnoto.svg.datatypes;

import java.util.ArrayList;

/**
 * 	属性 <length>用来定义长度的单位。长度单位字符之间不能有空白。
 * 	length ::= number | number unit
 * 	number ::= [+ |-]? integer | [+ |-]? real
 *	unit ::= em | ex | px | pt | pc | cm | mm | in
 */
public class SvgUnitCollection extends ArrayList<SvgUnit> {

    /**
     * True for null, for empty, or for a single element that is the shared Empty or None instance.
     * A separately built zero unit does not count.
     */
    public static boolean isNullOrEmpty(SvgUnitCollection svgUnitCollection) {
        return (svgUnitCollection == null) || (svgUnitCollection.size() < 1) || (
                (svgUnitCollection.size() == 1) &&
                        ((svgUnitCollection.get(0) == SvgUnit.Empty) || (svgUnitCollection.get(0) == SvgUnit.None)));
    }

    public String toString() {
        String output = "";
        // Items are joined by single spaces, e.g. "1.0px 2.0px", which SvgUnitCollectionConverter
        // splits again.
        for (SvgUnit item : this) {
            output += " " + item.toString();
        }
        return output.trim();
    }
}
