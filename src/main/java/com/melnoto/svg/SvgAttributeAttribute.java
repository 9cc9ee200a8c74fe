/*
 * Describes an SVG attribute by name and namespace URI, and maps known namespace URIs back to
 * their prefixes so a qualified name can be written out. The static prefix table is shared by all
 * instances. The no-argument constructor leaves the namespace null and the name empty.
 */
package com.melnoto.svg;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SvgAttributeAttribute {

  public static final String SvgNamespace = "http://www.w3.org/2000/svg"; //$NON-NLS-1$
  public static final String XmlNamespace = "http://www.w3.org/XML/1998/namespace"; //$NON-NLS-1$
  public static final String XLinkNamespace = "http://www.w3.org/1999/xlink"; //$NON-NLS-1$
  
  /**
   * Maps prefix to URI in insertion order; the empty prefix stands for the SVG namespace.
   */
  static LinkedHashMap<String, String> namespaces = new LinkedHashMap<String, String>(4);
  static {
    namespaces.put("", SvgNamespace); //$NON-NLS-1$
    namespaces.put("xlink", XLinkNamespace); //$NON-NLS-1$
    namespaces.put("xml", XmlNamespace); //$NON-NLS-1$
  }
  
  private String name;
  private String namespace;
  private boolean inAttrDictionary;

  public SvgAttributeAttribute() {
    name = ""; 
  }
  
  public SvgAttributeAttribute(String name) {
    this.name = name;
    this.namespace = SvgNamespace;
  }

  public SvgAttributeAttribute(String name, String namespace) {
    this.name = name;
    this.namespace = namespace;
  }

  public SvgAttributeAttribute(String name, boolean inAttrDictionary) {
    this.name = name;
    this.namespace = SvgNamespace;
    this.inAttrDictionary = inAttrDictionary;
  }

  /**
   * Returns the shared map itself, so changes made through it affect every instance.
   */
  public static LinkedHashMap<String, String> getNamespaces() {
    return namespaces;
  }
  
  public String getName() {
    return name;
  }

  public String getNamespace() {
    return namespace;
  }

  /**
   * For a non-SVG namespace the prefix is looked up by URI: the XLink namespace with name "href"
   * gives "xlink:href". An unknown or null namespace gives the bare name. Each entry examined is
   * printed to standard output.
   */
  public String getNamespaceAndName() {
    if (!SvgNamespace.equals(namespace)) {
      Iterator<Map.Entry<String, String>> iter = namespaces.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, String> entry = iter.next();
        System.out.println(entry.getKey() + " " + entry.getValue());
        if (entry.getValue().equals(namespace)) {
          return entry.getKey() + ":" + name; //$NON-NLS-1$
        }
      }
      return name;
    }
    return name;
  }

  public boolean inAttributeDictionary() {
    return inAttrDictionary;
  }

  /**
   * Compares names only and ignores the namespace. Returns false for null, for another type, or
   * when the other object's name is empty.
   */
  public boolean match(Object obj) {
    if (!(obj == null) && (obj instanceof SvgAttributeAttribute)) {
      SvgAttributeAttribute svgAttr = (SvgAttributeAttribute) obj;
      if (!TextUtils.isEmpty(svgAttr.getName())) {
        return svgAttr.getName().equals(this.getName());
      }
      
    } 
    return false;
  }
}
