package com.melnoto.svg.datatypes;

/**
 *
 * 	属性 <length>用来定义长度的单位。长度单位字符之间不能有空白。
 * 	length ::= number | number unit
 * 	number ::= [+ |-]? integer | [+ |-]? real
 *
 * 	unit ::= em | ex | px | pt | pc | cm | mm | in
 * 	百分比单位
 * 	percentage ::= [+ |-]? number%
 */
public class SvgUnitCollectionConverter{
    /**
     * One shared converter for all instances.
     */
    private static SvgUnitConverter svgUnitConverter = new SvgUnitConverter();

    public boolean CanConvertTo(Class destinationType) {
        return destinationType == String.class;
    }


    /**
     * Non-strings and "none" in any case yield null. Otherwise the text is split on commas and
     * whitespace.
     */
    public Object ConvertFrom(Object value) {
        SvgUnitCollection svgUnitCollection = null;
        if (value instanceof String && !String.valueOf(value).toLowerCase().equals("none")) {
            String[] arrValues = ((String) value).trim().split("[,\\s\\r\\n\\t]+");
            svgUnitCollection = new SvgUnitCollection();
            for (String unitValue : arrValues) {
                SvgUnit unit = svgUnitConverter.convertFrom(unitValue.trim());

                // Zeros are kept, so each value stays in its place (e.g. a dash list "0 5").
                svgUnitCollection.add(unit);
            }
        }
        return svgUnitCollection;
    }

    public Object ConvertTo(Object value, Class destinationType) {
        // A null value or a non-String destination yields an empty string.
        return value != null && destinationType == String.class ? ((SvgUnitCollection) value).toString() : "";
    }

}
