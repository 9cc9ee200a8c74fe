package com.melnoto.svg.datatypes;

// a type converter for svg viewBoxes
public class SvgViewBoxConverter implements TypeConverter {

    public boolean canConvertFrom(Class thisType) {
        return thisType == String.class;
    }

    public boolean canConvertTo(Class thisType) {
        return thisType == String.class;
    }

    /**
     * Accepts four numbers split by commas, or else by whitespace, such as "0,0,100,50" or "0 0
     * 100 50". Any other count, or non-string input, gives SvgViewBox.Empty, and a non-numeric
     * part throws NumberFormatException.
     */
    public SvgViewBox convertFrom(Object value) {
        SvgViewBox result = SvgViewBox.Empty;
        if (value instanceof String) {
            String[] split = ((String) value).split(",");
            if (split.length != 4) {
                split = ((String) value).split("\\s+");
            }

            if (split.length != 4) {
                // return a default value rather than crashing the app
                result = SvgViewBox.Empty;
            } else {
                result = new SvgViewBox(Float.parseFloat(split[0]),
                                        Float.parseFloat(split[1]),
                                        Float.parseFloat(split[2]),
                                        Float.parseFloat(split[3]));
            }
        }
        return result;
    }

    public Object convertTo(Object value, Class thisType) {
        String str = "";
        if (thisType == String.class) {
            SvgViewBox viewBox = (SvgViewBox) value;
            // Output is comma separated, which convertFrom tries first, with a decimal point in every
            // locale.
            str = String.format(java.util.Locale.US, "%f, %f, %f, %f", viewBox.getMinX(), viewBox.getMinY(), viewBox.getWidth(), viewBox.getHeight());
        }
        return str;
    }
}
