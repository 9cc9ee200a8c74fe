/*
 * Drives QhSvgNoteDrawBoard with synthetic MotionEvents inside a Robolectric activity. setUp lays
 * the board out at exactly 1000x1500 px next to the hidden EditText and popup menu it is given,
 * then hands it a fresh page whose shape list and undo stack the tests inspect. The tests cover
 * each drawing tool with undo and redo, erasing, selecting and moving, text entry, Bluetooth pen
 * packets, an AutoDraw sketch sent to a local DrawingApiServer, and a landscape QhSvgDrawBoard
 * drawing its buffer.
 */
package com.melnoto.notecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melnoto.notecore.bean.QhNoteMeta;
import com.melnoto.notecore.bean.QhSvgNoteFile;
import com.melnoto.notecore.bean.QhSvgNotePage;
import com.melnoto.notecore.control.QhSvgNoteDrawBoard;
import com.melnoto.notecore.core.QhSvgNetUtils;
import com.melnoto.notecore.interfaces.QhBleDrawHandler;
import com.melnoto.svgdraw.shapes.QhEllipse;
import com.melnoto.svgdraw.shapes.QhLine;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;
import com.melnoto.svgdraw.shapes.template.QhAutoDraw;
import com.melnoto.svgdraw.shapes.template.QhFreeLine;
import com.melnoto.svgdraw.shapes.template.QhRectangle;
import com.melnoto.svgdraw.shapes.template.QhTriangle;
import com.melnoto.svgdraw.tools.DrawToolType;
import com.melnoto.svgdraw.tools.QhAutoDrawTool;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopLayout;
import me.kareluo.ui.OptionMenu;
import org.json.JSONArray;
import org.json.JSONObject;
import com.talrara.drawing.ScreenKit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.DrawingApiServer;

/** The board is 1000x1500 px over a 1000x1500 view box, so touch points are view-box points. */
@RunWith(RobolectricTestRunner.class)
public class QhSvgNoteDrawBoardTest {
    private QhSvgNoteDrawBoard board;
    private QhSvgNotePage page;
    private EditText et;
    /**
     * Event time in milliseconds; touch bumps it after every event, so each event comes later than
     * the one before.
     */
    private long time;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenKit.INSTANCE.phoneMemory();
        FrameLayout root = new FrameLayout(activity);
        board = new QhSvgNoteDrawBoard(activity);
        et = new EditText(activity);
        et.setVisibility(View.GONE);
        PopLayout pop = new PopLayout(activity);
        OptionMenuView menu = new OptionMenuView(activity);
        menu.setOptionMenus(Arrays.asList(new OptionMenu("bottom"), new OptionMenu("top"), new OptionMenu("clone"), new OptionMenu("edit"), new OptionMenu("delete")));
        pop.addView(menu);
        pop.setVisibility(View.GONE);
        root.addView(board, new FrameLayout.LayoutParams(1000, 1500));
        root.addView(et, new FrameLayout.LayoutParams(-2, -2));
        root.addView(pop, new FrameLayout.LayoutParams(-1, -2));
        activity.setContentView(root);
        // Measuring and laying out by hand fixes the board at 1000x1500 at the origin before
        // setPage, so page coordinates line up with touch points from the first event.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1500);
        board.setEditText(et);
        board.setPopLayout(pop);
        page = new QhSvgNotePage(new QhSvgNoteFile(new QhNoteMeta()), 480, 1000, 1500);
        board.setPage(page);
    }

    private void touch(int action, float x, float y) {
        // Down time and meta state stay 0; only the event time advances.
        board.onTouchEvent(MotionEvent.obtain(0, time++, action, x, y, 0));
    }

    /**
     * Twelve equal steps end exactly on (x1, y1): stroke(100, 100, 300, 250) first moves to about
     * (116.7, 112.5), then lifts at the end point.
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 12; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 12, y0 + (y1 - y0) * i / 12);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private List<QhShapeBase> shapes() {
        return page.getShapes();
    }

    @Test
    public void eachToolDrawsFromTouchThenUndoRedo() {
        // Each row pairs a tool with the shape class its stroke must produce, in the order the
        // shapes land on the page.
        Object[][] tools = {
                {DrawToolType.FreeLine, QhFreeLine.class}, {DrawToolType.Line, QhLine.class},
                {DrawToolType.Rectangle, QhRectangle.class}, {DrawToolType.Triangle, QhTriangle.class},
                {DrawToolType.Ellipse, QhEllipse.class}, {DrawToolType.AutoDraw, QhAutoDraw.class}};
        for (int i = 0; i < tools.length; i++) {
            board.setDrawTool((DrawToolType) tools[i][0]);
            // Row i strokes from (100, 100 + 200i) to (300, 250 + 200i), for example (100, 500) to
            // (300, 650) for i = 2, so the bands never overlap.
            stroke(100, 100 + 200 * i, 300, 250 + 200 * i);
            assertEquals(i + 1, shapes().size());
            QhShapeBase shape = shapes().get(i);
            // Comparing getClass() demands the exact class, not a subclass.
            assertEquals(tools[i][1], shape.getClass());
            RectF frame = shape.getFrame();
            // The right edge may sit up to 10 px from the last touch point.
            assertEquals(300, frame.right, 10);
            // (200, 175 + 200i) is the midpoint of stroke i, which every shape's frame must
            // enclose.
            assertTrue(frame.contains(200, 175 + 200 * i));
        }
        // a tap that lifts where it went down leaves no empty rectangle
        board.setDrawTool(DrawToolType.Rectangle);
        touch(MotionEvent.ACTION_DOWN, 600, 600);
        touch(MotionEvent.ACTION_UP, 600, 600);
        assertEquals(6, shapes().size());

        QhShapeBase last = shapes().get(5);
        // UnDo returns true and takes the newest shape off the page; ReDo puts the same object
        // back at index 5.
        assertTrue(page.UnDo());
        assertFalse(shapes().contains(last));
        assertTrue(page.ReDo());
        assertEquals(last, shapes().get(5));

        // erase the free line, undo brings it back once, redo erases it again
        QhShapeBase line = shapes().get(0);
        board.setDrawTool(DrawToolType.Eraser);
        // (200, 175) is the midpoint of the first stroke, so it lies on the free line, and none of
        // the other bands reaches y = 175.
        touch(MotionEvent.ACTION_DOWN, 200, 175);
        touch(MotionEvent.ACTION_UP, 200, 175);
        assertFalse(shapes().contains(line));
        assertEquals(5, shapes().size());
        // The erase is a single entry: undo restores the line, redo removes it again, and a second
        // undo brings it back once more.
        page.UnDo();
        assertEquals(6, shapes().size());
        page.ReDo();
        assertEquals(5, shapes().size());
        assertFalse(shapes().contains(line));
        page.UnDo();
        assertTrue(shapes().contains(line));
    }

    @Test
    public void selectMovesShapeAndTextIsEditedInItsBox() {
        board.setDrawTool(DrawToolType.Rectangle);
        stroke(100, 100, 300, 300);
        QhShapeBase rect = shapes().get(0);
        board.setDrawTool(DrawToolType.Select);
        // A tap inside the rectangle from 100 to 300 on both axes selects it.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertEquals(rect, board.getSelectedShape());
        // Dragging from (200, 200) to (300, 250) moves the selection by (100, 50), so its top left
        // goes from (100, 100) to (200, 150).
        stroke(200, 200, 300, 250);
        assertEquals(200, rect.getFrame().left, 2);
        assertEquals(150, rect.getFrame().top, 2);

        board.setDrawTool(DrawToolType.Text);
        // All points coincide, so this is a tap; with the Text tool it opens the editor at (100,
        // 800).
        stroke(100, 800, 100, 800);
        assertEquals(View.VISIBLE, et.getVisibility());
        et.setText("hello");
        // A down event alone, with no up, commits the text and hides the editor.
        touch(MotionEvent.ACTION_DOWN, 500, 1200); // a touch elsewhere commits the text
        assertEquals(View.GONE, et.getVisibility());
        QhTextView text = (QhTextView) shapes().get(1);
        assertEquals("hello", text.getText());
        page.UnDo();
        assertFalse(shapes().contains(text));
        page.UnDo(); // the text had one undo entry, so this one undoes the rectangle
        assertTrue(shapes().isEmpty());
    }

    @Test
    public void penPacketsBecomeAStroke() {
        // The board takes the BlueToothPen draw type before pen packets reach it through
        // QhBleDrawHandler.
        board.setDrawType(com.melnoto.notecore.bean.QhDrawType.BlueToothPen);
        board.setDrawTool(DrawToolType.FreeLine);
        QhBleDrawHandler handler = new QhBleDrawHandler(board);
        // x, y, pen down: 7422 x 10206 pen units onto 1000 x 1500 px; the pen lifts inside the stroke
        int[][] points = {{3711, 5103, 1}, {4453, 5103, 1}, {5195, 6123, 1}, {4453, 5603, 0}};
        for (int[] p : points) {
            int x = p[0], y = p[1], pressure = 512;
            // Seven bytes: 0xA1 for pen down or 0xA0 for up, then y as its bits from 9 up and its
            // bits 2 to 8, x the same way, the low 7 pressure bits, and a last byte packing y's
            // two low bits at bit 5, x's at bit 3 and the rest of the pressure at bit 0. For x =
            // 3711 that gives 7, 31 and low bits 3, and 7 * 512 + 31 * 4 + 3 = 3711.
            byte[] packet = {(byte) (p[2] == 1 ? 0xA1 : 0xA0), (byte) (y >> 9), (byte) ((y >> 2) & 0x7F), (byte) (x >> 9),
                    (byte) ((x >> 2) & 0x7F), (byte) (pressure & 0x7F), (byte) (((y & 3) << 5) | ((x & 3) << 3) | (pressure >> 7))};
            handler.sendData2Edit(packet, 7);
        }
        // All four packets make one free line, which the final pen-up packet ends.
        assertEquals(1, shapes().size());
        QhFreeLine line = (QhFreeLine) shapes().get(0);
        RectF frame = line.getFrame();
        // Scaling check: 3711 / 7422 * 1000 = 500 and 5195 maps to about 700 across, 5103 / 10206
        // * 1500 = 750 and 6123 maps to about 900 down; the pen-up point, about (600, 823.5), lies
        // inside.
        assertEquals(500, frame.left, 1);
        assertEquals(700, frame.right, 1);
        assertEquals(750, frame.top, 1);
        assertEquals(900, frame.bottom, 1);
        assertTrue(page.canUnDo());
    }

    @Test
    public void sketchIsSentToAutoDrawAndEachSuggestionDownloaded() throws Exception {
        board.setDrawTool(DrawToolType.AutoDraw);
        // A one-element array lets the lambda below store the sketch JSON.
        String[] sketch = new String[1];
        ((QhAutoDrawTool) board.getCurrentDrawTool()).setAutoDrawBack(json -> sketch[0] = json);
        // A closed rectangle outline through (400, 100), (400, 300) and (100, 300), ending at
        // (100, 110) just short of its start; each side takes 10 moves that land exactly on the
        // next corner.
        float[][] corners = {{100, 100}, {400, 100}, {400, 300}, {100, 300}, {100, 110}};
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        for (int c = 1; c < corners.length; c++) {
            for (int i = 1; i <= 10; i++) {
                float[] a = corners[c - 1], b = corners[c];
                touch(MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10);
            }
        }
        // Lifting ends the sketch, and the AutoDraw tool hands its JSON to the callback set above.
        touch(MotionEvent.ACTION_UP, 100, 110);

        DrawingApiServer server = DrawingApiServer.start(0, null);
        try {
            String host = "http://127.0.0.1:" + server.port();
            QhSvgNetUtils net = new QhSvgNetUtils(host + "/QhAutoDraw.ashx", host);
            // Room for 10 results; the list reply is stored with index -1 so it cannot be mistaken
            // for an item.
            BlockingQueue<Object[]> loaded = new ArrayBlockingQueue<>(10);
            QhSvgNetUtils.SvgAutoDrawLoadCallback callback = new QhSvgNetUtils.SvgAutoDrawLoadCallback() {
                public void onListLoaded(String content) { loaded.add(new Object[]{content, -1}); }
                public void onItemLoaded(String content, int index) { loaded.add(new Object[]{content, index}); }
            };
            net.callRemoteAutoDraw(sketch[0], callback);
            // The first result is the suggestion list: JSON with Result true and a RetObject array
            // of named suggestions, each with its Urls.
            JSONObject list = new JSONObject((String) loaded.poll(10, TimeUnit.SECONDS)[0]);
            assertTrue(list.getBoolean("Result"));
            JSONArray items = list.getJSONArray("RetObject");
            // The server names the rectangle outline as its first suggestion.
            assertEquals("rectangle", items.getJSONObject(0).getString("Name"));
            // The index 7 is passed through and comes back with the downloaded item.
            net.downLoadSVG(items.getJSONObject(0).getJSONArray("Urls").getString(0), 7, callback);
            Object[] item = loaded.poll(10, TimeUnit.SECONDS);
            assertEquals(7, item[1]);
            assertTrue(((String) item[0]).contains("<rect"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void landscapeDrawBoardBuffersItsShapes() {
        // The +land qualifier switches the configuration to landscape for activities built after
        // this call.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertTrue(dm.widthPixels > dm.heightPixels);
        com.melnoto.notecore.control.QhSvgDrawBoard drawBoard = new com.melnoto.notecore.control.QhSvgDrawBoard(activity);
        drawBoard.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        drawBoard.layout(0, 0, dm.widthPixels, dm.heightPixels);
        QhRectangle rect = new QhRectangle();
        rect.setFrame(new RectF(10, 10, 100, 100));
        drawBoard.addShape(rect);
        drawBoard.save(rect);  // the saved shape goes into the board's buffer
        boolean[] buffer = {false};
        // Only drawBitmap(Bitmap, float, float, Paint) is overridden, so the flag records a call
        // to that overload alone.
        drawBoard.draw(new android.graphics.Canvas() {
            @Override public void drawBitmap(android.graphics.Bitmap b, float x, float y, android.graphics.Paint p) { buffer[0] = true; }
        });
        // Drawing the board must draw its buffer through that overload.
        assertTrue(buffer[0]);
    }
}
