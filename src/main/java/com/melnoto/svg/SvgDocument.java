/*
 * Represents the root svg element of a document, with its CSS rules, and loads or writes it as
 * XML. Loading from a file or a string goes through SvgParser at a given dpi and returns null when
 * parsing fails. Writing opens a SAX TransformerHandler on the target file and wraps the inherited
 * Write call between startDocument and endDocument. It keeps the handler for later reads.
 * orderElementsByTime reorders the direct children by their numeric start time.
 */
package com.melnoto.svg;

import android.util.Log;

import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.documentstructure.SvgFragment;
import com.melnoto.svg.parser.CSSParser;
import com.melnoto.svg.parser.SVGParseException;
import com.melnoto.svg.parser.SvgParser;
import com.melnoto.svg.style.SvgStyle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

public class SvgDocument extends SvgFragment {

  private CSSParser.Ruleset cssRules = new CSSParser.Ruleset();
  private TransformerHandler transformerHandle;
  
  /**
   * A new document defaults to 100 percent width and height.
   */
  public SvgDocument(int dpi) {
    this.dpi = dpi;
    this.setElementName("svg"); //$NON-NLS-1$
    SvgUnit unit = new SvgUnit(SvgUnit.SvgUnitType.percent, 100);
    this.setWidth(unit);
    this.setHeight(unit);
  }

  public static SvgDocument load(String path, int dpi) {
    SvgDocument svgDocument = null;
    // Returns null for a missing file and also when the parser throws; both cases are only
    // printed.
    if (new File(path).exists()) {

      try {
        InputStream is = new FileInputStream(new File(path));
        SvgParser parser = new SvgParser(dpi);
        try {
          svgDocument = parser.parse(is);
        } catch (SVGParseException e) {
          e.printStackTrace();
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      Log.i("Open", "end");
    }
    return svgDocument;

  }
  
  public static SvgDocument loadFromStringData(String xmlData, int dpi) {
    SvgDocument svgDocument = null;
    // The string is turned into bytes with the platform default charset; unlike load, this sets
    // dpi on the parsed result.
    InputStream is = new ByteArrayInputStream(xmlData.getBytes());
    SvgParser parser = new SvgParser(dpi);
    try {
      svgDocument = parser.parse(is);
      svgDocument.dpi = dpi;
    } catch (SVGParseException e) {
      e.printStackTrace();
    }
    Log.i("Open", "end");
    return svgDocument;
  }

  public void addCSSRules(CSSParser.Ruleset ruleset) {
    // Rules accumulate across calls; nothing is cleared.
    cssRules.addAll(ruleset);
  }
  
  public SvgStyle getDocumentStyle() {
    SvgStyle documentstyle = null;
    List<SvgElement> elements = this.getChildren().getElements();
    // Only direct children are searched and the first SvgStyle wins; the result is null when there
    // is none.
    for (SvgElement element : elements) {
      if (element instanceof SvgStyle) {
        documentstyle = (SvgStyle) element;
        break;
      }
    }
    return documentstyle;
  }

  public TransformerHandler getTransformerHandler() {
    return transformerHandle;
  }
  
  /**
   * 将所有元素按开始绘制时间排序
   */
  public void orderElementsByTime() {
    List<SvgElement> elements = this.getChildren().getElements();
    // Sorts the returned list in place, ascending. Start times are parsed as integers, so a
    // non-numeric one throws NumberFormatException. Comparing "120" against "80" gives 40, so the
    // element at 80 sorts first.
    Collections.sort(elements, new Comparator<SvgElement>() {
      public int compare(SvgElement lhs, SvgElement rhs) {
        int lsTime = Integer.parseInt(lhs.getStartTime());
        int rsTime = Integer.parseInt(rhs.getStartTime());
        return lsTime - rsTime;
      }
    });
  }

  /**
   * Write Svg Document to Svg Xml File
   * 
   * @param filename save path
   */
  public void write(String filename) {

    try {
      StreamResult streamResult = new StreamResult(new FileOutputStream(
          new File(filename)));
      SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
          .newInstance();
      // The handler is kept in the field, so getTransformerHandler returns the one from the latest
      // write, and null before any write.
      transformerHandle = tf.newTransformerHandler();
      transformerHandle.setResult(streamResult);
      Transformer transformer = transformerHandle.getTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // startDocument must come before Write emits elements, and endDocument after them to close
      // the document.
      transformerHandle.startDocument();

      Write(transformerHandle);

      transformerHandle.endDocument();
      Log.i("saveSvg", "xml文档生成成功！");

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (TransformerConfigurationException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    }
  }
}
