/*
 * Builds an SvgDocument tree from SVG markup with a SAX parser: the handler creates a typed
 * element for each tag, links it under the open element, converts each attribute to a value object
 * where it can, and gathers character data per element. Static helpers decode colours, style
 * declarations, transforms, aspect ratios, pressure lists and path data, all tokenised by
 * TextScanner, whose position advances as each number or name is read. Path data goes through
 * SvgPath's own setters rather than the attribute map, and arcs are expanded into cubic curves as
 * they are read. The dpi given to the constructor is stamped on every element made.
 */
package com.melnoto.svg.parser;

import android.graphics.Color;
import android.graphics.PointF;

import com.melnoto.svg.SVG;
import com.melnoto.svg.SvgAttributeAttribute;
import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.SvgElement;
import com.melnoto.svg.basicshapes.SvgCircle;
import com.melnoto.svg.basicshapes.SvgEllipse;
import com.melnoto.svg.basicshapes.SvgImage;
import com.melnoto.svg.basicshapes.SvgLine;
import com.melnoto.svg.basicshapes.SvgPolygon;
import com.melnoto.svg.basicshapes.SvgPolyline;
import com.melnoto.svg.basicshapes.SvgRectangle;
import com.melnoto.svg.datatypes.SvgPointCollectionConverter;
import com.melnoto.svg.datatypes.SvgPreserveAspectRatio;
import com.melnoto.svg.datatypes.SvgPreserveAspectRatioAlign;
import com.melnoto.svg.datatypes.SvgUnitConverter;
import com.melnoto.svg.datatypes.SvgViewBoxConverter;
import com.melnoto.svg.documentstructure.SvgFragment;
import com.melnoto.svg.documentstructure.SvgGroup;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.paths.SvgClosePathSegment;
import com.melnoto.svg.paths.SvgCubicCurveSegment;
import com.melnoto.svg.paths.SvgLineSegment;
import com.melnoto.svg.paths.SvgMoveToSegment;
import com.melnoto.svg.paths.SvgPath;
import com.melnoto.svg.paths.SvgPathSegmentList;
import com.melnoto.svg.paths.SvgPressureList;
import com.melnoto.svg.paths.SvgQuadraticCurveSegment;
import com.melnoto.svg.style.SvgAttributeStyle;
import com.melnoto.svg.style.SvgStyle;
import com.melnoto.svg.text.SvgText;
import com.melnoto.svg.text.SvgTextBase;
import com.melnoto.svg.transforms.SvgMatrix;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgScale;
import com.melnoto.svg.transforms.SvgSkew;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads SVG markup into the element tree. Known attributes get the typed values the getters cast
 * to; every other attribute, and any value that does not parse, is kept as its text, so writing
 * the tree gives the same markup back.
 */
public class SvgParser {

    private final int dpi;

    public SvgParser(int dpi) {
        this.dpi = dpi;
    }

    /**
     * Never returns null: markup that is not well formed, or whose root is not svg, throws.
     */
    public SvgDocument parse(InputStream is) throws SVGParseException {
        // A fresh handler per call gives each parse its own root and stacks, so one SvgParser can
        // read several documents in turn.
        Handler handler = new Handler();
        try {
            // The default factory is not namespace aware, so qName carries prefixes such as
            // "xlink:href" and xmlns declarations arrive as ordinary attributes, which
            // setAttribute filters.
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            // A DOCTYPE's external DTD is not fetched.
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            reader.parse(new InputSource(is));
        } catch (SAXException | IOException | ParserConfigurationException e) {
            // The SAXException the handler throws for a root that is not svg is wrapped here too,
            // its message following "Invalid SVG: ".
            throw new SVGParseException("Invalid SVG: " + e.getMessage(), e);
        }
        if (handler.root == null) {
            throw new SVGParseException("No svg element");
        }
        return handler.root;
    }

    public static boolean isSpecified(SvgStyle style, long flag) {
        // Tests one bit of the style's specifiedFlags, which parseStyle sets for fill and
        // stroke-width; a null style counts as not specified.
        return style != null && (style.specifiedFlags & flag) != 0;
    }

    /**
     * Reads "#rgb", "#rrggbb", "rgb(r, g, b)" (numbers or percentages) or a colour name, with
     * surrounding spaces, into an opaque ARGB int.
     */
    public static int parseColourToInt(String text) throws SVGParseException {
        // Lowercasing in Locale.ROOT keeps hex digits and colour names matching whatever the
        // device locale is.
        String s = text.trim().toLowerCase(Locale.ROOT);
        try {
            if (s.startsWith("#")) {
                String hex = s.substring(1);
                if (hex.length() == 3) {
                    // Each digit is doubled, so "#f80" becomes "ff8800".
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                            + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() == 6) {
                    // Forcing the top byte to ff makes the colour opaque: "#ff8800" gives
                    // 0xffff8800. Hex of any other length falls through to the throw.
                    return 0xff000000 | Integer.parseInt(hex, 16);
                }
            } else if (s.startsWith("rgb(") && s.endsWith(")")) {
                TextScanner scan = new TextScanner(s.substring(4, s.length() - 1));
                // Starting at 0xff leaves that byte as alpha after three shifts: rgb(255, 0, 0)
                // goes 0xff, 0xffff, 0xffff00, 0xffff0000.
                int colour = 0xff;
                for (int i = 0; i < 3; i++) {
                    float f = scan.nextFloat();
                    if (Float.isNaN(f)) {
                        throw new SVGParseException("Bad colour: " + text);
                    }
                    if (scan.consume('%')) {
                        // A percentage is scaled to 255, so 50% gives 127.5, which rounds to 128;
                        // the result is clamped, so 300 becomes 255.
                        f = f * 255f / 100f;
                    }
                    colour = (colour << 8) | Math.max(0, Math.min(255, Math.round(f)));
                    // The comma is optional, so "rgb(1 2 3)" is read as well.
                    scan.skipCommaWhitespace();
                }
                // Anything after the third number, such as a fourth value, leaves text unread and
                // ends in the throw.
                if (scan.empty()) {
                    return colour;
                }
            } else if (s.length() > 0 && Character.isLetter(s.charAt(0))) {
                // Names are whatever Color.parseColor knows; an unknown one throws
                // IllegalArgumentException, caught below together with bad hex digits from
                // Integer.parseInt.
                return Color.parseColor(s);
            }
        } catch (IllegalArgumentException e) {
            // bad hex digits or an unknown name
        }
        throw new SVGParseException("Bad colour: " + text);
    }

    /**
     * Tags not listed become plain SvgElement objects under their own name, so unknown markup
     * still lands in the tree.
     */
    private SvgElement create(String name) {
        SvgElement element;
        switch (name) {
            case "svg": element = new SvgDocument(dpi); break;
            case "g": element = new SvgGroup(); break;
            case "path": element = new SvgPath(); break;
            case "rect": element = new SvgRectangle(); break;
            case "circle": element = new SvgCircle(); break;
            case "ellipse": element = new SvgEllipse(); break;
            case "line": element = new SvgLine(); break;
            case "polyline": element = new SvgPolyline(); break;
            case "polygon": element = new SvgPolygon(); break;
            case "image": element = new SvgImage(); break;
            case "text": element = new SvgText(); break;
            case "style": element = new SvgStyle(); break;
            default: element = new SvgElement(); break;
        }
        element.setElementName(name);
        element.dpi = dpi;
        return element;
    }

    private static void setAttribute(SvgElement element, String name, String text) {
        // The writer declares the default namespace and the xlink and xml prefixes itself, and
        // the version on a root svg.
        if (name.equals("xmlns") || (name.startsWith("xmlns:")
                && SvgAttributeAttribute.getNamespaces().containsKey(name.substring(6)))
                || (element instanceof SvgFragment && name.equals("version"))) {
            return;
        }
        Object value;
        try {
            // Any failure, checked or runtime (a NumberFormatException, an align word valueOf
            // rejects), leaves value null, so the attribute keeps its raw text.
            value = convert(element, name, text);
        } catch (SVGParseException | RuntimeException e) {
            value = null;
        }
        // convert returns a segment or pressure list only for an SvgPath, so these casts always
        // hold; path data and pressure go through the path's setters instead of the attribute map.
        if (value instanceof SvgPathSegmentList) {
            ((SvgPath) element).setPathData((SvgPathSegmentList) value);
        } else if (value instanceof SvgPressureList) {
            ((SvgPath) element).setPressureData((SvgPressureList) value);
        } else {
            element.setAttribute(name, value == null ? text : value);
        }
    }

    private static Object convert(SvgElement element, String name, String text) throws SVGParseException {
        // Most values are trimmed first; style is handed the untrimmed text so the kept
        // declaration text is exactly what was read.
        String s = text.trim();
        switch (name) {
            case "fill":
            case "stroke":
                // "none" maps to the shared NotSet server; anything else must be a colour
                // parseColourToInt accepts, or the raw text is kept.
                return s.equals("none") ? SvgColourServer.NotSet : new SvgColourServer(parseColourToInt(s));
            case "fill-opacity":
            case "stroke-opacity":
                // A non-number throws NumberFormatException here, which setAttribute catches.
                return Float.parseFloat(s);
            case "x": case "y": case "width": case "height": case "cx": case "cy": case "r":
            case "rx": case "ry": case "x1": case "y1": case "x2": case "y2":
            case "font-size": case "stroke-width":
                return SvgUnitConverter.instance().convertFrom(s);
            case "transform":
                return parseTransform(s);
            case "style":
                return parseStyle(text);
            case "points":
                return new SvgPointCollectionConverter().convertFrom(s);
            case "viewBox":
                return new SvgViewBoxConverter().convertFrom(s);
            case "preserveAspectRatio":
                return parseAspectRatio(s);
            case "d":
                // On any other element d and pressure return null and stay as text.
                return element instanceof SvgPath ? parsePath(s) : null;
            case "pressure":
                return element instanceof SvgPath ? parsePressure(s) : null;
            default:
                return null;
        }
    }

    private static SvgAttributeStyle parseStyle(String text) {
        SvgAttributeStyle style = new SvgAttributeStyle();
        // The whole text is kept so the style can be written back as given; only fill and
        // stroke-width are also decoded into fields.
        style.setText(text);
        // Declarations without a colon are skipped; a value keeps everything after the first
        // colon.
        for (String declaration : text.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = declaration.substring(0, colon).trim();
            String value = declaration.substring(colon + 1).trim();
            try {
                if (key.equals("fill")) {
                    // "none" is stored as colour 0 and is still marked as specified.
                    style.fill = new SvgStyle.Colour(value.equals("none") ? 0 : parseColourToInt(value));
                    style.specifiedFlags |= SVG.SPECIFIED_FILL;
                } else if (key.equals("stroke-width")) {
                    style.strokeWidth = SvgUnitConverter.instance().convertFrom(value);
                    style.specifiedFlags |= SVG.SPECIFIED_STROKE_WIDTH;
                }
            } catch (SVGParseException | RuntimeException e) {
                // a value that does not parse counts as not given
            }
        }
        return style;
    }

    private static SvgPreserveAspectRatio parseAspectRatio(String text) {
        SvgPreserveAspectRatio ratio = new SvgPreserveAspectRatio();
        // Words are split on runs of whitespace: "xMidYMid slice" sets the align and slice. An
        // empty value yields one empty word, which valueOf rejects, so the text is kept.
        for (String word : text.split("\\s+")) {
            if (word.equals("defer")) {
                ratio.setDefer(true);
            } else if (word.equals("slice")) {
                ratio.setSlice(true);
            } else if (!word.equals("meet")) {
                ratio.setAlign(SvgPreserveAspectRatioAlign.valueOf(word));
            }
        }
        return ratio;
    }

    private static SvgPressureList parsePressure(String text) {
        SvgPressureList list = new SvgPressureList();
        TextScanner scan = new TextScanner(text);
        // Numbers may be separated by commas or whitespace; an empty value gives an empty list.
        for (float f = scan.nextFloat(); !Float.isNaN(f); f = scan.nextFloat()) {
            list.add(f);
            scan.skipCommaWhitespace();
        }
        // Leftover text that is not a number makes the whole list fail, so the attribute stays
        // text.
        if (!scan.empty()) {
            throw new IllegalArgumentException("Bad pressure list");
        }
        return list;
    }

    /**
     * Reads name(args) groups in order: "translate(10) scale(2)" gives SvgTranslate(10, 0) then
     * SvgScale(2, 2).
     */
    private static SvgTransformCollection parseTransform(String text) throws SVGParseException {
        SvgTransformCollection list = new SvgTransformCollection();
        TextScanner scan = new TextScanner(text);
        scan.skipWhitespace();
        while (!scan.empty()) {
            // nextName stops at the first non-letter, so an empty or misspelled name matches no
            // branch below and throws.
            String name = scan.nextName();
            scan.skipWhitespace();
            if (!scan.consume('(')) {
                throw new SVGParseException("Bad transform: " + text);
            }
            List<Float> args = new ArrayList<>();
            for (float f = scan.nextFloat(); !Float.isNaN(f); f = scan.nextFloat()) {
                args.add(f);
                scan.skipCommaWhitespace();
            }
            if (!scan.consume(')')) {
                throw new SVGParseException("Bad transform: " + text);
            }
            int n = args.size();
            if (name.equals("matrix") && n == 6) {
                list.add(new SvgMatrix(args));
            } else if (name.equals("translate") && (n == 1 || n == 2)) {
                list.add(new SvgTranslate(args.get(0), n == 2 ? args.get(1) : 0f));
            } else if (name.equals("scale") && (n == 1 || n == 2)) {
                // With one argument args.get(n - 1) is the first again, giving a uniform scale.
                list.add(new SvgScale(args.get(0), args.get(n - 1)));
            } else if (name.equals("rotate") && n == 1) {
                list.add(new SvgRotate(args.get(0)));
            } else if (name.equals("rotate") && n == 3) {
                list.add(new SvgRotate(args.get(0), args.get(1), args.get(2)));
            } else if (name.equals("skewX") && n == 1) {
                list.add(new SvgSkew(args.get(0), 0f));
            } else if (name.equals("skewY") && n == 1) {
                list.add(new SvgSkew(0f, args.get(0)));
            } else {
                // A known name with the wrong number of arguments throws as well.
                throw new SVGParseException("Bad transform: " + text);
            }
            // Transforms may be separated by whitespace and at most one comma.
            scan.skipCommaWhitespace();
        }
        return list;
    }

    /**
     * Turns path data into absolute segments: relative commands and H/V become absolute lines, S
     * and T curves get their reflected control points, and arcs become cubic curves. Reading
     * stops at the first error, keeping what came before it, as SVG renderers do.
     */
    private static SvgPathSegmentList parsePath(String text) {
        SvgPathSegmentList list = new SvgPathSegmentList();
        TextScanner scan = new TextScanner(text);
        // The current point, the start of the subpath for Z, and the last control point, which S
        // and T reflect.
        float curX = 0, curY = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        // command is repeated for numbers that follow without a new letter; last is the upper-case
        // command of the previous segment.
        char command = 0, last = 0;
        scan.skipWhitespace();
        while (!scan.empty()) {
            char c = scan.peek();
            // A letter switches the command; numbers without one repeat the previous command, as
            // in "L 1 1 2 2".
            if ("MmLlHhVvCcSsQqTtAaZz".indexOf(c) >= 0) {
                command = c;
                scan.position++;
            } else if (command == 0 || command == 'z' || command == 'Z') {
                break;
            }
            // Lower-case commands are offsets from the current point; upper-case ones are
            // absolute, so their offset is zero.
            float ox = Character.isLowerCase(command) ? curX : 0;
            float oy = Character.isLowerCase(command) ? curY : 0;
            char upper = Character.toUpperCase(command);
            // Numbers each command takes: Z 0, H and V 1, M, L and T 2, S and Q 4, C 6, A 7.
            float[] a = scan.nextFloats(upper == 'Z' ? 0 : upper == 'H' || upper == 'V' ? 1
                    : upper == 'M' || upper == 'L' || upper == 'T' ? 2 : upper == 'A' ? 7 : upper == 'C' ? 6 : 4);
            if (a == null) {
                break;
            }
            PointF start = new PointF(curX, curY);
            switch (upper) {
                case 'M':
                    // "m 10 10 5 5" gives a move to (10, 10) and then, read as l, a line to (15,
                    // 15); the move point is kept as the subpath start for Z.
                    curX = startX = ox + a[0];
                    curY = startY = oy + a[1];
                    list.add(new SvgMoveToSegment(new PointF(curX, curY)));
                    // further pairs are lines
                    command = command == 'm' ? 'l' : 'L';
                    break;
                case 'L':
                case 'H':
                case 'V':
                    // H keeps y and V keeps x: "h 5" from (10, 10) ends at (15, 10).
                    curX = upper == 'V' ? curX : ox + a[0];
                    curY = upper == 'H' ? curY : upper == 'V' ? oy + a[0] : oy + a[1];
                    list.add(new SvgLineSegment(start, new PointF(curX, curY)));
                    break;
                case 'C':
                case 'S': {
                    // S reflects the previous cubic's second control point through the current
                    // point: control (8, 2) and current point (10, 0) give (12, -2). After any
                    // other segment the first control is the current point.
                    PointF c1 = upper == 'C' ? new PointF(ox + a[0], oy + a[1])
                            : (last == 'C' || last == 'S') ? new PointF(2 * curX - ctrlX, 2 * curY - ctrlY)
                            : new PointF(curX, curY);
                    int i = upper == 'C' ? 2 : 0;
                    // ctrlX and ctrlY keep the second control point for a following S.
                    ctrlX = ox + a[i];
                    ctrlY = oy + a[i + 1];
                    curX = ox + a[i + 2];
                    curY = oy + a[i + 3];
                    list.add(new SvgCubicCurveSegment(start, c1, new PointF(ctrlX, ctrlY), new PointF(curX, curY)));
                    break;
                }
                case 'Q':
                case 'T': {
                    if (upper == 'Q') {
                        ctrlX = ox + a[0];
                        ctrlY = oy + a[1];
                    } else if (last == 'Q' || last == 'T') {
                        ctrlX = 2 * curX - ctrlX;
                        ctrlY = 2 * curY - ctrlY;
                    } else {
                        ctrlX = curX;
                        ctrlY = curY;
                    }
                    int i = upper == 'Q' ? 2 : 0;
                    curX = ox + a[i];
                    curY = oy + a[i + 1];
                    list.add(new SvgQuadraticCurveSegment(start, new PointF(ctrlX, ctrlY), new PointF(curX, curY)));
                    break;
                }
                case 'A':
                    // Flags other than 0 and 1 end the parse with the segments read so far.
                    if ((a[3] != 0 && a[3] != 1) || (a[4] != 0 && a[4] != 1)) {
                        return list;
                    }
                    curX = ox + a[5];
                    curY = oy + a[6];
                    // The current point moves to the arc's end even when arcTo adds nothing or
                    // only a straight line.
                    arcTo(list, start, a[0], a[1], a[2], a[3] != 0, a[4] != 0, curX, curY);
                    break;
                default:
                    // Z moves the current point back to the subpath start, so a following relative
                    // command is measured from there.
                    list.add(new SvgClosePathSegment());
                    curX = startX;
                    curY = startY;
                    break;
            }
            // Stored in upper case so relative and absolute forms match in the S and T checks.
            last = upper;
            scan.skipCommaWhitespace();
        }
        return list;
    }

    /**
     * Adds an elliptical arc as cubic curves of at most a quarter turn each, from the
     * centre parameterisation of the SVG arc (SVG 1.1 implementation notes F.6.5 and F.6.6).
     */
    private static void arcTo(SvgPathSegmentList list, PointF start, float rx, float ry, float angle,
                              boolean largeArc, boolean sweep, float x, float y) {
        // An arc to its own start point adds nothing.
        if (start.x == x && start.y == y) {
            return;
        }
        // A zero radius makes the arc a straight line.
        if (rx == 0 || ry == 0) {
            list.add(new SvgLineSegment(start, new PointF(x, y)));
            return;
        }
        double rX = Math.abs(rx), rY = Math.abs(ry);
        double phi = Math.toRadians(angle % 360f), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (start.x - x) / 2.0, dy = (start.y - y) / 2.0;
        // Half the chord, rotated into the ellipse's axes.
        double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;
        // Above 1 the radii are too small to reach the end point and are scaled until they just
        // do: rx = ry = 1 from (0, 0) to (4, 0) gives x1 = -2, lambda = 4 and radii of 2.
        double lambda = x1 * x1 / (rX * rX) + y1 * y1 / (rY * rY);
        if (lambda > 1) {
            rX *= Math.sqrt(lambda);
            rY *= Math.sqrt(lambda);
        }
        // After scaling, num can come out slightly below zero from rounding; clamping it to zero
        // puts the centre on the chord's midpoint.
        double num = rX * rX * rY * rY - rX * rX * y1 * y1 - rY * rY * x1 * x1;
        // The sign chooses between the two possible centres: equal flags take the negative one.
        double coef = (largeArc == sweep ? -1 : 1)
                * Math.sqrt(Math.max(0, num) / (rX * rX * y1 * y1 + rY * rY * x1 * x1));
        double cx1 = coef * rX * y1 / rY, cy1 = -coef * rY * x1 / rX;
        // The centre is rotated back and moved to the chord's midpoint.
        double cx = cos * cx1 - sin * cy1 + (start.x + x) / 2.0;
        double cy = sin * cx1 + cos * cy1 + (start.y + y) / 2.0;
        double ux = (x1 - cx1) / rX, uy = (y1 - cy1) / rY, vx = (-x1 - cx1) / rX, vy = (-y1 - cy1) / rY;
        // theta is the start angle on the unit ellipse; delta is the signed angle from the start
        // vector to the end vector, from atan2 of their cross and dot products.
        double theta = Math.atan2(uy, ux);
        double delta = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        // The sweep must run in the flag's direction, positive when sweep is set and negative when
        // not, so a full turn is added or removed as needed.
        if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        } else if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        }
        // One curve per quarter turn or part of one: delta = pi gives 2, and the small tolerance
        // keeps an exact quarter turn from rounding up to 2.
        int n = Math.max(1, (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-7));
        // k is how far each control point lies along the tangent for a unit-circle arc of angle
        // step.
        double step = delta / n, k = 4.0 / 3.0 * Math.tan(step / 4);
        PointF from = start;
        for (int i = 0; i < n; i++) {
            double a1 = theta + i * step, a2 = a1 + step;
            // Control and end points on the unit circle: the first control is the start moved k
            // along its tangent, the second the end moved k back along its tangent.
            double[] u = {Math.cos(a1) - k * Math.sin(a1), Math.sin(a1) + k * Math.cos(a1),
                    Math.cos(a2) + k * Math.sin(a2), Math.sin(a2) - k * Math.cos(a2), Math.cos(a2), Math.sin(a2)};
            PointF[] p = new PointF[3];
            for (int j = 0; j < 3; j++) {
                double px = rX * u[2 * j], py = rY * u[2 * j + 1];
                // Each point is scaled by the radii, rotated by the ellipse angle and moved to the
                // centre.
                p[j] = new PointF((float) (cx + cos * px - sin * py), (float) (cy + sin * px + cos * py));
            }
            if (i == n - 1) {
                // The last curve ends exactly at the requested point, so float rounding leaves no
                // gap before the next segment.
                p[2] = new PointF(x, y);
            }
            list.add(new SvgCubicCurveSegment(from, p[0], p[1], p[2]));
            from = p[2];
        }
    }

    /**
     * An inner class so it can call create, which reads the parser's dpi.
     */
    private class Handler extends DefaultHandler {

        SvgDocument root;
        /**
         * The open elements, innermost on top, with a parallel stack of text buffers, one per open
         * element.
         */
        private final Deque<SvgElement> elements = new ArrayDeque<>();
        private final Deque<StringBuilder> texts = new ArrayDeque<>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            SvgElement element = create(qName);
            // The first element starts the tree; a root other than svg throws, which parse reports
            // as invalid SVG.
            if (elements.isEmpty()) {
                if (!(element instanceof SvgDocument)) {
                    throw new SAXException("The root element is " + qName + ", not svg");
                }
                root = (SvgDocument) element;
            } else {
                // Children are appended in document order and given their parent link.
                elements.peek().getChildren().add(element);
                element.setParent(elements.peek());
            }
            for (int i = 0; i < attributes.getLength(); i++) {
                setAttribute(element, attributes.getQName(i), attributes.getValue(i));
            }
            elements.push(element);
            // A buffer is pushed with each element so both stacks pop together in endElement.
            texts.push(new StringBuilder());
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!texts.isEmpty()) {
                // SAX may deliver one run of text in several calls, and appending joins them. Text
                // inside a child goes to the child's buffer, so "a<tspan>b</tspan>c" leaves "ac"
                // for the parent.
                texts.peek().append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            SvgElement element = elements.pop();
            String text = texts.pop().toString();
            // Whitespace between tags is layout, except in text.
            if (text.length() > 0 && (element instanceof SvgTextBase || text.trim().length() > 0)) {
                // Whenever it is kept, the text is stored as read, without trimming.
                element.setContent(text);
            }
        }
    }

    /**
     * Reads numbers and names from attribute text.
     */
    public static class TextScanner {

        private final String input;
        /**
         * Package-visible so parsePath can step past a command letter it has peeked.
         */
        int position;

        public TextScanner(String input) {
            this.input = input;
        }

        public boolean empty() {
            return position >= input.length();
        }

        public void skipWhitespace() {
            while (!empty() && Character.isWhitespace(input.charAt(position))) {
                position++;
            }
        }

        /**
         * Skips whitespace with at most one comma in it; tells whether there was a comma.
         */
        public boolean skipCommaWhitespace() {
            skipWhitespace();
            if (consume(',')) {
                skipWhitespace();
                return true;
            }
            return false;
        }

        /**
         * The number at the position, after any whitespace, such as "1.5" of "1.5px"; NaN when
         * there is none.
         */
        public float nextFloat() {
            skipWhitespace();
            // digits counts both sides of the point, so a lone "-" or "." gives NaN; position then
            // stays after the skipped whitespace and the sign is not consumed.
            int begin = position, i = position, digits = 0;
            if (i < input.length() && (input.charAt(i) == '+' || input.charAt(i) == '-')) {
                i++;
            }
            for (; i < input.length() && Character.isDigit(input.charAt(i)); i++) {
                digits++;
            }
            if (i < input.length() && input.charAt(i) == '.') {
                for (i++; i < input.length() && Character.isDigit(input.charAt(i)); i++) {
                    digits++;
                }
            }
            if (digits == 0) {
                return Float.NaN;
            }
            // An exponent is taken only when digits follow, so "2em" reads 2 and leaves "em".
            if (i < input.length() && (input.charAt(i) == 'e' || input.charAt(i) == 'E')) {
                int e = i + 1;
                if (e < input.length() && (input.charAt(e) == '+' || input.charAt(e) == '-')) {
                    e++;
                }
                if (e < input.length() && Character.isDigit(input.charAt(e))) {
                    for (i = e; i < input.length() && Character.isDigit(input.charAt(i)); i++) {
                    }
                }
            }
            position = i;
            // Float.parseFloat accepts forms like "+1", ".5" and "5.", and a second point starts
            // the next number: "0.5.5" reads as 0.5 and then .5.
            return Float.parseFloat(input.substring(begin, i));
        }

        /**
         * count numbers, commas allowed between them; null when one is missing. An arc's two
         * flags may be written without separators ("0 11 5 5" or "0 1 1 5 5").
         */
        float[] nextFloats(int count) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    // A comma is allowed only between numbers; a leading one makes the first
                    // number NaN.
                    skipCommaWhitespace();
                }
                skipWhitespace();
                // Only an arc's large-arc and sweep flags, the fourth and fifth of seven numbers,
                // may be one digit each, so "11" is read as two flags.
                if (count == 7 && (i == 3 || i == 4) && !empty()
                        && (input.charAt(position) == '0' || input.charAt(position) == '1')) {
                    values[i] = input.charAt(position++) - '0';
                    continue;
                }
                values[i] = nextFloat();
                if (Float.isNaN(values[i])) {
                    return null;
                }
            }
            return values;
        }

        String nextName() {
            int begin = position;
            while (!empty() && Character.isLetter(input.charAt(position))) {
                position++;
            }
            return input.substring(begin, position);
        }

        char peek() {
            // Callers must check empty first; parsePath's loop condition does.
            return input.charAt(position);
        }

        boolean consume(char c) {
            // Advances only on a match, so a failed consume leaves the position unchanged.
            if (!empty() && input.charAt(position) == c) {
                position++;
                return true;
            }
            return false;
        }
    }
}
