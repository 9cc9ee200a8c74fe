/*
 * Parses SVG length strings such as "12px", "50%" or "1e6" into SvgUnit values, and formats them
 * back with toString; instance() lazily creates one shared converter and returns it. Parsing
 * splits the text at its first unit character, reads the part before it as a float and maps the
 * rest to a unit type.
 */
package com.melnoto.svg.datatypes;

// a type converter for svg units
public class SvgUnitConverter implements TypeConverter {
    private static SvgUnitConverter instance = null;

    public static SvgUnitConverter instance() {
        if (instance == null) {
            instance = new SvgUnitConverter();
        }
        return instance;
    }

    public boolean canConvertFrom(Class thisType) {
        return thisType == String.class;
    }

    public boolean canConvertTo(Class thisType) {
        return thisType == String.class;
    }

    public SvgUnit convertFrom(Object value) {
        SvgUnit result = null;
        // A null value yields a zero length in user units; any other non-String value falls
        // through and returns null.
        if (value == null) {
            result = new SvgUnit(SvgUnit.SvgUnitType.user, 0.0f);
        } else if (value instanceof String) {
            String strVal = (String) value;
            // Fail fast for special values
            if ("none".equals(strVal)) {
                return SvgUnit.None;
            }
            // Get first matched character
            int firstMatch = -1;
            for (int i = 0; i < strVal.length(); i++) {
                if (strVal.charAt(i) == '%') {
                    firstMatch = i;
                    break;
                }
                // e and E are not treated as units so that 1e6 is parsed correctly
                if (Character.isLetter(strVal.charAt(i)) &&
                        ((strVal.charAt(i) != 'e' && strVal.charAt(i) != 'E') || (i >= strVal.length() - 1) || Character.isLetter(strVal.charAt(i + 1)))) {
                    firstMatch = i;
                    break;
                }
            }

            // get number
            float number;
            if (firstMatch == -1) {
                number = Float.parseFloat(strVal);
            } else {
                // The length arithmetic reduces to substring(0, firstMatch); text with no leading
                // number, such as "px", makes parseFloat throw NumberFormatException.
                String numberStr = strVal.substring(0, strVal.length() - (strVal.length()-firstMatch));
                number = Float.parseFloat(numberStr);
            }

            if (firstMatch == -1) {
                result = new SvgUnit(number);
            } else {
                String unit = strVal.substring(firstMatch).trim().toLowerCase();
                
                // The lower-cased unit text must match an SvgUnitType constant name, or valueOf
                // throws IllegalArgumentException.
                SvgUnit.SvgUnitType unitType = unit.equals("%") ? SvgUnit.SvgUnitType.percent : SvgUnit.SvgUnitType.valueOf(unit);
                result = new SvgUnit(unitType, number);
            }
        }
        
        return result;
    }

    /**
     * Returns an empty string unless String is the requested type.
     */
    public String convertTo(Object value, Class thisType) {
        String str = "";
        if (thisType == String.class) {
            str = ((SvgUnit) value).toString();
        }
        return str;
    }
}
