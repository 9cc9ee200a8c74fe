/*
 * Runs the app under Robolectric as a program rather than checking it. A stack of activity
 * controllers and a matching stack of the intents that opened them take the place of the back
 * stack, and a polling loop advances the main looper, builds activities as they are started and
 * pops them as they finish, passing results down. At the end the top screen's texts are printed
 * and it is drawn, with its showing dialogs, into a PNG.
 */
package com.talrara.drawing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.talrara.ble.service.HqBleService;
import com.talrara.drawing.db.HqDrawingDbManager;
import com.talrara.drawing.provider.HqDrawingCenter;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.DrawingApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host (not a test; run by the README's start command): starts the web API stand-in, points the
 * host settings at it, opens the launcher activity (or -Dstart.activity with -Dstart.extras=k=v,k:int=1,k:bool=true)
 * under Robolectric, opens the activities it starts and hands their results back, runs the main looper for
 * -Dstart.seconds (default 6), then prints the texts of the screen on top and writes target/screens/Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The head is the top; each entry pairs with the requests entry at the same depth, since open
     * pushes to both and a finish pops from both.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        DrawingApiServer server = DrawingApiServer.start(0, System.getProperty("start.version"));
        String host = "http://127.0.0.1:" + server.port();
        System.setProperty("app.host", host + "/");
        System.setProperty("homepage.host", host);
        System.setProperty("newsfeed.host", host + "/fyapi.ashx");
        System.setProperty("autodraw.host", host);
        System.setProperty("adcenter.host", host);
        System.setProperty("share.host", host);
        Application app = RuntimeEnvironment.getApplication();
        ScreenKit.INSTANCE.phoneMemory();
        shadowOf(app).setComponentNameAndServiceForBindService( // the pen service, bound as Android binds it
                new ComponentName(app, HqBleService.class), Robolectric.setupService(HqBleService.class).onBind(new Intent()));
        String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (perms != null) shadowOf(app).grantPermissions(perms); // the user allows what the manifest asks
        if (System.getProperty("start.activity") != null) { // a screen opened directly gets the launcher's start-up
            HqDrawingCenter.Companion.Init(HqDrawingApp.Companion.getInstance().getImei());
            HqDrawingDbManager.Companion.Init();
        }
        Intent intent = new Intent().setClassName(app, System.getProperty("start.activity", "com.talrara.drawing.HqMainActivity"));
        // Entries split at commas, then at the first '=', so a value may hold '=' but not ','; an
        // entry without '=', including the empty one from an unset property, is skipped.
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            String[] p = kv.split("=", 2);
            if (p.length < 2) continue;
            // The suffix is cut off the key, 4 characters for :int and 5 for :bool, so count:int=3
            // puts the int 3 under count; a non-number throws NumberFormatException.
            if (p[0].endsWith(":int")) intent.putExtra(p[0].substring(0, p[0].length() - 4), Integer.parseInt(p[1]));
            else if (p[0].endsWith(":bool")) intent.putExtra(p[0].substring(0, p[0].length() - 5), Boolean.parseBoolean(p[1]));
            else intent.putExtra(p[0], p[1]);
        }
        open(intent, -1);
        // The default of 6 seconds gives 60 rounds of 100 ms looper time, each followed by 20 ms
        // of real sleep.
        for (long ms = Long.parseLong(System.getProperty("start.seconds", "6")) * 1000; ms > 0; ms -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // lets the network threads answer
            // top is taken before anything is popped, which is why it later supplies the finished
            // activity's result.
            ShadowActivity top = shadowOf(stack.peek().get());
            ShadowActivity.IntentForResult next = top.getNextStartedActivityForResult();
            // One start or one finish is handled per round, and only the top activity's starts are
            // seen; the root is never popped, so it stays and is reported as finished.
            if (next != null) open(next.intent, next.requestCode);
            else if (stack.peek().get().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                System.out.println("< " + done.get().getLocalClassName() + " finished");
                ShadowActivity.IntentForResult req = requests.pop();
                // A negative request code, as the root's -1, delivers nothing; otherwise the
                // finished activity's result code and data go to the one now on top, which is then
                // restarted and resumed.
                if (req.requestCode >= 0) shadowOf(stack.peek().get()).receiveResult(req.intent, top.getResultCode(), top.getResultIntent());
                stack.peek().restart().resume();
            }
        }
        Activity a = stack.peek().get();
        System.out.println("Screen " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : "") + ":");
        View root = a.getWindow().getDecorView();
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("Dialog:");
            View v = d.getWindow().getDecorView();
            print(v);
            c.save();
            // Centres each dialog: a 720 px bitmap and a 600 px dialog give a 60 px left offset;
            // save and restore keep offsets from adding up across dialogs.
            c.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
            v.draw(c);
            c.restore();
        }
        File png = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("Picture: " + png);
        server.stop();
    }

    /** Builds the activity the intent names (explicitly or through the manifest's intent filters) on top. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        // Explicit class names resolve directly, implicit intents through the manifest's filters;
        // null means no activity here handles it, and nothing is pushed.
        ComponentName cn = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (cn == null) { System.out.println("! not an activity of the app: " + intent); return; }
        System.out.println("> " + cn.getClassName());
        // The current top is paused and stopped before the new one is built.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        stack.push(Robolectric.buildActivity(cls, intent).setup().visible());
        requests.push(new ShadowActivity.IntentForResult(intent, requestCode));
    }

    private static void print(View v) {
        // A view that is not visible is skipped with its whole subtree; buttons and edit fields
        // are TextViews, so their labels and contents print too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
