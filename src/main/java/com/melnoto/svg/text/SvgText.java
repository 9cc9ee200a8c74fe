/*
 * A text element: the string constructor stores the content through setText and names the element
 * "text", while the empty constructor sets neither.
 */
package com.melnoto.svg.text;

public class SvgText extends SvgTextBase implements Cloneable {

    public SvgText(String text) {
        setText(text);
        setElementName("text");
    }

    public SvgText() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
