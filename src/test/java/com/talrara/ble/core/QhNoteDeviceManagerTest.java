/*
 * Drives the note device manager against a simulated pen. Each test connects, sends commands and
 * waits for listener callbacks, which arrive on other threads and become strings on one shared
 * queue. The test thread blocks on that queue through await, skipping events it does not need, and
 * checks the pen's own fields directly. Every test ends connected, and the teardown disconnects so
 * the next test starts with no live session.
 */
package com.talrara.ble.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pen.QhSimulatedPen;

@RunWith(RobolectricTestRunner.class)
public class QhNoteDeviceManagerTest {
    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Filled by callbacks on the manager's threads and drained by await on the test thread, which
     * is why a blocking queue is used.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private QhSimulatedPen pen;
    private QhNoteDeviceManager manager;

    @Before
    public void setUp() throws Exception {
        pen = new QhSimulatedPen(ADDRESS, "123456");
        manager = new QhNoteDeviceManager(RuntimeEnvironment.getApplication());
        manager.addListener(new QhNoteBoardListener() {
            @Override
            public void OnGetCmdResponse(QhNoteDevice board, QhNoteDevice.QhNoteBoardCmd cmd, int result) {
                // Gives strings such as "Login 1" or "SetPass 0": the command's text, then its
                // result, matched exactly by the tests.
                events.add(cmd + " " + result);
            }

            @Override
            public void OnStateChanged(QhNoteDevice board, QhNoteDevice.QhNoteBoardState state) {
                events.add(state.name());
            }

            @Override
            public void OnGetVersionInfo(QhNoteDevice board, int a, int b, int c, int d) {
                events.add(String.format("%s.%s.%s.%s", a, b, c, d));
            }

            @Override
            public void OnGetSerialNumber(QhNoteDevice board, String serial) {
                events.add(serial);
            }

            @Override
            public void OnGetBatteryInfo(QhNoteDevice board, int power, boolean charging) {
                events.add(power + "% " + charging);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        manager.disconnect();
        await(events, "STATE_DISCONNECTED");
    }

    /** Waits for {@code expected}, skipping other events. */
    public static void await(BlockingQueue<String> queue, String expected) throws InterruptedException {
        // Each poll waits up to five seconds for the next event, so the limit restarts with every
        // unrelated event, and five quiet seconds end the wait with an AssertionError.
        for (String e; (e = queue.poll(5, TimeUnit.SECONDS)) != null; )
            if (e.equals(expected))
                return;
        throw new AssertionError("no " + expected);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        // A password the pen does not hold gives a Login result of 0, and the right one below
        // gives 1.
        manager.connect(ADDRESS, "654321");
        await(events, "Login 0");
        manager.disconnect(ADDRESS);
        await(events, "STATE_DISCONNECTED");

        manager.connect(ADDRESS, "123456");
        await(events, "Login 1");
        assertTrue(pen.isLoggedIn());
        // The time is pushed after the Login reply, so this polls up to 100 times at 20 ms, about
        // two seconds, before the assertion.
        for (int i = 0; i < 100 && pen.time == null; i++)
            Thread.sleep(20);
        assertNotNull("the phone's time is pushed after login", pen.time);
        assertTrue(manager.isDeviceMap(ADDRESS));
    }

    @Test
    public void deviceInfoAndPasswordChange() throws Exception {
        manager.connect(ADDRESS, "123456");
        await(events, "Login 1");
        QhNoteDevice device = manager.getDevice();
        device.getVersionInfo();
        await(events, "1.2.20.15");
        device.getSerialNumber();
        await(events, "48514e010203040506070809");
        device.getBattery();
        await(events, "87% false");

        // A wrong old password is reported as SetPass 0, and the right one as SetPass 1, after
        // which the pen holds the new password.
        manager.resetPass(ADDRESS, "000000", "111111");
        await(events, "SetPass 0");
        manager.resetPass(ADDRESS, "123456", "111111");
        await(events, "SetPass 1");
        assertEquals("111111", pen.password);
        manager.disconnect(ADDRESS);
        await(events, "STATE_DISCONNECTED");
        manager.connect(ADDRESS); // logs in with the password the device keeps
        await(events, "Login 1");
    }

    @Test
    public void aReplyCutOffByTheDropLeavesNoReaderForTheNextConnection() throws Exception {
        manager.connect(ADDRESS, "123456");
        await(events, "Login 1");
        pen.sendRaw(0xF5, 0); // storage size: head and one of its five bytes
        Thread.sleep(100);
        manager.disconnect(ADDRESS);
        await(events, "STATE_DISCONNECTED");
        // The reader that was waiting for the rest of the cut-off reply must end on disconnect; it
        // gets about two seconds.
        for (int i = 0; i < 100 && readers() > 0; i++)
            Thread.sleep(20);
        assertEquals(0, readers());

        manager.connect(ADDRESS, "123456");
        await(events, "Login 1");
        pen.sendRaw(0xA1, 0, 0); // three of a pen packet's seven bytes
        Thread.sleep(100);
        manager.disconnect(ADDRESS);
        await(events, "STATE_DISCONNECTED");
        // After a drop in the middle of a pen packet, a fresh connection must still get its
        // battery reply and leave exactly one reader, so no half-read bytes or leftover thread
        // carry over.
        manager.connect(ADDRESS, "123456");
        await(events, "Login 1");
        manager.getDevice().getBattery();
        await(events, "87% false");
        assertEquals(1, readers());
    }

    /** Live reader threads of this manager's device. */
    private long readers() {
        // Keeps live threads whose class is QhReadDataTask and whose enclosing instance, read by
        // reflection from the this$0 field that Java gives an inner class, is the manager's
        // current device; threads without that field count as no match.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> {
            try {
                Field device = t.getClass().getDeclaredField("this$0");
                device.setAccessible(true);
                return t.getClass().getSimpleName().equals("QhReadDataTask") && device.get(t) == manager.getDevice();
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }).count();
    }
}
