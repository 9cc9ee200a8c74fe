/*
 * The sketch arrives as plain text, so the receiver parses the JSON itself.
 */
package com.melnoto.svgdraw.interfaces;

/**
 * Gets the sketch of the auto-draw tool as {"width","height","points"} JSON on every pen-up.
 */
public interface IQhAutoDrawBack {
    void autoDrawComplete(String json);
}
