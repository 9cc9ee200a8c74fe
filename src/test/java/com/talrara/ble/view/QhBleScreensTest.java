/*
 * Drives the connect and info screens with a simulated pen, whose work runs on real threads while
 * screen updates wait on the main looper. waitFor joins the two by advancing the looper clock and
 * sleeping in turn, and enter fills a dialog's fields and confirms it. The tests check both what
 * the views show and what lands in the shared options, which setUp clears so each test starts with
 * no saved pen or password.
 */
package com.talrara.ble.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.talrara.ble.R;
import com.talrara.ble.core.QhNoteDeviceManager;
import com.talrara.ble.core.QhOptions;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import pen.QhSimulatedPen;

@RunWith(RobolectricTestRunner.class)
public class QhBleScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private QhOptions options;

    @Before
    public void setUp() {
        options = QhOptions.getInstance(app);
        // The options come from one shared instance, so values saved by an earlier test would
        // otherwise carry into this one.
        options.ClearCache();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper, moving its clock on, until the pen's threads have made {@code done} true. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms looper time and 20 ms real sleep, so about 20 s of virtual
        // time and 8 s of real time before the assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void enter(AlertDialog dialog, int[] ids, String... values) {
        // Ids and values are matched by position, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++)
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    @Test
    public void connectScreenAsksThePasswordUntilTheRightOneConnectsAndSavesIt() throws Exception {
        String address = "00:11:22:33:44:66";
        QhSimulatedPen pen = new QhSimulatedPen(address, "123456");
        QhBleDeviceConnectActivity activity = Robolectric.setupActivity(QhBleDeviceConnectActivity.class);
        ListView list = activity.findViewById(R.id.devicelist);
        TextView name = activity.findViewById(R.id.tv_sel_devname);
        TextView status = activity.findViewById(R.id.tv_sel_devstatus);
        waitFor(() -> list.getCount() == 1);
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_devname);
        assertEquals("HeQiaNote(" + address + ")", text(row));

        list.performItemClick(null, 0, 0); // no password saved: the pen refuses the default one
        AlertDialog previous = null;
        // The wrong password brings up a fresh dialog, and the right one ends the loop; each round
        // waits until the latest dialog is a new one and the pen is listed again.
        for (String pass : new String[]{"654321", "123456"}) {
            // last copies previous because the lambda can only capture an effectively final
            // variable.
            AlertDialog last = previous;
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last && list.getCount() == 1);
            previous = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(previous.isShowing());
            enter(previous, new int[]{R.id.et_password}, pass);
            assertFalse(previous.isShowing());
        }
        TextView battery = activity.findViewById(R.id.tv_battery_status);
        // The 87% battery text comes after login, so waiting on it covers the whole connect.
        waitFor(() -> text(battery).equals("87%"));
        assertEquals(app.getString(R.string.connected), text(status));
        assertEquals("HeQiaNote(" + address + ")", text(name));
        // Once connected the pen leaves the list of found devices, and its address and password
        // are saved.
        assertEquals(0, list.getCount());
        assertEquals(address, options.GetParam("ble_device_address", ""));
        assertEquals("123456", options.GetParam("bluetooth_pass", ""));
        assertTrue(pen.isLoggedIn());

        // Disconnecting through the shared manager must update the screen, clear the saved address
        // and put the pen back in the list.
        QhNoteDeviceManager.getInstance(app).disconnect();
        waitFor(() -> text(name).equals(app.getString(R.string.device_unconnected)));
        assertEquals("", options.GetParam("ble_device_address", ""));
        assertEquals(1, list.getCount());
    }

    @Test
    public void infoScreenShowsVersionAndSerialRenamesChangesThePasswordAndForgets() throws Exception {
        String address = "00:11:22:33:44:77";
        QhSimulatedPen pen = new QhSimulatedPen(address, "123456");
        options.SetParam("ble_device_address", address);
        options.SetParam("bluetooth_pass", "123456");
        QhNoteDeviceManager.getInstance(app).connect(address, "123456");
        waitFor(pen::isLoggedIn);

        QhBleDeviceInfoActivity activity = Robolectric.buildActivity(QhBleDeviceInfoActivity.class,
                new Intent(app, QhBleDeviceInfoActivity.class).putExtra("device", pen.device)).setup().get();
        TextView serial = activity.findViewById(R.id.tv_serialno);
        waitFor(() -> text(serial).equals("48514e010203040506070809"));
        assertEquals("1.2.20.15", text(activity.findViewById(R.id.tv_version)));
        assertEquals("HeQiaNote", text(activity.findViewById(R.id.tv_sel_devname)));

        activity.findViewById(R.id.pnl_rename).performClick();
        enter(ShadowAlertDialog.getLatestAlertDialog(), new int[]{R.id.editvalue}, "My pen");
        // The new name is stored with the pen's address as its key.
        assertEquals("My pen", options.GetParam(address, ""));
        assertEquals("My pen", text(activity.findViewById(R.id.tv_sel_devname)));

        activity.findViewById(R.id.pnl_set_pass).performClick();
        enter(ShadowAlertDialog.getLatestAlertDialog(), new int[]{R.id.et_old_pass, R.id.et_pass, R.id.et_pass2},
                "123456", "111111", "111111");
        // The change goes through the pen on its threads before the options update, hence the
        // wait.
        waitFor(() -> "111111".equals(options.GetParam("bluetooth_pass", "")));
        assertEquals("111111", pen.password);

        activity.findViewById(R.id.pnl_forget_device).performClick();
        // Forgetting finishes the screen and clears the saved address at once, while the pen's
        // logout follows on its threads.
        assertTrue(activity.isFinishing());
        assertEquals("", options.GetParam("ble_device_address", ""));
        waitFor(() -> !pen.isLoggedIn());
    }
}
