/*
 * Checks that the SVG model survives a save-and-load cycle under Robolectric. Trees are built in
 * code or parsed from strings, written out with toString, and read back with loadFromStringData.
 * The results are then compared value by value or through a canonical string. The other tests
 * cover inputs the parser must reject, conversion of path data to absolute segments, colour and
 * unit parsing with the default locale changed, outline and bounds building under native graphics,
 * and transform serialization. Tests share only the static helpers px, add and canon, and every
 * document is loaded at density 160.
 */
package com.melnoto.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import com.melnoto.svg.basicshapes.SvgCircle;
import com.melnoto.svg.basicshapes.SvgEllipse;
import com.melnoto.svg.basicshapes.SvgImage;
import com.melnoto.svg.basicshapes.SvgLine;
import com.melnoto.svg.basicshapes.SvgPolygon;
import com.melnoto.svg.basicshapes.SvgRectangle;
import com.melnoto.svg.datatypes.SvgPointCollection;
import com.melnoto.svg.datatypes.SvgPreserveAspectRatioAlign;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.datatypes.SvgUnit.SvgUnitType;
import com.melnoto.svg.datatypes.SvgUnitCollectionConverter;
import com.melnoto.svg.datatypes.SvgUnitConverter;
import com.melnoto.svg.datatypes.SvgViewBox;
import com.melnoto.svg.datatypes.SvgViewBoxConverter;
import com.melnoto.svg.documentstructure.SvgFragment;
import com.melnoto.svg.documentstructure.SvgGroup;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.parser.SVGParseException;
import com.melnoto.svg.parser.SvgParser;
import com.melnoto.svg.paths.SvgCubicCurveSegment;
import com.melnoto.svg.paths.SvgLineSegment;
import com.melnoto.svg.paths.SvgMoveToSegment;
import com.melnoto.svg.paths.SvgPath;
import com.melnoto.svg.paths.SvgPathSegmentList;
import com.melnoto.svg.paths.SvgPressureList;
import com.melnoto.svg.text.SvgText;
import com.melnoto.svg.transforms.SvgMatrix;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgScale;
import com.melnoto.svg.transforms.SvgSkew;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTransformValues;
import com.melnoto.svg.transforms.SvgTranslate;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SvgRoundTripTest {

    /**
     * Builds a pixel length, so px(3) is read back as 3 by floatValue(160) after the round trip.
     */
    private static SvgUnit px(float v) {
        return new SvgUnit(SvgUnitType.px, v);
    }

    /**
     * Sets the start time and a fixed duration of "10", links the parent both ways, appends the
     * child and returns it with its own type so the caller can keep setting it. The start times
     * passed in are deliberately out of insertion order, which gives orderElementsByTime something
     * to reorder.
     */
    private static <T extends SvgElement> T add(SvgElement parent, T child, String startTime) {
        child.setStartTime(startTime);
        child.setDuration("10");
        child.setParent(parent);
        parent.getChildren().add(child);
        return child;
    }

    /** Element names, attributes (sorted) and text of the tree, to compare two trees. */
    private static String canon(SvgElement e) {
        // Attribute values go in through their own toString, so typed values compare by their
        // printed form. The recursion ends each element with "</>", so two trees with the same
        // elements but a different nesting give different strings.
        StringBuilder sb = new StringBuilder("<" + e.getElementName());
        for (Map.Entry<String, Object> a : new TreeMap<>(e.attributes).entrySet()) {
            sb.append(' ').append(a.getKey()).append('=').append(a.getValue());
        }
        sb.append('>').append(e.getContent());
        for (SvgElement c : e.getChildren()) {
            sb.append(canon(c));
        }
        return sb.append("</>").toString();
    }

    /** A page holding each kind of element the drawing tools write, saved, loaded, saved and loaded. */
    @Test
    public void pageLoadsSavesAndLoadsTheSame() throws Exception {
        // The page and every later load use density 160, so unit conversions agree between the
        // built tree and the read one.
        SvgDocument page = new SvgDocument(160);
        page.setViewBox(new SvgViewBox(0, 0, 1440, 2160));

        SvgPath path = add(page, new SvgPath(), "50");
        path.setStrokeWidth(px(3));
        path.setStroke(new SvgColourServer(0xff112233));
        path.setStrokeOpacity(0.5f);
        // A fill colour of 0 prints as "none" (see coloursUnitsAndStyles) and is expected to load
        // back as the shared SvgColourServer.NotSet instance.
        path.setFill(new SvgColourServer(0));
        SvgPathSegmentList segments = new SvgPathSegmentList();
        segments.add(new SvgMoveToSegment(new PointF(1, 2)));
        // The cubic starts at the move-to point and the line starts at the cubic's end, so the
        // segments chain into one open figure. After loading it is expected as five points ending
        // at (9, 10), with no close.
        segments.add(new SvgCubicCurveSegment(new PointF(1, 2), new PointF(3, 4), new PointF(5, 6), new PointF(7, 8)));
        segments.add(new SvgLineSegment(new PointF(7, 8), new PointF(9, 10)));
        path.setPathData(segments);
        // The pressure list has to come back as exactly these three floats, in order.
        SvgPressureList pressure = new SvgPressureList();
        pressure.add(1f);
        pressure.add(0.5f);
        pressure.add(0.25f);
        path.setPressureData(pressure);
        // Translate, scale and rotate are added in this order, and getTransformValues must later
        // return their raw parts 10, 5, 2, 3, 30, 50, 20. The same collection object is also given
        // to the text.
        SvgTransformCollection transforms = new SvgTransformCollection();
        transforms.add(new SvgTranslate(10, 5));
        transforms.add(new SvgScale(2, 3));
        transforms.add(new SvgRotate(30, 50, 20));
        path.setTransforms(transforms);

        SvgLine line = add(page, new SvgLine(), "40");
        line.setStartX(px(1));
        line.setStartY(px(2));
        line.setEndX(px(30));
        line.setEndY(px(40));
        SvgRectangle rect = add(page, new SvgRectangle(), "30");
        rect.setWidth(px(100));
        rect.setHeight(px(50));
        SvgPolygon polygon = add(page, new SvgPolygon(), "20");
        SvgPointCollection points = new SvgPointCollection();
        for (float v : new float[] {0, 0, 10, 0, 10, 10}) {
            points.add(new SvgUnit(SvgUnitType.user, v));
        }
        polygon.setPoints(points);
        SvgEllipse ellipse = add(page, new SvgEllipse(), "10");
        ellipse.setCenterX(px(50));
        ellipse.setCenterY(px(60));
        ellipse.setRadiusX(px(20));
        ellipse.setRadiusY(px(10));
        // The ampersand and angle brackets must be escaped when saved and unescaped when loaded
        // for the text to compare equal.
        SvgText text = add(page, new SvgText("Tom & Jerry <3>"), "0");
        text.setFill(new SvgColourServer(0xffff0000));
        text.setFontSize(new SvgUnit(SvgUnitType.none, 20));
        text.setAlignmentBaseline("before-edge");
        text.setTransforms(transforms);
        SvgImage image = add(page, new SvgImage(), "60");
        image.setWidth(px(40));
        image.setHeight(px(30));
        // The query string's ampersand tests the same escaping inside an attribute value.
        image.setHref("http://127.0.0.1/a.png?w=1&h=2");
        image.setResId(null);
        SvgGroup group = add(page, new SvgGroup(), "70");
        SvgTransformCollection groupTransforms = new SvgTransformCollection();
        // A matrix followed by a skew. After loading, only the first entry's type is checked.
        groupTransforms.add(new SvgMatrix(Arrays.asList(1f, 0f, 0f, 1f, 5f, 5f)));
        groupTransforms.add(new SvgSkew(10, 0));
        group.setTransforms(groupTransforms);
        SvgCircle circle = add(group, new SvgCircle(), "0");
        circle.setCenterX(px(5));
        circle.setCenterY(px(6));
        circle.setRadius(px(7));
        // A parsed document with a DOCTYPE, an xlink namespace declaration, a style element and a
        // use element is nested as the ninth child. After loading, its style text, the use's
        // xlink:href and the namespace declaration in its own output are checked.
        SvgDocument picture = SvgDocument.loadFromStringData("<?xml version=\"1.0\"?><!DOCTYPE svg PUBLIC "
                + "\"-//W3C//DTD SVG 1.1//EN\" \"http://127.0.0.1:9/svg11.dtd\"><svg xmlns:xlink=\"http://www.w3.org/1999/xlink\" "
                + "viewBox=\"0 0 10 10\"><style>.st0{fill:#fff}</style>\n  <use xlink:href=\"#a\"/></svg>", 160);
        add(page, picture, "80");

        // Loading twice and comparing the two canonical strings catches anything that keeps
        // changing on every save, not just on the first.
        SvgDocument loaded = SvgDocument.loadFromStringData(page.toString(), 160);
        assertEquals(canon(loaded), canon(SvgDocument.loadFromStringData(loaded.toString(), 160)));

        assertEquals(1440f, loaded.getViewBox().getWidth(), 0f);
        assertEquals(2160f, loaded.getViewBox().getHeight(), 0f);
        List<SvgElement> children = loaded.getChildren().getElements();
        // Nine top-level children: the eight elements added to the page plus the nested picture.
        // The circle stays inside the group.
        assertEquals(9, children.size());
        SvgPath p = (SvgPath) children.get(0);
        assertEquals(3f, p.getStrokeWidth().floatValue(160), 0f);
        assertEquals(0xff112233, p.getStroke().getColour());
        assertEquals(0.5f, p.getStrokeOpacity(), 0f);
        assertSame(SvgColourServer.NotSet, p.getFill());
        assertEquals(Arrays.asList(1f, 0.5f, 0.25f), p.getPressureData().getPressure());
        List<PointF> pts = SvgUtils.pathToPoints(p);
        assertEquals(5, pts.size());
        assertEquals(new PointF(9, 10), pts.get(4));
        assertTrue(!SvgUtils.isClosePath(p));
        SvgTransformValues values = SvgUtils.getTransformValues(p.getTransforms());
        assertEquals(Arrays.asList(10f, 5f, 2f, 3f, 30f, 50f, 20f), Arrays.asList((float) values.getOffsetX(),
                (float) values.getOffsetY(), values.getScaleX(), values.getScaleY(), values.getAngle(),
                values.getRotateX(), values.getRotateY()));
        assertEquals(30f, ((SvgLine) children.get(1)).getEndX().getValue(), 0f);
        assertEquals(50f, ((SvgRectangle) children.get(2)).getHeight().getValue(), 0f);
        // The point collection holds x and y values flat, so the three vertices give six entries.
        assertEquals(6, ((SvgPolygon) children.get(3)).getPoints().size());
        assertEquals(10f, ((SvgEllipse) children.get(4)).getRadiusY().getValue(), 0f);
        SvgText t = (SvgText) children.get(5);
        assertEquals("Tom & Jerry <3>", t.getText());
        assertEquals(20f, t.getFontsize().getValue(), 0f);
        assertEquals(0xffff0000, t.getFill().getColour());
        assertEquals("before-edge", t.getAlignmentBaseline());
        SvgImage img = (SvgImage) children.get(6);
        assertEquals("http://127.0.0.1/a.png?w=1&h=2", img.getHref());
        // The image's x is never set, so the bounds width is just the set width of 40.
        assertEquals(40f, img.getBounds().width(), 0f);
        SvgGroup g = (SvgGroup) children.get(7);
        assertTrue(g.getTransforms().get(0) instanceof SvgMatrix);
        assertEquals(7f, ((SvgCircle) g.getChildren().getElements().get(0)).getRadius().getValue(), 0f);
        SvgDocument pic = (SvgDocument) children.get(8);
        assertEquals(".st0{fill:#fff}", pic.getDocumentStyle().getContent());
        // The use element is read at index 1, after the style element that precedes it in the
        // source.
        assertEquals("#a", pic.getChildren().getElements().get(1).attributes.get("xlink:href"));
        assertTrue(pic.toString(false).contains("xmlns:xlink="));

        // The checks below reuse the children list fetched earlier. They pass only if getElements
        // returns the list that the sort reorders in place.
        loaded.orderElementsByTime();
        assertTrue(children.get(0) instanceof SvgText);
        assertTrue(children.get(8) instanceof SvgDocument);
    }

    @Test
    public void malformedMarkupThrows() {
        // Each input must make the parser throw: an unclosed g, a root that is not svg, empty
        // input, and an entity that plain XML does not define.
        for (String xml : new String[] {"<svg><g></svg>", "<g/>", "", "<svg>&nbsp;</svg>"}) {
            try {
                new SvgParser(160).parse(new ByteArrayInputStream(xml.getBytes()));
                fail(xml);
            } catch (SVGParseException expected) {
            }
        }
        // The same kind of failure, an unclosed path, comes back from loadFromStringData as null
        // rather than as an exception.
        assertNull(SvgDocument.loadFromStringData("<svg><path d='M0 0'></svg>", 160));
    }

    @Test
    public void pathDataOfOtherSourcesBecomesAbsoluteSegments() {
        // Trace of the first path. m10 10 5 0 gives M10 10 and an implicit L15 10. h5 gives L20 10
        // and v5 gives L20 15. s5 5 10 0 uses the current point (20, 15) as its first control
        // because no cubic came before it. q0 5 5 5 gives Q30 20 35 20. t5 0 reflects (30, 20)
        // about (35, 20) to get the control (40, 20). 1e1 and 2.5e0 parse as 10 and 2.5, and "3-4"
        // splits into 3 and -4.
        SvgDocument doc = SvgDocument.loadFromStringData("<svg><path d='m10 10 5 0h5v5s5 5 10 0q0 5 5 5t5 0z"
                + " M1e1,2.5e0 L3-4'/><path d='M40 20 a5 5 0 0 1 10 0'/></svg>", 160);
        List<SvgElement> paths = doc.getChildren().getElements();
        assertEquals("M10.0 10.0 L15.0 10.0 L20.0 10.0 L20.0 15.0 C20.0 15.0 25.0 20.0 30.0 15.0 Q30.0 20.0 35.0 20.0"
                + " Q40.0 20.0 40.0 20.0 z M10.0 2.5 L3.0 -4.0", ((SvgPath) paths.get(0)).getPathData().toString());
        // With radius 5 between (40, 20) and (50, 20), the arc is a half circle around (45, 20).
        // With the sweep flag set it passes the top point (45, 15), which is expected as the
        // fourth of seven points, with (50, 20) last.
        List<PointF> arc = SvgUtils.pathToPoints((SvgPath) paths.get(1));
        assertEquals(7, arc.size());
        assertEquals(45f, arc.get(3).x, 1e-4f);
        assertEquals(15f, arc.get(3).y, 1e-4f);
        assertEquals(new PointF(50, 20), arc.get(6));
    }

    @Test
    public void coloursUnitsAndStyles() throws Exception {
        // Short hex expands to full opaque white, and leading whitespace is allowed. In rgb(), 50%
        // of 255 becomes 0x80. Colour names match regardless of case.
        assertEquals(0xffffffff, SvgParser.parseColourToInt("#fff"));
        assertEquals(0xff336699, SvgParser.parseColourToInt(" #336699"));
        assertEquals(0xffff8000, SvgParser.parseColourToInt("rgb(255, 50%, 0)"));
        assertEquals(0xffff0000, SvgParser.parseColourToInt("Red"));
        // Five hex digits, a two-value rgb, an unknown name and a url reference must each throw
        // rather than fall back to some colour.
        for (String bad : new String[] {"#12345", "rgb(1,2)", "nocolour", "url(#g)"}) {
            try {
                SvgParser.parseColourToInt(bad);
                fail(bad);
            } catch (SVGParseException expected) {
            }
        }
        // toString drops the alpha byte, so 0x0a012233 prints as "#012233". Zero prints as "none".
        assertEquals("#012233", new SvgColourServer(0x0a012233).toString());
        assertEquals("none", new SvgColourServer(0).toString());

        // nextFloat reads the leading number and stops at the unit. With no digits at all it
        // returns NaN instead of throwing.
        assertEquals(1.5f, new SvgParser.TextScanner("1.5px").nextFloat(), 0f);
        assertTrue(Float.isNaN(new SvgParser.TextScanner("px").nextFloat()));
        // 1in at 160 dpi is 160 px. 50% against a reference length of 60 is 30.
        assertEquals(160f, SvgUnitConverter.instance().convertFrom("1in").floatValue(160), 0f);
        assertEquals(30f, SvgUnitConverter.instance().convertFrom("50%").floatValue(160, 60), 0f);
        SvgUnitCollectionConverter lists = new SvgUnitCollectionConverter();
        // Bare numbers in a list come back as px values printed with one decimal.
        assertEquals("0.0px 5.0px 0.0px 3.0px", lists.ConvertTo(lists.ConvertFrom("0 5 0 3"), String.class));

        // The German locale uses a comma as the decimal separator, yet the transform text and the
        // viewBox round trip must still use a point. The old default is restored in finally so
        // later tests are not affected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("translate(1.500000, 2.000000)", new SvgTranslate(1.5f, 2).toString());
            SvgViewBoxConverter boxes = new SvgViewBoxConverter();
            assertEquals(1440.5f, boxes.convertFrom(boxes.convertTo(new SvgViewBox(0, 0, 1440.5f, 2160), String.class))
                    .getWidth(), 0f);
        } finally {
            Locale.setDefault(locale);
        }

        // The style attribute's fill (blue) must win over the fill attribute (red). The url stroke
        // and "auto" width are not read as typed values but must be written back as they were
        // given.
        SvgDocument doc = SvgDocument.loadFromStringData("<svg><rect style='fill:#00f; stroke-width:4px' "
                + "fill='#f00' stroke='url(#g)' width='auto'/></svg>", 160);
        SvgElement rect = doc.getChildren().getElements().get(0);
        assertEquals(0xff0000ff, rect.getFill().getColour());
        assertEquals(4f, rect.getStrokeWidth().getValue(), 0f);
        String xml = rect.toString();
        assertTrue(xml, xml.contains("style=\"fill:#00f; stroke-width:4px\"") && xml.contains("stroke=\"url(#g)\"")
                && xml.contains("width=\"auto\""));
    }

    /**
     * Counts contours of non-zero length. The do-while measures the first contour before
     * nextContour moves on. Passing false for forceClosed measures open contours as drawn.
     */
    private static int contours(Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        int n = 0;
        do {
            n += measure.getLength() > 0 ? 1 : 0;
        } while (measure.nextContour());
        return n;
    }

    /** Each shape's outline follows its own values, and a closed shape is one contour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shapesBuildTheirOutlines() {
        // Native graphics mode gives Path, PathMeasure and computeBounds real geometry instead of
        // stubs.
        SvgDocument doc = SvgDocument.loadFromStringData("<svg><path d='M0 0 L10 0 L10 10 z'/>"
                + "<path d='M0 0 C0 10 10 10 10 0 C10 -10 0 -10 0 0 z' transform='translate(10, 5)'/>"
                + "<ellipse cx='50' cy='40' rx='12' ry='7'/><line x1='1' y1='2' x2='30' y2='40'/>"
                + "<line x2='30' stroke-width='0'/></svg>", 160);
        List<SvgElement> shapes = doc.getChildren().getElements();
        assertEquals(1, contours(((SvgPath) shapes.get(0)).getPath(null)));
        SvgPath curves = (SvgPath) shapes.get(1);
        assertEquals(1, contours(curves.getPath(null)));
        // The curves reach only y = ±7.5 before translation, but the expected box spans ±10, the
        // control points, moved by (10, 5). The second identical call shows that repeated calls do
        // not stack the transform.
        assertEquals(new RectF(10, -5, 20, 15), curves.getBounds());
        assertEquals(new RectF(10, -5, 20, 15), curves.getBounds());
        // cx 50 ± rx 12 gives 38 to 62, and cy 40 ± ry 7 gives 33 to 47.
        assertEquals(new RectF(38, 33, 62, 47), ((SvgEllipse) shapes.get(2)).getBounds());
        assertEquals(new RectF(1, 2, 30, 40), ((SvgLine) shapes.get(3)).getBounds());
        // A line with only x2 set and a zero stroke width must report empty bounds.
        assertTrue(((SvgLine) shapes.get(4)).getBounds().isEmpty());

        SvgRectangle rect = new SvgRectangle();
        rect.setX(px(10));
        rect.setY(px(300));
        rect.setWidth(px(100));
        rect.setHeight(px(50));
        assertEquals(new RectF(10, 300, 110, 350), rect.getBounds());
        rect.setCornerRadiusX(px(10));
        // Rounding the corners leaves the bounds unchanged and the outline a single contour.
        assertEquals(new RectF(10, 300, 110, 350), rect.getBounds());
        assertEquals(1, contours(rect.getPath(null)));

        SvgImage image = new SvgImage();
        image.setWidth(px(40));
        image.setHeight(px(30));
        RectF box = new RectF();
        // getPath is called before setX and again after it. The box must follow the new x, so the
        // first outline may not be reused.
        image.getPath(null).computeBounds(box, true);
        image.setX(px(10));
        image.getPath(null).computeBounds(box, true);
        assertEquals(new RectF(10, 0, 50, 30), box);

        SvgGroup group = new SvgGroup();
        // The only line has a zero stroke width and a group inside it, yet the group's outline
        // must be empty. clone must return a different SvgGroup.
        SvgLine unstroked = add(group, new SvgLine(), "0");
        unstroked.setStrokeWidth(px(0));
        add(unstroked, new SvgGroup(), "0");
        assertTrue(group.getPath(null).isEmpty());
        SvgElement copy = group.clone();
        assertTrue(copy instanceof SvgGroup && copy != group);
    }

    @Test
    public void transformsNamespacesAndEquality() {
        SvgScale scale = new SvgScale(2, 3);
        // setY replaces the y factor 3 with 4. Translate prints six decimals while scale and
        // rotate print one.
        scale.setY(4);
        SvgTransformCollection transforms = new SvgTransformCollection();
        transforms.add(new SvgTranslate(10, 5));
        transforms.add(scale);
        transforms.add(new SvgRotate(30, 50, 20));
        assertEquals("translate(10.000000, 5.000000) scale(2.0, 4.0) rotate(30.0, 50.0, 20.0)", transforms.toString());
        SvgTransformCollection none = new SvgTransformCollection();
        // Two empty collections are equal, but an empty one equals neither a filled collection nor
        // the string "none".
        assertTrue(none.equals(new SvgTransformCollection()));
        assertTrue(!none.equals(transforms) && !none.equals("none"));

        // new String makes a separate instance, so the SVG namespace is recognised by value and
        // not by reference. The name is then returned without a prefix.
        assertEquals("width", new SvgAttributeAttribute("width", new String(SvgAttributeAttribute.SvgNamespace))
                .getNamespaceAndName());
        assertEquals(SvgPreserveAspectRatioAlign.xMidYMid, new SvgFragment().getAspectRatio().getAlign());
        assertTrue(!new SvgColourServer(0xff000000).equals("#000"));
    }
}
