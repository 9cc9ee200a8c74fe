/*
 * Covers start-up of HqMainActivity against a DrawingApiServer started on a free port with "9.0",
 * with homepage.host and app.host pointing at it and no user logged in. One test hands the splash
 * screen's result back to the main screen, then checks its pager, the bottom tabs and the login
 * redirect of the second tab. Another opens the new-drawing item of the middle tab's popup. A
 * third moves the main looper past the delayed version check and waits for the upgrade dialog and
 * the downloaded apk. The last drags across a NoScrollViewPager and checks that it does not move.
 */
package com.talrara.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import com.talrara.drawinglib.view.QhNotePageListActivity;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import com.talrara.hqcommon.controls.NoScrollViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.talrara.drawing.fragments.HqDrawingSquareFragment;
import com.talrara.drawing.provider.HqDrawingCenter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.DrawingApiServer;

/** Start-up: the launcher screen opens the splash and shows its four pages under five bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class HqMainActivityTest {
    private DrawingApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back with port() for the host properties.
        server = DrawingApiServer.start(0, "9.0");
        System.setProperty("homepage.host", "http://127.0.0.1:" + server.port());
        System.setProperty("app.host", "http://127.0.0.1:" + server.port() + "/");
        HqDrawingCenter.Companion.setCurrUser(null); // logged out, whatever an earlier test left
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("app.host");
        System.clearProperty("homepage.host");
    }

    @Test
    public void startShowsMainScreenWithTabs() {
        // setup runs create, start and resume, after which the splash start is already recorded.
        HqMainActivity main = Robolectric.buildActivity(HqMainActivity.class).setup().get();

        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(HqSplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash plays its drawing on a phone's memory, then closes with RESULT_OK and the storage permission is asked.
        ScreenKit.INSTANCE.phoneMemory();
        HqSplashActivity splashScreen = Robolectric.buildActivity(HqSplashActivity.class, splash).setup().visible().get();
        assertFalse(splashScreen.isFinishing());
        ScreenKit.INSTANCE.waitFor("the splash drawing to play", splashScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(splashScreen).getResultCode());
        // The two activities are built separately, so the splash result is fed back by hand; the
        // main screen must then ask for WRITE_EXTERNAL_STORAGE.
        shadowOf(main).receiveResult(splash, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        ViewPager pager = main.findViewById(R.id.viewpager);
        // Four pages, with the square fragment first.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(HqDrawingSquareFragment.class, main.getSupportFragmentManager().getFragments().get(0).getClass());

        // The tabs are the children of the bottom bar's first child: five tabs over four pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottombar)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        assertEquals("广场", firstText(tabs.getChildAt(0)));

        // The find tab needs a logged-in user: logged out, it opens the login screen.
        tabs.getChildAt(1).performClick();
        assertEquals(HqLoginByPhoneActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The pager must stay on page 0, since the logged-out tab does not switch.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void plusMenuNewDrawingOpensPageListWithNewFile() {
        HqMainActivity main = Robolectric.buildActivity(HqMainActivity.class).setup().visible().get();
        // Consumes the recorded splash start so the next getNextStartedActivity returns the page
        // list start.
        shadowOf(main).getNextStartedActivity(); // the splash
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottombar)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.panel_newdrawing).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QhNotePageListActivity.class.getName(), next.getComponent().getClassName());
        // The new drawing's file name arrives as the filename extra and must end in .drawing.
        assertTrue(next.getStringExtra("filename").endsWith(".drawing"));
    }

    @Test
    public void newerServerVersionShowsUpgradeDialogAndDownloadsApk() throws Exception {
        HqMainActivity main = Robolectric.buildActivity(HqMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // the check runs a minute after start
        Dialog dialog = null;
        // Polls up to 100 times at 100 ms, about ten seconds, because the server's answer comes on
        // another thread. If no dialog appears, the next line fails with a NullPointerException.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_upgrade).performClick();
        // The apk is looked for directly in the app storage folder.
        File apk = new File(HqDrawingApp.Companion.getInstance().GetAppStoragePath());
        for (int i = 0; i < 100 && !hasApk(apk); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(hasApk(apk));
    }

    @Test
    public void mainPagerStaysOnItsPageWhenDraggedOnATouchableChild() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        NoScrollViewPager pager = new NoScrollViewPager(a);
        // A two-page adapter whose pages are clickable views, so the drag begins on a touchable
        // child.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View v, Object o) { return v == o; }
            @Override public Object instantiateItem(ViewGroup c, int i) {
                View v = new View(a);
                v.setClickable(true);
                c.addView(v);
                return v;
            }
            @Override public void destroyItem(ViewGroup c, int i, Object o) { c.removeView((View) o); }
        });
        a.setContentView(pager, new ViewGroup.LayoutParams(400, 400));
        // Waits until a page has a width, so the drag lands on a laid-out pager.
        ScreenKit.INSTANCE.waitFor("the pager laid out", () -> pager.getChildCount() > 0 && pager.getChildAt(0).getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Each row holds an action and an x position: down at 300, moves to 200 and 50, up at 50,
        // all at y 200. Together they make a 250-pixel drag to the left, more than half the
        // pager's 400-pixel width.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}};
        // Every event uses t as both its down time and its event time.
        for (int[] e : drag) pager.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 200, 0));
        // Neither the scroll offset nor the current page may change.
        assertEquals(0, pager.getScrollX());
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * True only when the folder lists at least one .apk and the first one found is not empty.
     * listFiles returns null for a missing folder, which counts as no apk.
     */
    private static boolean hasApk(File dir) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".apk"));
        return files != null && files.length > 0 && files[0].length() > 0;
    }

    /**
     * Returns the text of v itself when it is a TextView, otherwise the first non-empty text found
     * depth first among its children, or null. An empty TextView inside a group is skipped, but
     * one passed directly returns its empty text.
     */
    private static String firstText(android.view.View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null && !t.isEmpty()) return t;
            }
        }
        return null;
    }
}
