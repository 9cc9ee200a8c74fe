package com.talrara.drawing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.talrara.drawing.fragments.HqDrawingSquareFragment;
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
        server = DrawingApiServer.start(0, null);
        System.setProperty("app.host", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("app.host");
    }

    @Test
    public void startShowsMainScreenWithTabs() {
        HqMainActivity main = Robolectric.buildActivity(HqMainActivity.class).setup().get();

        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(HqSplashActivity.class.getName(), splash.getComponent().getClassName());

        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(HqDrawingSquareFragment.class, main.getSupportFragmentManager().getFragments().get(0).getClass());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottombar)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        assertEquals("广场", firstText(tabs.getChildAt(0)));

        // The find tab needs a logged-in user: logged out, it opens the login screen.
        tabs.getChildAt(1).performClick();
        assertEquals(HqLoginByPhoneActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
    }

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
