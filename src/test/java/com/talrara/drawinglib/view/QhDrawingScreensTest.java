/*
 * Robolectric tests that drive the drawing screens through their views. The page list opens the
 * editor on page 0, and strokes drawn with the line, rectangle and auto-draw tools become shapes;
 * pressing back saves the note. The player plays a drawing fetched over HTTP until it stops, the
 * trace switch carries over to a copied page, and the paint panel updates its option with no
 * listener set. The helpers feed the board synthetic touch gestures, poll a condition while
 * running the paused main looper, and reduce shape lists to their classes for assertions. A local
 * DrawingApiServer serves the network tests and is stopped after each one.
 */
package com.talrara.drawinglib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.melnoto.notecore.bean.QhSvgNoteFile;
import com.melnoto.notecore.bean.QhSvgNotePage;
import com.melnoto.notecore.core.QhNoteManager;
import com.melnoto.svgdraw.shapes.QhLine;
import com.melnoto.svgdraw.shapes.QhPicture;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.template.QhAutoDraw;
import com.melnoto.svgdraw.shapes.template.QhRectangle;
import com.kyleduo.switchbutton.SwitchButton;
import com.talrara.ble.service.HqBleService;
import com.talrara.drawing.fragments.HqDrawingPlayer;
import com.talrara.drawinglib.QhDrawingInstance;
import com.talrara.drawinglib.R;
import com.talrara.drawinglib.utils.QhNoteOption;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import com.talrara.drawing.ScreenKit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import stubserver.DrawingApiServer;

@RunWith(RobolectricTestRunner.class)
public class QhDrawingScreensTest {
    /**
     * Each test gets a fresh folder for its note files, removed when the test ends.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DrawingApiServer server;

    @Before
    public void enoughMemory() {
        ScreenKit.INSTANCE.phoneMemory();
    }

    @After
    public void stopServer() {
        // JUnit makes a new instance for every test, so this is null unless that test started a
        // server.
        if (server != null) server.stop();
    }

    /**
     * Sends one gesture: DOWN at the first point, a MOVE for every point including the first, then
     * UP at the last. xy holds x,y pairs, so its length must be even and at least 2. Times step by
     * the array index: three points give MOVEs at t, t+2 and t+4, and UP at t+6.
     */
    static void stroke(View board, float... xy) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 0; i < xy.length; i += 2)
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 60 s. Each round sleeps 10 ms of real time, so background threads can
        // progress, and advances the paused main looper by 10 ms, so posted UI work runs. The
        // final assert fails if done never turned true.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !done.call(); ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.call());
    }

    /**
     * Keeps only the classes, so tests can check which shape types exist without comparing shape
     * contents.
     */
    static List<Class<?>> kinds(List<QhShapeBase> shapes) {
        List<Class<?>> ret = new ArrayList<>();
        for (QhShapeBase s : shapes) ret.add(s.getClass());
        return ret;
    }

    /** Opens (creating) the note in the page list and edits its page with the edit button. */
    private QhDrawingEditorActivity edit(QhNotePageListActivity list) {
        // The editor binds the pen service; Robolectric hands it the service's own binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(list, HqBleService.class), Robolectric.setupService(HqBleService.class).onBind(new Intent()));
        // Runs the main-thread work still queued from the list's setup before the edit button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.fab_edit).performClick();
        // The list starts the editor for a result; that same intent builds the editor below, and
        // its page extra of 0 shows that the first page was chosen.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getIntExtra("page", -1));
        // setup() runs create, start, resume and visible, so the editor's views are ready for
        // clicks and touches.
        return Robolectric.buildActivity(QhDrawingEditorActivity.class, intent).setup().get();
    }

    /**
     * panel is the view id of the wanted tool in the menu that the draw-tool button opens.
     */
    private void pickTool(Activity editor, int panel) {
        editor.findViewById(R.id.iv_drawtool).performClick();
        editor.findViewById(panel).performClick();
    }

    @Test
    public void pageListEditorDrawsLineAndRectangleAndSavesOnBack() throws Exception {
        String path = new File(tmp.getRoot(), "note.drawing").getPath();
        QhNotePageListActivity list = Robolectric.buildActivity(QhNotePageListActivity.class,
                new Intent().putExtra("filename", path)).setup().get();
        QhDrawingEditorActivity editor = edit(list);
        pickTool(editor, R.id.pnl_line);
        // Coordinates are view pixels given as x,y pairs; this stroke runs diagonally from (40,40)
        // to (120,120).
        stroke(editor.svgDrawBoard, 40, 40, 80, 80, 120, 120);
        pickTool(editor, R.id.pnl_rect);
        stroke(editor.svgDrawBoard, 40, 150, 90, 200, 140, 250);
        // Back must finish the editor with RESULT_OK and a result intent, which the list handles
        // next.
        editor.onBackPressed();
        ShadowActivity shadowEditor = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowEditor.getResultCode());
        // Robolectric does not deliver results by itself, so the editor's result is passed to the
        // list by hand, matched to the intent the list started.
        shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivity(), Activity.RESULT_OK, shadowEditor.getResultIntent());
        // The list then sets its own result with the note path under "fileName" (capital N),
        // unlike the "filename" extra it was started with.
        assertEquals(path, shadowOf(list).getResultIntent().getStringExtra("fileName"));

        // The note is loaded by path: one page holding both a QhLine and a QhRectangle shows that
        // both strokes were kept.
        QhSvgNoteFile file = QhNoteManager.getInstance(editor).GetNoteFile(path);
        assertEquals(1, file.GetPageCount());
        List<Class<?>> kinds = kinds(file.GetFirstPage().getShapes());
        // kinds.toString() is the failure message, so a failing run shows which classes were
        // actually found.
        assertTrue(kinds.toString(), kinds.contains(QhLine.class) && kinds.contains(QhRectangle.class));
    }

    @Test
    public void autoDrawSketchIsReplacedByTheTappedSuggestion() throws Exception {
        // Port 0 lets the server take a free port, which port() reads back.
        server = DrawingApiServer.start(0, null);
        // Points autodraw.host at the local server, so the suggestion request goes there.
        System.setProperty("autodraw.host", "http://127.0.0.1:" + server.port());
        QhNotePageListActivity list = Robolectric.buildActivity(QhNotePageListActivity.class,
                new Intent().putExtra("filename", new File(tmp.getRoot(), "auto.drawing").getPath())).setup().get();
        QhDrawingEditorActivity editor = edit(list);
        pickTool(editor, R.id.pnl_autodraw);
        // A square traced from its top-left corner, ending 4 px short of where it started.
        stroke(editor.svgDrawBoard, 40, 40, 140, 40, 140, 140, 40, 140, 40, 44);
        Thread.sleep(700); // the editor waits for 600 ms of quiet after a stroke before it asks
        // Both clocks are moved past the 600 ms: real time for background threads, and looper time
        // for delayed main-thread tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        LinearLayout strip = editor.findViewById(R.id.svg_widget_container);
        // Five suggestion views in the strip mark the server's reply as shown.
        waitFor(() -> strip.getChildCount() == 5);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.svg_scroll).getVisibility());
        // Until a suggestion is tapped, the sketch stays on the board as a QhAutoDraw shape.
        assertTrue(kinds(editor.svgDrawBoard.getShapes()).contains(QhAutoDraw.class));

        strip.getChildAt(0).performClick();
        assertEquals(List.of(QhPicture.class), kinds(editor.svgDrawBoard.getShapes()));
        assertEquals(View.GONE, editor.findViewById(R.id.svg_scroll).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void playerPlaysADownloadedDrawingToTheEnd() throws Exception {
        String path = new File(tmp.getRoot(), "play.drawing").getPath();
        QhSvgNoteFile note = QhNoteManager.getInstance(RuntimeEnvironment.getApplication()).CreateNoteFile(path, "play");
        for (int i = 0; i < 2; i++) {
            QhSvgNotePage page = new QhSvgNotePage(note, 160, 1080, 1600);
            page.setPlayTrace(true);
            // Each page gets two lines whose points differ by i, so the two pages are not
            // identical.
            page.AddLine(new QhLine(new PointF(10, 10 + i), new PointF(500, 600), false));
            page.AddLine(new QhLine(new PointF(20, 10), new PointF(400, 900 + i), false));
            note.AddPage(page);
        }
        server = DrawingApiServer.start(0, null);
        // The server keeps the files it serves in a private map named blobs; reflection stores the
        // note file's bytes under the path the player will request.
        Field blobs = DrawingApiServer.class.getDeclaredField("blobs");
        blobs.setAccessible(true);
        ((Map<String, byte[]>) blobs.get(server)).put("drawings/play.drawing", Files.readAllBytes(new File(path).toPath()));

        String url = "http://127.0.0.1:" + server.port() + "/drawings/play.drawing";
        // The same url goes in as both the url and the filename extra.
        QhNotePlayActivity activity = Robolectric.buildActivity(QhNotePlayActivity.class,
                new Intent().putExtra("url", url).putExtra("filename", url).putExtra("speed", 1)).setup().get();
        HqDrawingPlayer player = activity.findViewById(R.id.drawingplayer);
        TextView title = activity.findViewById(R.id.toolbartitle);
        // The title reads "stopped" only after the player reported Playing and then the end.
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.stopped)));
        assertEquals(HqDrawingPlayer.QhPlayStatus.Stopped, player.getPlayStatus());
        // Two is the line count of one page, not the four lines across both pages.
        assertEquals(2, player.getShapes().size());

        // a drawing assigned to the player is the one it shows
        QhSvgNoteFile other = QhNoteManager.getInstance(activity).CreateNoteFile(new File(tmp.getRoot(), "other.drawing").getPath(), "other");
        QhSvgNotePage one = new QhSvgNotePage(other, 160, 1080, 1600);
        for (int i = 0; i < 3; i++) one.AddLine(new QhLine(new PointF(10, 10 + i), new PointF(500, 600), false));
        other.AddPage(one);
        player.setCurrentDrawing(other);
        player.ShowFirstFrame();
        // Runs any work the player posted before the shapes are counted; 3 is the line count of
        // other's only page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, player.getShapes().size());
    }

    @Test
    public void traceSwitchSetsOnlyThePageItShows() throws Exception {
        String path = new File(tmp.getRoot(), "trace.drawing").getPath();
        QhSvgNoteFile note = QhNoteManager.getInstance(RuntimeEnvironment.getApplication()).CreateNoteFile(path, "trace");
        QhSvgNotePage page = new QhSvgNotePage(note, 160, 1080, 1600);
        page.setPlayTrace(true);
        note.AddPage(page);
        note.Save();
        // The global play-trace option is turned off, so a checked switch cannot come from that
        // option.
        QhNoteOption.Companion.Instance(RuntimeEnvironment.getApplication()).SetIsPlayTrace(false);
        // Only create runs here, so the switch can be clicked before start, resume and visible.
        ActivityController<QhNotePageListActivity> controller = Robolectric.buildActivity(QhNotePageListActivity.class,
                new Intent().putExtra("filename", path)).create();
        SwitchButton trace = controller.get().findViewById(R.id.swbtn_play_trace);
        trace.performClick(); // while the pages are still loading
        QhNotePageListActivity list = controller.start().resume().visible().get();
        TextView pageno = list.findViewById(R.id.pageno);
        // The page counter reading 1/1 marks the note's single page as loaded.
        waitFor(() -> "1/1".equals(pageno.getText().toString()));
        assertTrue(trace.isChecked());

        shadowOf(list).clickMenuItem(202); // duplicate page
        // The current note is shared through QhDrawingInstance; after the copy it holds the
        // original and the duplicate, and both must keep the trace flag.
        List<QhSvgNotePage> pages = QhDrawingInstance.Companion.getFCurrentNoteFile().GetPages();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).isPlayTrace() && pages.get(1).isPlayTrace());
    }

    @Test
    public void paintPanelWithoutASelectListenerStillTakesBarsAndNoFill() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QhPaintSettingFragment panel = new QhPaintSettingFragment();
        // commitNow attaches the fragment at once, so getView() is ready on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        SeekBar width = panel.getView().findViewById(R.id.seekbar_stroke_width);
        width.setProgress(7);
        // setProgress does not call onStopTrackingTouch, so the panel's listener, fetched through
        // the shadow, is called as a lifted finger would.
        shadowOf(width).getOnSeekBarChangeListener().onStopTrackingTouch(width);
        SeekBar alpha = panel.getView().findViewById(R.id.seekbar_alpha);
        alpha.setProgress(99);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        // A delta of 0 makes this an exact float comparison.
        assertEquals(7, panel.getPaintOption().getStrokeWidth(), 0);
        assertEquals(99, panel.getPaintOption().getStrokeAlpha());

        // No listener was ever given to the panel, so these clicks must work without one.
        panel.getView().findViewById(R.id.pnl_fill).performClick();
        panel.getView().findViewById(R.id.pnl_no_fill).performClick();
        assertTrue(panel.getPaintOption().isNoFill());
    }
}
