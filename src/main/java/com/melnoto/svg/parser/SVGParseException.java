/*
 * Checked exception for the parser; the second constructor keeps an underlying error, such as a
 * SAX failure, as its cause.
 */
package com.melnoto.svg.parser;

/**
 * Thrown when SVG markup or a value in it cannot be read.
 */
public class SVGParseException extends Exception {

    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
