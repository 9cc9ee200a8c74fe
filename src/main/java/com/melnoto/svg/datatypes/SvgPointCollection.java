/*
 * Holds a flat list of coordinates and prints them as space-separated x,y pairs.
 */
package com.melnoto.svg.datatypes;

import java.util.ArrayList;

public class SvgPointCollection extends ArrayList<SvgUnit> {

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.size(); i += 2) {
            if ((i + 1) < this.size()) {
                // A space goes before every pair after the first, and an odd trailing value is
                // skipped, so 1,2,3,4,5 prints "1.0,2.0 3.0,4.0".
                if (i > 1) {
                    sb.append(" ");
                }
                sb.append(String.valueOf(this.get(i).getValue()));
                sb.append(",");
                sb.append(String.valueOf(this.get(i + 1).getValue()));
            }
        }

        return sb.toString().trim();
    }
}
