package com.melnoto.svg.datatypes;

/**
 * The 'preserveAspectRatio' attribute indicates whether or not to force uniform scaling.
 */
public enum SvgPreserveAspectRatioAlign {
    /**
     * The constant names match the attribute keywords, so name() is used directly when
     * serialising.
     */
    xMidYMid,
    none,
    xMinYMin,
    xMidYMin,
    xMaxYMin,
    xMinYMid,
    xMaxYMid,
    xMinYMax,
    xMidYMax,
    xMaxYMax
}
