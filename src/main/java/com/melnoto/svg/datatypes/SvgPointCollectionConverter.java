package com.melnoto.svg.datatypes;

import android.util.Log;

import com.melnoto.svg.parser.SvgParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Converter implementation for SVG "polygon" and "polyline" element.
 */
public class SvgPointCollectionConverter implements TypeConverter {

    public boolean canConvertFrom(Class sourceType) {
        return sourceType == String.class;
    }

    public boolean canConvertTo(Class destinationType) {
        return destinationType == String.class;
    }


    @Override
    public SvgPointCollection convertFrom(Object value) {
        SvgPointCollection pointCollection = null;
        if (value instanceof String) {
            String text = ((String) value).trim();

            // "none" is valid value
            if (!text.toLowerCase().equals("none")) {

                SvgPointCollection parsedCollection = new SvgPointCollection();
                SvgParser.TextScanner scanner = new SvgParser.TextScanner(text);

                // List containing all floats found in points string
                List<Float> points = new ArrayList<Float>();

                // Skip leading whitespace, do nothing if empty string
                scanner.skipWhitespace();
                // Reads coordinates two at a time. Commas and whitespace may separate them.
                while (!scanner.empty()) {
                    float x, y;

                    // Get first coordinate
                    x = scanner.nextFloat();

                    // We should have a number at this point
                    if (Float.isNaN(x)) {
                        Log.e("convertFrom", "Invalid points attribute. Non-coordinate content found in list.");
                        // Returns null, discarding any pairs parsed so far.
                        return pointCollection;
                    }
                    scanner.skipCommaWhitespace();

                    // Get second coordinate
                    y = scanner.nextFloat();

                    // We should have a number at this point
                    if (Float.isNaN(y)) {
                        // An odd number of coordinates fails the whole attribute.
                        Log.e("convertFrom", "Invalid points attribute. There should be an even number of coordinates.");
                        return pointCollection;
                    }
                    scanner.skipCommaWhitespace();

                    // All is good, add floats to float list
                    points.add(x);
                    points.add(y);
                }
                // Create collection of user units using floats in float list.
                for (float number : points) {
                    // Stored as user units, so a zero coordinate produces a unit whose isEmpty is
                    // true.
                    parsedCollection.add(new SvgUnit(SvgUnit.SvgUnitType.user, number));
                }
                return parsedCollection;
            }
        }
        return pointCollection;
    }

    public Object convertTo(Object value, Class destinationType) {
        // Any destination other than String yields an empty string.
        return destinationType == String.class ? ((SvgPointCollection) value).toString() : "";
    }
}
