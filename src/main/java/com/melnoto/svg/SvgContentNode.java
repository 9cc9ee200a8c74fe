/*
 * Holds an element's character data as set by the parser; getContent gives null until setContent
 * is called.
 */
package com.melnoto.svg;

/**
 * A text node of an element: the character data between its tags.
 */
public class SvgContentNode implements ISvgNode {

  private String content;

  public SvgContentNode() {
  }

  @Override
  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
