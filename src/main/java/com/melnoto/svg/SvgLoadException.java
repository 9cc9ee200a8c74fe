/*
 * Wraps the underlying failure so getCause tells why parsing failed.
 */
package com.melnoto.svg;

/**
 * The SVG text of a SvgSource could not be parsed.
 */
public class SvgLoadException extends Exception {
    public SvgLoadException(Throwable cause) {
        super(cause);
    }
}
