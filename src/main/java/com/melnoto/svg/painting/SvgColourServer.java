/*
 * Paint server holding one ARGB colour as an int, turned into an Android Paint for drawing and
 * into a "#rrggbb" string for output. Two shared instances mark the unset and inherited cases, and
 * equals tells them apart by identity.
 */
package com.melnoto.svg.painting;

import android.graphics.Paint;

import com.melnoto.svg.basicshapes.SvgVisualElement;
import com.melnoto.svg.rendering.ISvgRenderer;

public class SvgColourServer extends SvgPaintServer {
    /**
     * Both sentinels carry ordinary colour values (0 and opaque black), so only identity, not the
     * colour, marks them.
     */
    public static SvgColourServer NotSet = new SvgColourServer(0);
    public static SvgColourServer Inherit = new SvgColourServer(0xff000000);

    private int colour;

    public SvgColourServer() {
        colour = 0xff000000;
    }

    public SvgColourServer(int colour) {
        this.colour = colour;
    }

    /**
     * Only the colour is set on the new Paint; styleBase, renderer and opacity are not read.
     */
    public Paint GetBrush(SvgVisualElement styleBase, ISvgRenderer renderer, float opacity) {
        Paint brush = new Paint();
        brush.setColor(colour);
        return brush;
    }

    @Override
    public boolean equals(Object o) {
        SvgColourServer s2 = o instanceof SvgColourServer ? (SvgColourServer)o : null;
        // A sentinel equals only itself, and a non-sentinel never equals a sentinel; otherwise
        // colours are compared through hashCode, so new SvgColourServer(0) does not equal NotSet.
        return s2 != null &&
               (((this != SvgColourServer.NotSet) || (s2 == SvgColourServer.NotSet)) &&
               ((this == SvgColourServer.NotSet) || (s2 != SvgColourServer.NotSet)) &&
               ((this != SvgColourServer.Inherit) || (s2 == SvgColourServer.Inherit)) &&
               ((this == SvgColourServer.Inherit) || (s2 != SvgColourServer.Inherit))) &&
               (this.hashCode() == s2.hashCode());
    }

    public int getColour() {
        return colour;
    }

    @Override
    public int hashCode() {
        return String.valueOf(colour).hashCode();
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    // The string representation of this colour.
    @Override
    public String toString() {
        String ret;
        if (this == SvgColourServer.NotSet) {
            ret = "none";
        } else {
            // The alpha byte is dropped, so 0xff336699 becomes "#336699". A colour of 0 becomes
            // "none".
            String hex = String.format("%06x", colour & 0xffffff);
            if (colour == 0) {
                ret = "none";
            } else {
                ret = String.format("#%s", hex);
            }
        }
        return ret;
    }
}
