/*
 * Checks that shapes made by the drawing tools from synthetic touch events survive being saved
 * into an SVG page and rebuilt into shapes as a page load does. An anonymous IDrawable stands in
 * for the board: it maps points one to one, reports density 160 and returns the typed field as the
 * entered text. Tests feed tools that append to the shared shapes list, then call roundTrip to
 * save, reparse, rebuild and draw every shape. A Tracing canvas records the matrix in force at
 * each draw, so drawn positions can be compared with the transforms the saved page carries.
 */
package com.melnoto.svgdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.SvgSource;
import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.SvgElement;
import com.melnoto.svg.datatypes.SvgViewBox;
import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhEllipse;
import com.melnoto.svgdraw.shapes.QhLine;
import com.melnoto.svgdraw.shapes.QhPicture;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;
import com.melnoto.svgdraw.shapes.template.QhAutoDraw;
import com.melnoto.svgdraw.shapes.template.QhFreeLine;
import com.melnoto.svgdraw.shapes.template.QhRectangle;
import com.melnoto.svgdraw.shapes.template.QhTriangle;
import com.melnoto.svgdraw.tools.DrawToolType;
import com.melnoto.svgdraw.tools.QhAutoDrawTool;
import com.melnoto.svgdraw.tools.QhDrawToolBase;
import com.melnoto.svgdraw.tools.QhEllipseTool;
import com.melnoto.svgdraw.tools.QhFreeLineTool;
import com.melnoto.svgdraw.tools.QhLineTool;
import com.melnoto.svgdraw.tools.QhSelectTool;
import com.melnoto.svgdraw.tools.QhTemplateTool;
import com.melnoto.svgdraw.tools.QhTextViewTool;
import com.melnoto.svgdraw.utils.SvgShapeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/** Shapes drawn by the tools, saved as a page's SVG and read back as the page load does. */
@RunWith(RobolectricTestRunner.class)
public class ShapeRoundTripTest {
    static final int DPI = 160;
    /**
     * The tools append finished shapes here. roundTrip saves them in list order, and last() reads
     * the newest.
     */
    final List<QhShapeBase> shapes = new ArrayList<>();
    /**
     * Returned from hideTextBox, so a test sets it before ending the text tool to stand for what
     * the user typed.
     */
    String typed = "";
    /**
     * Set by the auto-draw callback to the JSON the tool produces.
     */
    String autoDrawJson;

    /** The board as the tools see it. */
    final IDrawable board = new IDrawable() {
        public void save(QhShapeBase shape) {}
        public void invalidate() {}
        public void invalidate(RectF rect) {}
        public void onDrawStarted(QhShapeBase shape) {}
        public void onDrawEnded(QhShapeBase shape) {}
        public void onRemoveShape(QhShapeBase shape) {}
        public void reDraw() {}
        public QhPaintOption getPaintOptions() { return new QhPaintOption(); }
        public void closePopMenu() {}
        public void togglePopMenu() {}
        public void endEdit() {}
        public int getDensityDpi() { return DPI; }
        public void showTextBox(QhTextView textView, String text) {}
        public String hideTextBox() { return typed; }
        public PointF toViewBoxPoint(PointF pt) { return pt; }
        public PointF toDrawBoardPoint(PointF pt) { return pt; }
    };

    /**
     * Reads flat triples of x, y and pressure. The first triple is the touch-down, every later
     * triple is a move, and the last triple is sent again as the touch-up. With a single triple
     * there are no moves and the touch-up repeats the touch-down, which makes a tap.
     */
    void stroke(QhDrawToolBase tool, float... xyp) {
        tool.TouchDown(new PointF(xyp[0], xyp[1]), xyp[2]);
        for (int i = 3; i < xyp.length; i += 3) tool.TouchMove(new PointF(xyp[i], xyp[i + 1]), xyp[i + 2]);
        int n = xyp.length - 3;
        tool.TouchUp(new PointF(xyp[n], xyp[n + 1]), xyp[n + 2]);
    }

    QhShapeBase last() {
        return shapes.get(shapes.size() - 1);
    }

    /** Saves like QhSvgNotePage.getSvgDocument + toString, loads like QhSvgNotePage.FromStream. */
    List<QhShapeBase> roundTrip() {
        // Every shape is written against a 1000 x 1400 page, the size its toSvg is told.
        SvgDocument doc = new SvgDocument(DPI);
        doc.setViewBox(new SvgViewBox(0, 0, 1000, 1400));
        for (QhShapeBase s : shapes) s.toSvg(doc, 1000, 1400);
        SvgDocument read = SvgDocument.loadFromStringData(doc.toString(), DPI);
        List<QhShapeBase> out = new ArrayList<>();
        // The 100 x 140 bitmap is one tenth of the page, matching the 0.1 draw scale. Each rebuilt
        // shape is drawn once, so an exception while drawing fails the test.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888));
        for (SvgElement e : read.getChildren().getElements()) {
            // Nested documents become pictures fitted to the whole page rectangle. Every other
            // element goes through getFromSvgElement.
            QhShapeBase s = e instanceof SvgDocument
                    ? SvgShapeUtils.getPictureFromSubSvg(DPI, (SvgDocument) e, new RectF(0, 0, 1000, 1400))
                    : SvgShapeUtils.getFromSvgElement(DPI, e);
            s.setScaleForDraw(0.1f, 0.1f);
            s.Draw(canvas);
            out.add(s);
        }
        return out;
    }

    /**
     * Despite the name, this compares values, not identity: the class, the frame's printed form,
     * the angle within 0.01 degree and the stroke colour.
     */
    static void assertSame(QhShapeBase expected, QhShapeBase actual) {
        assertEquals(expected.getClass(), actual.getClass());
        assertEquals(expected.getFrame().toString(), actual.getFrame().toString());
        assertEquals(expected.Angle, actual.Angle, 0.01f);
        assertEquals(expected.getStrokeColor(), actual.getStrokeColor());
    }

    @Test
    public void dragShapesComeBackWithTheirFrames() {
        // The drag runs from (300, 400) to (100, 250). The frame must still come out normalised
        // with left below right and top below bottom.
        stroke(new QhTemplateTool<>(DrawToolType.Rectangle, shapes, board, QhRectangle.class), 300, 400, 1, 200, 300, 1, 100, 250, 1);
        assertEquals("dragged up-left", new RectF(100, 250, 300, 400), last().getFrame());
        stroke(new QhTemplateTool<>(DrawToolType.Triangle, shapes, board, QhTriangle.class), 500, 500, 1, 700, 650, 1);
        // Angles are set after drawing, so the round trip must carry rotations the tools never
        // produced.
        last().Angle = 30;
        stroke(new QhEllipseTool(shapes, board), 400, 900, 1, 300, 800, 1, 200, 700, 1);
        assertEquals(new RectF(200, 700, 400, 900), last().getFrame());
        last().Angle = 45;
        stroke(new QhLineTool(shapes, board), 600, 100, 1, 700, 100, 1, 800, 200, 1);
        // The line's second anchor is the touch-up point x 800, not the first move at 700.
        assertEquals(800, last().getAnchors().get(1).X, 0);
        last().Angle = 15;
        List<QhShapeBase> read = roundTrip();
        assertEquals(4, read.size());
        for (int i = 0; i < 4; i++) assertSame(shapes.get(i), read.get(i));
        assertTrue(read.get(2) instanceof QhEllipse && read.get(3) instanceof QhLine);
    }

    @Test
    public void strokesComeBackWithAllPoints() {
        QhFreeLineTool pen = new QhFreeLineTool(shapes, board);
        pen.setBlueToothPen(true);
        stroke(pen, 100, 100, 0.2f, 120, 130, 0.5f, 150, 140, 0.7f, 190, 160, 0.6f, 200, 200, 0.3f);
        QhFreeLine line = (QhFreeLine) last();
        // A tap, with touch-down and move at the same point, must come back as a dot centred on
        // (400, 420).
        stroke(pen, 400, 420, 0.5f, 400, 420, 0.5f);  // a tap: a dot
        QhAutoDrawTool autoDraw = new QhAutoDrawTool(shapes, board, 1000, 1400);
        autoDraw.setAutoDrawBack(json -> autoDrawJson = json);
        stroke(autoDraw, 500, 500, 1, 520, 510, 1, 540, 530, 1, 560, 560, 1, 580, 600, 1);
        // The second sketch stroke is only a down and a move, so the move and the touch-up both
        // send (610, 520). The JSON is therefore expected to list that point twice.
        stroke(autoDraw, 600, 500, 1, 610, 520, 1);
        assertTrue(autoDraw.IfPenUpShouldGenerateAutoDraw());
        assertTrue(autoDrawJson, autoDrawJson.contains("[\"610,520\",\"610,520\"]"));

        List<QhShapeBase> read = roundTrip();
        assertSame(line, read.get(0));
        // Six pressures for five triples, because the touch-up repeats the last triple's 0.3.
        assertEquals(Arrays.asList(0.2f, 0.5f, 0.7f, 0.6f, 0.3f, 0.3f), read.get(0).getClonedPressures());
        assertEquals(line.getAnchors().size(), read.get(0).getAnchors().size());
        assertEquals("tap dot stays in place", 420, read.get(1).getFrame().centerY(), 0.01);
        assertEquals(400, read.get(1).getFrame().centerX(), 0.01);
        // the sketch: each stroke as a line of its own, every point kept
        assertEquals(5, read.get(2).getAnchors().size());
        assertEquals(new RectF(520, 510, 580, 600), read.get(2).getFrame());
        // For the same reason, the second sketch's frame centres on x 610, its move and touch-up
        // point.
        assertEquals(610, read.get(3).getFrame().centerX(), 0.01);
    }

    @Test
    public void textAndPicturesComeBack() throws Exception {
        QhTextViewTool textTool = new QhTextViewTool(shapes, board);
        // A tap places the text box. typed must be set before EndDraw, which reads it through
        // hideTextBox.
        textTool.TouchDown(new PointF(100, 200), 1);
        textTool.TouchUp(new PointF(100, 200), 1);
        typed = "Hello\nworld";
        textTool.EndDraw(board);
        QhTextView text = (QhTextView) last();
        assertTrue(text.getFrame().width() > 0);

        // A 40 x 30 bitmap is shown in an 80 x 60 frame, with Bound set to the bitmap's own size.
        QhPicture image = new QhPicture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), new RectF(300, 300, 380, 360));
        image.Bound = new RectF(0, 0, 40, 30);
        image.setResId("res1");
        shapes.add(image);
        // an auto-draw suggestion, without a <style> of its own
        String xml = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\"><circle class=\"st1\" cx=\"50\" cy=\"50\" r=\"40\"/></svg>";
        SvgSource source = SvgSource.create(xml);
        // The source is given the same markup it was created from.
        source.setText(xml);
        QhPicture picture = new QhPicture(source, new RectF(500, 600, 700, 800), DPI);
        picture.Angle = 20;
        shapes.add(picture);

        List<QhShapeBase> read = roundTrip();
        assertEquals(3, read.size());
        assertSame(text, read.get(0));
        assertEquals("Hello\nworld", ((QhTextView) read.get(0)).getText());
        assertSame(image, read.get(1));
        assertEquals("res1", ((QhPicture) read.get(1)).getResId());
        assertSame(picture, read.get(2));
    }

    @Test
    public void selectMovesScalesRotatesAndClones() {
        QhRectangle rect = new QhRectangle();
        rect.setFrame(new RectF(100, 100, 300, 200));
        shapes.add(rect);
        QhSelectTool select = new QhSelectTool(shapes, board);
        // The first tap on the rectangle's centre only selects it. The drag from (200, 150) to
        // (250, 170) then moves it by (50, 20), giving 150..350 by 120..220.
        stroke(select, 200, 150, 1);  // tap selects
        stroke(select, 200, 150, 1, 220, 160, 1, 250, 170, 1);  // drag moves
        assertEquals(new RectF(150, 120, 350, 220), rect.getFrame());
        // Scaling by 1.2 about the centre (250, 170) turns 200 x 100 into 240 x 120, giving
        // 130..370 by 110..230.
        select.scale(1.2f);
        assertEquals(new RectF(130, 110, 370, 230), rect.getFrame());
        // The touch starts straight above the centre (250, 170) and ends level with it on the
        // right at (370, 170), a quarter turn, so the angle is 90.
        stroke(select, 250, 10, 1, 370, 170, 1, 370, 170, 1);  // rotate handle to the right, level
        assertEquals(90, rect.Angle, 0);

        QhAutoDrawTool autoDraw = new QhAutoDrawTool(shapes, board, 1000, 1400);
        stroke(autoDraw, 500, 500, 1, 540, 530, 1, 580, 600, 1);
        QhAutoDraw sketch = (QhAutoDraw) last();
        // Only the clone is moved, so the original frame stays at 540..580 by 530..600. The saved
        // copy comes back shifted by 100 in both directions.
        QhAutoDraw copy = (QhAutoDraw) sketch.clone();
        copy.Move(100, 100);
        shapes.clear();
        shapes.add(copy);
        assertEquals(new RectF(540, 530, 580, 600), sketch.getFrame());
        assertEquals(new RectF(640, 630, 680, 700), roundTrip().get(0).getFrame());
    }

    /** Follows save/translate/rotate/scale/restore and keeps, per line or path drawn, where it went. */
    static class Tracing extends Canvas {
        /**
         * Each save pushes a copy of the current matrix and restore pops it, so nested saves
         * unwind in order.
         */
        final Stack<Matrix> saved = new Stack<>();
        Matrix m = new Matrix();
        final List<float[]> lines = new ArrayList<>();
        final List<Matrix> paths = new ArrayList<>();
        @Override public int save() { saved.push(new Matrix(m)); return saved.size(); }
        @Override public void restore() { m = saved.pop(); }
        /**
         * Pre-concatenating mirrors how Canvas applies its transforms, so m maps shape-local
         * points to page points.
         */
        @Override public void translate(float dx, float dy) { m.preTranslate(dx, dy); }
        @Override public void rotate(float degrees) { m.preRotate(degrees); }
        @Override public void scale(float sx, float sy) { m.preScale(sx, sy); }
        /**
         * Lines are stored already mapped to page coordinates.
         */
        @Override public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            float[] pts = {x0, y0, x1, y1};
            m.mapPoints(pts);
            lines.add(pts);
        }
        @Override public void drawPoint(float x, float y, Paint paint) {}
        /**
         * A bitmap is recorded as a zero-length line at its mapped top-left corner.
         */
        @Override public void drawBitmap(Bitmap b, float x, float y, Paint paint) { drawLine(x, y, x, y, paint); }
        /**
         * Paths keep only a copy of the matrix they were drawn under, and the test maps its own
         * points through it.
         */
        @Override public void drawPath(Path path, Paint paint) { paths.add(new Matrix(m)); }
    }

    /** Where a shape-local point lands by the transforms the saved page gives the shape. */
    static float[] exported(QhShapeBase shape, float x, float y) {
        // The shape is saved alone on a page and reloaded. The point is then mapped by the
        // element's transform matrix, the same route a renderer of the saved file takes.
        SvgDocument doc = new SvgDocument(DPI);
        doc.setViewBox(new SvgViewBox(0, 0, 1000, 1400));
        shape.toSvg(doc, 1000, 1400);
        SvgElement e = SvgDocument.loadFromStringData(doc.toString(), DPI).getChildren().getElements().get(0);
        float[] pt = {x, y};
        e.getTransforms().getMatrix().mapPoints(pt);
        return pt;
    }

    @Test
    public void rotatedAndFlatShapesAreDrawnWhereTheyAreSaved() {
        // a pressure stroke of three points, stretched unevenly and turned
        QhFreeLine line = new QhFreeLine();
        // The points span 100 x 50. The 200 x 50 frame stretches x by 2 and y by 1 before the 90
        // degree turn. The first drawn segment is (0, 0)-(100, 0) in stroke units, and its mapped
        // end must equal the saved transform's image of (100, 0).
        line.addAchor(new PointF(100, 100), 0.5f);
        line.addAchor(new PointF(200, 100), 0.5f);
        line.addAchor(new PointF(200, 150), 0.5f);
        line.EndGenerate();
        line.setGenerating(false);
        line.setEditing(false);
        line.setFrame(new RectF(100, 100, 300, 150));  // Bound 100x50 -> x2, x1
        line.Angle = 90;
        Tracing canvas = new Tracing();
        line.Draw(canvas);
        float[] drawn = canvas.lines.get(0);  // (0,0)-(100,0) in the stroke's own units
        float[] saved = exported(line, 100, 0);
        assertEquals(drawn[2], saved[0], 0.01);
        assertEquals(drawn[3], saved[1], 0.01);

        // a photo, resized and turned: its top-left corner
        QhPicture photo = new QhPicture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), new RectF(300, 300, 380, 360));
        photo.Bound = new RectF(0, 0, 40, 30);
        photo.setEditing(false);
        photo.Angle = 90;
        canvas = new Tracing();
        photo.Draw(canvas);
        // The bitmap's recorded top-left corner must equal the saved transform's image of the
        // local origin.
        saved = exported(photo, 0, 0);
        assertEquals(canvas.lines.get(0)[0], saved[0], 0.01);
        assertEquals(canvas.lines.get(0)[1], saved[1], 0.01);

        // a level pressure stroke (Bound height 0) is drawn where it was made
        QhFreeLine level = new QhFreeLine();
        // All points lie at y 300, so Bound height is 0. The first segment must still come out at
        // its own coordinates, (100, 300) to (150, 300).
        for (int x = 100; x <= 200; x += 50) level.addAchor(new PointF(x, 300), 0.5f);
        level.EndGenerate();
        level.setGenerating(false);
        level.setEditing(false);
        canvas = new Tracing();
        level.Draw(canvas);
        assertEquals("[100.0, 300.0, 150.0, 300.0]", Arrays.toString(canvas.lines.get(0)));

        // a filled, turned triangle: outline and fill meet at the apex
        QhTriangle tri = new QhTriangle();
        tri.setFrame(new RectF(500, 500, 700, 600));
        tri.setFillColor(Color.RED);
        tri.setFillAlpha(255);
        tri.setEditing(false);
        tri.Angle = 30;
        canvas = new Tracing();
        tri.Draw(canvas);
        // The outline's apex is taken as (600, 500) in its drawing space and the fill's as (50, 0)
        // in its own. Both must map to the same page point, and the saved transform must send the
        // local apex (100, 0) there too.
        float[] outline = {600, 500}, fill = {50, 0};
        canvas.paths.get(0).mapPoints(outline);
        canvas.paths.get(1).mapPoints(fill);
        assertEquals(outline[0], fill[0], 0.01);
        assertEquals(outline[1], fill[1], 0.01);
        float[] triSaved = exported(tri, 100, 0);
        assertEquals(outline[0], triSaved[0], 0.01);
        assertEquals(outline[1], triSaved[1], 0.01);
    }

    @Test
    public void elementsThatMakeNoShapeAreSkippedAndColoursKept() throws Exception {
        String xml = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\">"
                + "<polygon points=\"1,2,3,4\"/><image x=\"1\"/>"  // two points; no size to read
                + "<text x=\"5\" y=\"5\" font-size=\"20\">Hi</text></svg>";  // no fill
        List<SvgElement> elements = SvgDocument.loadFromStringData(xml, DPI).getChildren().getElements();
        // A polygon with only two points and an image with no size yield no shape, returned as
        // null.
        assertNull(SvgShapeUtils.getFromSvgElement(DPI, elements.get(0)));
        assertNull(SvgShapeUtils.getFromSvgElement(DPI, elements.get(1)));
        QhTextView text = (QhTextView) SvgShapeUtils.getFromSvgElement(DPI, elements.get(2));
        // Text with no fill comes back with black as its colour.
        assertEquals(Color.BLACK, text.getStrokeColor());
        // a text box closed without typing has no per-letter time
        QhTextView empty = new QhTextView("", DPI);
        empty.setDuration(800);
        // Empty text has no letters to divide its 800 of duration among, so the per-letter time is
        // 0.
        assertEquals(0, empty.getAvgPointTime());
        // a picture's style spells out a colour with a zero top byte in full
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><style>.st0{fill:#FF0000;}</style><circle class=\"st0\" cx=\"5\" cy=\"5\" r=\"4\"/></svg>";
        SvgSource source = SvgSource.create(svg);
        source.setText(svg);
        QhPicture picture = new QhPicture(source, new RectF(0, 0, 10, 10), DPI);
        // 0x0000ff has a zero top byte, yet the style must still write all six hex digits.
        picture.setFillColor(0x0000ff);
        SvgDocument doc = new SvgDocument(DPI);
        picture.toSvg(doc, 1000, 1400);
        assertTrue(doc.toString(), doc.toString().contains(".st0{fill:#0000ff;"));
    }
}
