/*
 * Declares a single method returning a node's content as a string.
 */
package com.melnoto.svg;

public interface ISvgNode {

  String getContent();
}
