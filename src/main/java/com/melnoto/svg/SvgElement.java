/*
 * Represents one node of an SVG tree whose attributes live in a single name-keyed map, with typed
 * getters that cast those values back and supply defaults. The node is serialized two ways: Write
 * streams SAX events through a TransformerHandler, and toString builds the markup as text. Both
 * give a non-empty nodes list precedence over the content string and the children collection. For
 * fill and stroke width, a value flagged as specified on the style object overrides the plain
 * attribute. getPaths merges the Android paths of visual descendants, applying each one's
 * transform.
 */
package com.melnoto.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.Log;

import com.melnoto.svg.basicshapes.SvgImage;
import com.melnoto.svg.basicshapes.SvgVisualElement;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.datatypes.SvgViewBox;
import com.melnoto.svg.documentstructure.SvgGroup;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.parser.SvgParser;
import com.melnoto.svg.rendering.SvgRenderer;
import com.melnoto.svg.style.SvgAttributeStyle;
import com.melnoto.svg.style.SvgStyle;
import com.melnoto.svg.text.SvgText;
import com.melnoto.svg.transforms.SvgTransformCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.sax.TransformerHandler;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SvgElement implements ISvgNode, Cloneable {

  public int dpi = 480;

  /**
   * Every SVG attribute is kept here under its attribute name. The typed getters cast the stored
   * value back, so a value stored through setAttribute must have the type its getter expects, or
   * that getter throws ClassCastException.
   */
  protected HashMap<String, Object> attributes = new HashMap<>(8);

  /**
   *   content和nodes只能使用一个，nodes不为空时优先使用nodes
   */
  protected String content;
  /**
   *   content和nodes只能使用一个，nodes不为空时优先使用nodes
   */
  protected List<ISvgNode> nodes = new ArrayList<>();

  /**
   * Read and written only through isPathDirty and setPathDirty.
   */
  protected boolean dirty;

  protected String elementName = "";

  /**
   * Followed by getOwnerDocument; toString() also uses it to decide whether this element is the
   * root.
   */
  protected SvgElement parent;

  protected boolean spacePreserve;

  private String startTime;

  /**
   * Created eagerly; getChildren creates it again if it has been set to null.
   */
  protected SvgElementCollection children = new SvgElementCollection(this);

  protected Matrix matrix;

  /**
   * An element with an empty name is not written at all by Write, and neither are its children.
   */
  public boolean ShouldWriteElement(){
    return !TextUtils.isEmpty(getElementName());
  }

  /**
   * 将SVG元素写入
   * @param writer 输出处理器
   */
  public void Write(TransformerHandler writer) {
    // startElement and endElement must come in this order around the children so the handler
    // receives balanced events.
    if (ShouldWriteElement()) {
      WriteStartElement(writer);
      WriteChildren(writer);
      WriteEndElement(writer);
    }
  }

  /**
   * 将属性写入
   * @param attributes 属性值列表
   */
  protected void WriteAttributes(AttributesImpl attributes) {
    // Each map entry becomes an unqualified attribute with the SAX type "string". Values that are
    // not Strings are written through toString().
    for (Map.Entry<String,Object> r : this.attributes.entrySet()) {
      Object value = r.getValue();

      String sValue = value.toString();

      if (value instanceof String) {
        sValue = (String)value;
      }


      attributes.addAttribute("", "", r.getKey(), "string", sValue);
    }
  }

  /**
   * 将子节点写入
   * @param writer 输出处理器
   */
  protected void WriteChildren(TransformerHandler writer) {
    // In mixed mode the nodes are written in list order. The content field and the children
    // collection are ignored here.
    if (this.nodes.size() > 0) {
      for (ISvgNode node : this.nodes) {
        SvgContentNode content = null;
        if (node instanceof SvgContentNode) {
          content = (SvgContentNode) node;
        }

        // Any node that is not an SvgContentNode is cast to SvgElement and written recursively.
        if (content == null) {
          ((SvgElement)node).Write(writer);
        } else {
        if (!TextUtils.isEmpty(content.getContent())) {
            try {
              String csdata = content.getContent();
              // Only SvgText passes its text through unescapeXml before writing; other elements
              // write their text as it is.
              if(this instanceof SvgText){
                csdata = StringEscapeUtils.unescapeXml(csdata);
              }
              writer.characters(csdata.toCharArray(), 0, csdata.length());
            } catch (SAXException e) {
              // A SAXException is printed and swallowed, so a failing handler leaves the output
              // incomplete without any error reaching the caller.
              e.printStackTrace();
            }
          }
        }
      }
    } else {
    // Without nodes, the content text is written before any child element, so text always precedes
    // the children in this mode.
    if (!TextUtils.isEmpty(this.content)) {
        try {
          String csdata = this.content;
          if(this instanceof SvgText){
            csdata = StringEscapeUtils.unescapeXml(csdata);
          }
          writer.characters(csdata.toCharArray(), 0, csdata.length());
        } catch (SAXException e) {
          e.printStackTrace();
        }
      }

      //遍历子元素节点
      for (SvgElement element : this.getChildren().getElements()) {
        element.Write(writer);
      }
    }
  }

  /**
   * 写结束节点
   * @param writer Writer
   */
  protected void WriteEndElement(TransformerHandler writer) {
    // Uses the same empty-name guard as WriteStartElement, so start and end events stay paired.
    if (!TextUtils.isEmpty(getElementName())) {
      try {
        writer.endElement("", "", this.getElementName());
      } catch (SAXException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 写开始节点
   * @param writer Writer
   */
  protected void WriteStartElement(TransformerHandler writer) {
    // A fresh attribute list is built on every call; the overload below lets a subclass add
    // attributes before the map's entries are appended.
    AttributesImpl attributes = new AttributesImpl();
    if (!TextUtils.isEmpty(getElementName())) {
      try {
        WriteAttributes(attributes);
        writer.startElement("", "", this.getElementName(), attributes);
      } catch (SAXException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 写开始节点
   * @param writer Writer
   */
  protected void WriteStartElement(TransformerHandler writer, AttributesImpl attributes) {
    if (!TextUtils.isEmpty(getElementName())) {
      try {
        WriteAttributes(attributes);
        writer.startElement("", "", this.getElementName(), attributes);
      } catch (SAXException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null when no style is stored.
   */
  public SvgAttributeStyle getAttributeStyle() {
    return (SvgAttributeStyle) this.attributes.get("style");
  }

  /**
   * 获取SVG子元素集合
   * @return SVG子元素集合
   */
  public SvgElementCollection getChildren() {
    // Guards against the protected field being set to null, so callers always get a usable
    // collection.
    if (this.children == null) {
      this.children = new SvgElementCollection(this);
    }

    return this.children;
  }

  /**
   * 获取SVG子元素内容
   * @return 子元素内容
   */
  public String getContent() {
    return this.content;
  }

  public String getCssClass() {
    return (String) this.attributes.get("class");
  }

  public List<String> getCssClasses() {
    // The pattern splits on single whitespace characters, so "a  b" gives ["a", "", "b"].
    // String.split drops trailing empty entries, so "a b " from setCssClasses gives ["a", "b"].
    String[] strs = this.getCssClass().split("\\s");
    List<String> cssClasses = new ArrayList<>();
    for (String s : strs) {
      cssClasses.add(s);
    }

    return cssClasses;
  }

  public String getDuration() {
    Object duration = this.attributes.get("duration");
    if (duration == null) {
      return "0";
    }

    return (String)duration;
  }

  /**
   * 获取SVG元素名称
   * @return 元素名称
   */
  public String getElementName() {
    // A null name is normalized to "", which every emptiness check in this class relies on.
    return TextUtils.isEmpty(this.elementName) ? "" : this.elementName;
  }

  /**
   * 获取SVG元素结束节点
   * @return 元素结束节点
   */
  protected String getEndElement() {
    return String.format("</%s>", this.elementName);
  }

  /**
   * 获取SVG元素填充ColourServer对应值
   * @return SVG元素填充ColourServer对应值
   */
  public SvgColourServer getFill() {
    // When the style marks fill as specified, a new SvgColourServer is built from the style colour
    // on each call. Otherwise the stored "fill" attribute is returned, or null when none is
    // stored.
    return SvgParser.isSpecified(this.getAttributeStyle(), SVG.SPECIFIED_FILL)
            ? new SvgColourServer(((SvgStyle.Colour)this.getAttributeStyle().fill).getColour())
            : (this.attributes.get("fill") == null ? null : (SvgColourServer)this.attributes.get("fill"));
  }

  /**
   * 获取SVG元素填充不透明度
   * @return 透明度
   */
  public float getFillOpacity() {
    // Returns 1.0 when the attribute is absent; setFillOpacity only ever stores clamped Float
    // values.
    Object fillOpacity = this.attributes.get("fill-opacity");

    if (fillOpacity == null) {
      return 1.0f;
    }

    return (Float)fillOpacity;
  }

  /**
   * 获取SVG元素ID
   * @return 元素ID
   */
  public String getId() {
    Object id = this.attributes.get("id");
    return id == null ? "" : (String)id;
  }

  /**
   * 获取SVG元素自定义变换
   * @return 变换
   */
  public Matrix getMatrix(){
    return this.matrix;
  }

  /**
   *   content和nodes只能使用一个，nodes不为空时优先使用nodes
   */
  public List<ISvgNode> getNodes() {
    return this.nodes;
  }

  /**
   * Walks up the parent links until it reaches an SvgDocument. It returns null if the topmost
   * ancestor is not one.
   */
  public SvgDocument getOwnerDocument() {
    if (this instanceof SvgDocument){
      return (SvgDocument)this;
    }
    return getParent() == null ? null : getParent().getOwnerDocument();
  }

  /**
   * 获取父元素
   * @return 父元素
   */
  public SvgElement getParent() {
    return this.parent;
  }

  /**
   * 获取SvgElement里的Path路径
   * @param svgElement SvgElement
   */
  protected Path getPaths(SvgElement svgElement, SvgRenderer renderer) {
    // Only direct children that are SvgVisualElement contribute. A group contributes the recursive
    // union of its own children, while any other visual element contributes its own path plus its
    // descendants'. Each contribution is then transformed by that child's matrix and added.
    // Example: a group with translate(10,0) holding a rect at x=0 adds that rect shifted to x=10.
    Path path = new Path();
    for (SvgElement element : svgElement.getChildren()) {
      Path p = null;

      if (element instanceof SvgVisualElement) {
        if(element instanceof SvgGroup){
          //如果是组合，递归获取其中的path
          p = getPaths(element, renderer);
          // Empty results are skipped. getTransforms never returns null, so a child without a
          // transform is multiplied by the matrix of an empty collection.
          if(p != null && !p.isEmpty()) {
            //如果有变形，处理一下
            if (element.getTransforms() != null) {
              p.transform(element.getTransforms().getMatrix());
            }
            path.addPath(p);
          }
        }else {
          p = ((SvgVisualElement) element).getPath(renderer);
          // Descendant paths are added before the element's transform is applied, so they receive
          // that transform as well. An element without a path (null) adds none.
          if (p != null && element.getChildren().size() > 0) {
            p.addPath(getPaths(element, renderer));
          }
          if(p != null && !p.isEmpty()) {
            //如果有变形，处理一下
            if (element.getTransforms() != null) {
              p.transform(element.getTransforms().getMatrix());
            }

            path.addPath(p);
          }
        }
      }
    }

    return path;
  }

  protected boolean isPathDirty() {
    return dirty;
  }

  protected void setPathDirty(boolean dirty){
    this.dirty = dirty;
  }

  /**
   * 获取SVG元素开始节点
   * @return 元素开始节点
   */
  protected String getStartElement(boolean isRootNode) {
    // Builds the opening tag as text. Attribute values are XML-escaped, and the tag ends with "
    // >". For example, id "a&b" on a rect yields <rect id="a&amp;b" >. Attribute order follows
    // HashMap iteration, not insertion order.
    StringBuilder sb = new StringBuilder();
    sb.append("<");
    sb.append(this.elementName);

    // Namespace declarations are written only for an "svg" element, so a nested svg written on its
    // own still binds the xlink prefix. version="1.1" appears only when isRootNode is true.
    if ("svg".equals(this.elementName)) {
      // An entry with an empty prefix becomes the default xmlns declaration; every other entry
      // becomes xmlns:prefix.
      for (Map.Entry<String, String> entry : SvgAttributeAttribute.getNamespaces().entrySet()) {
        if (TextUtils.isEmpty(entry.getKey())) {
          sb.append(String.format(" %s=\"%s\"", "xmlns", entry.getValue()));
        } else {
          sb.append(String.format(" %s=\"%s\"", "xmlns:" + entry.getKey(), entry.getValue()));
        }

      }

      if (isRootNode) {
        sb.append(String.format(" version=\"%s\"", "1.1"));
      }
    }

    for (Map.Entry<String, Object> entry : this.attributes.entrySet()) {
      Object oValue = entry.getValue();
      // A null value (e.g. an image's unset resid) and the empty viewBox are left out.
      if (oValue == null || oValue == SvgViewBox.Empty) {
        continue;
      }

      String value = oValue.toString();
      if (oValue instanceof String){
        value = (String)oValue;
      }

      if (this instanceof SvgImage){
        // Logs once for each attribute that is written, not once per image.
        Log.i("ImageStartTime", getStartTime());
      }
      sb.append(String.format(" %s=\"%s\"", entry.getKey(), StringEscapeUtils.escapeXml10(value)));
    }

    sb.append(" >");

    return sb.toString();
  }

  /**
   * 获取SVG元素开始动画时间
   * @return 开始动画时间
   */
  public String getStartTime() {
    // Also caches the resolved value in the startTime field, defaulting to "0" when the attribute
    // is absent.
    Object startTime = this.attributes.get("starttime");

    this.startTime = startTime == null ? "0" : (String)startTime;

    return this.startTime;
  }

  /**
   * Returns null when no stroke is stored.
   */
  public SvgColourServer getStroke() {
    Object stroke = this.attributes.get("stroke");
    return stroke == null ? null : (SvgColourServer)stroke;
  }

  /**
   * 获取SVG元素线条不透明度
   * @return 透明度
   */
  public float getStrokeOpacity() {
    Object strokeOpacity = this.attributes.get("stroke-opacity");
    // The cast unboxes a stored Float; a default of 1.0 applies when the attribute is absent.
    return strokeOpacity == null ? 1.0f : (float)strokeOpacity;
  }

  /**
   * 获取SVG元素线条宽度
   * @return SvgUnit
   */
  public SvgUnit getStrokeWidth() {
    // A stroke width flagged as specified on the style wins. Otherwise the stored attribute is
    // used, or SvgUnit(1.0) when none is stored.
    return SvgParser.isSpecified(this.getAttributeStyle(), SVG.SPECIFIED_STROKE_WIDTH)
            ? this.getAttributeStyle().strokeWidth : (this.attributes.get("stroke-width") == null ? new SvgUnit(1.0f) : (SvgUnit)this.attributes.get("stroke-width"));
  }

  /**
   * 获取SVG元素自定义变换
   * @return 变换
   */
  public SvgTransformCollection getTransforms(){
    Object os = this.attributes.get("transform");
    // When no transform is stored, a new empty collection is returned but not stored, so changes
    // made to it are lost.
    return os != null ? (SvgTransformCollection)os : new SvgTransformCollection();
  }

  public boolean isSpacePreserve() {
    return this.spacePreserve;
  }

  /**
   * Stores an attribute value as it is; the parser uses this for the attributes without a setter.
   */
  public void setAttribute(String name, Object value) {
    this.attributes.put(name, value);
  }

  /**
   * 重新设置属性
   * @param style SvgStyle
   */
  public void setAttributeStyle(SvgAttributeStyle style) {
    this.attributes.put("style", style);
  }

  /**
   * 设置SVG元素内容
   * @param content SVG元素内容
   */
  public void setContent(String content) {
    this.content = content;
  }

  public void setCssClass(String cssClass) {
    this.attributes.put("class", cssClass);
  }

  public void setCssClasses(List<String> classes) {
    // Joins the classes with a trailing space, so ["a", "b"] becomes "a b " and an empty list
    // becomes "".
    String cssClass = "";
    for (String s : classes) {
      cssClass += s + " ";
    }

    this.attributes.put("class", cssClass);
  }

  /**
   * 设置SVG元素动画持续时间
   * @param duration 动画持续时间
   */
  public void setDuration(String duration) {
    this.attributes.put("duration", duration);
  }

  /**
   * 设置SVG元素名称
   * @param elementName 元素名称
   */
  public void setElementName(String elementName) {
    this.elementName = elementName;
  }

  /**
   * 设置SVG元素填充
   * @param fill  ColourServer 元素
   */
  public void setFill(SvgColourServer fill) {
    // A colour value of 0 is stored as NotSet. When the style specifies fill, the style colour is
    // also updated so that getFill, which prefers the style, reflects the change.
    if (fill.getColour() == 0){
      fill = SvgColourServer.NotSet;
    }
      if (SvgParser.isSpecified(this.getAttributeStyle(), SVG.SPECIFIED_FILL)) {
        ((SvgStyle.Colour)this.getAttributeStyle().fill).setColour(fill.getColour());
      }

      this.attributes.put("fill", fill);
  }

  /**
   * 设置SVG元素填充不透明度
   * @param fillOpacity 不透明度
   */
  public void setFillOpacity(float fillOpacity) {
    // Clamps to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0. NaN fails both
    // comparisons and is stored unchanged.
    fillOpacity = fillOpacity < 0 ? 0.0f : fillOpacity;
    fillOpacity = fillOpacity > 1.0f ? 1.0f : fillOpacity;

    this.attributes.put("fill-opacity", fillOpacity);
  }

  /**
   * 设置SVG元素ID
   * @param id ID
   */
  public void setId(String id) {
    this.attributes.put("id", id);
  }

  /**
   * 设置SVG元素自定义变形
   * @param matrix 变形
   */
  public void setMatrix(Matrix matrix) {
    this.matrix  = matrix;
  }

  public void setParent(SvgElement value) {
    this.parent = value;
  }

  public void setSpacePreserve(boolean value) {
    this.spacePreserve = value;
  }

  /**
   * 设置SVG元素开始动画时间
   * @param startTime 动画开始时间
   */
  public void setStartTime(String startTime) {
    this.startTime = startTime;
    this.attributes.put("starttime", startTime);
  }

  /**
   * 设置SVG元素线条填充
   * @param stroke ColourServer 元素
   */
  public void setStroke(SvgColourServer stroke) {
      this.attributes.put("stroke", stroke);
  }

  /**
   * 设置SVG元素线条不透明度
   * @param strokeOpacity 不透明度
   */
  public void setStrokeOpacity(float strokeOpacity) {
    // Same clamping as setFillOpacity: values below 0 become 0 and values above 1 become 1.
    strokeOpacity = strokeOpacity < 0 ? 0.0f : strokeOpacity;
    strokeOpacity = strokeOpacity > 1.0f ? 1.0f : strokeOpacity;

    this.attributes.put("stroke-opacity", strokeOpacity);
  }

  /**
   * 设置SVG元素线条宽度
   * @param strokeWidth SvgUnit
   */
  public void setStrokeWidth(SvgUnit strokeWidth) {
    // When the style specifies stroke width, the style is updated too, so getStrokeWidth returns
    // the new value either way. The attribute always ends up holding the new width.
    if (SvgParser.isSpecified(this.getAttributeStyle(), SVG.SPECIFIED_STROKE_WIDTH)) {
      this.getAttributeStyle().strokeWidth = strokeWidth;
      this.attributes.remove("stroke-width");
    }
    this.attributes.put("stroke-width", strokeWidth);
  }

  /**
   * 设置SVG元素自定义变形
   * @param transform 变形
   */
  public void setTransforms(SvgTransformCollection transform){
    this.attributes.put("transform", transform);
  }

  /**
   * 获取SVG元素字符串
   * @return SVG元素字符串
   */
  @Override
  public String toString() {
    // Rootness comes from having no parent, so a detached subtree prints as a root and gets
    // version="1.1" on an svg element.
    return this.toString(getParent() == null);
  }

  /**
   * 获取SVG元素字符串
   * @return SVG元素字符串
   */
  public String toString(boolean isRootNode) {
    StringBuilder sb = new StringBuilder();
    // Children are printed with toString(), so each child decides rootness from its own parent
    // link.
    sb.append(this.getStartElement(isRootNode));

    // When nodes is used, only its content nodes are emitted; element nodes are left out of the
    // text. Text is XML-escaped, so "&" or "<" in it keeps the markup readable.
    if (this.nodes.size() > 0) {
      for (ISvgNode node : this.nodes) {
        if ((node instanceof SvgContentNode)
                && !TextUtils.isEmpty(((SvgContentNode) node).getContent())) {
          sb.append(StringEscapeUtils.escapeXml10(node.getContent()));
        }
      }
    } else {
    if (!TextUtils.isEmpty(this.content)) {
      sb.append(StringEscapeUtils.escapeXml10(this.content));
    }

    for (SvgElement element : this.getChildren().getElements()) {
      sb.append(element.toString());
    }
  }

    // getEndElement uses the raw elementName field rather than getElementName.
    sb.append(this.getEndElement());

    return sb.toString();
  }
}
