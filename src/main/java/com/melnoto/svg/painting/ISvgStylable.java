package com.melnoto.svg.painting;

// This is an interface for all svg elements that have styling attributes applied.
public interface ISvgStylable {
}
