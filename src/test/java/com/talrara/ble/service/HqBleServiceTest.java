/*
 * Exercises the pen service through its bound interface as a client sees it. A simulated pen logs
 * in with the address and password saved in the options, draws a stroke and turns the page, and
 * each listener turns its callbacks into name-prefixed strings on one queue. The received packets
 * are decoded again and compared with what the pen built, and a second part checks that a listener
 * leaving during delivery does not cost the others that event.
 */
package com.talrara.ble.service;

import static com.talrara.ble.core.QhNoteDeviceManagerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;
import com.talrara.ble.IHqBleCore;
import com.talrara.ble.IHqBleListener;
import com.talrara.ble.core.QhNoteDeviceManagerTest;
import com.talrara.ble.core.QhOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import parser.DrawDataParser;
import pen.QhSimulatedPen;

@RunWith(RobolectricTestRunner.class)
public class HqBleServiceTest {
    @Test
    public void penStrokeReachesClientsAndDecodesToThePenPackets() throws Exception {
        QhSimulatedPen pen = new QhSimulatedPen(QhNoteDeviceManagerTest.ADDRESS, "123456");
        HqBleService service = Robolectric.buildService(HqBleService.class).create().get();
        // connect() takes no arguments, so the address and password must be in the options first.
        QhOptions.getInstance(service).SetParam("ble_device_address", QhNoteDeviceManagerTest.ADDRESS);
        QhOptions.getInstance(service).SetParam("bluetooth_pass", "123456");
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        List<String> data = new ArrayList<>();
        IHqBleCore core = IHqBleCore.Stub.asInterface(service.onBind(new Intent()));
        // The name prefix tells the clients' events apart; the first client's is empty, so its
        // events carry no prefix.
        class Client extends IHqBleListener.Stub {
            final String name;
            boolean leaveOnTurn;

            Client(String name) {
                this.name = name;
            }

            @Override
            public void OnDataReceived(String packet, int size) {
                data.add(packet);
                events.add(name + "data " + size);
            }

            @Override
            public void OnGetCmdResponse(int cmd, int value) {
                events.add(name + "cmd " + cmd + " " + value);
            }

            @Override
            public void OnShouldTurnPage() throws RemoteException {
                events.add(name + "turn");
                if (leaveOnTurn)
                    core.removeListner(this);
            }

            @Override
            public void OnStateChanged(int state) {
                events.add(name + "state " + state);
            }

            @Override public void OnSyncDataError() {}
            @Override public void OnSyncDataCompleted(String s) {}
            @Override public void OnSyncDataCanceled() {}
            @Override public void OnGetCleanStorageResult(boolean b) {}
            @Override public void OnParseDataError(byte b) {}
            @Override public void OnPenAction(int action) {}
        }
        Client first = new Client("");
        core.addListener(first);

        core.connect();
        await(events, "cmd 5 1"); // Login accepted
        assertTrue(core.isConnected());
        pen.stroke(100, 200, 3000, 4000, 7421, 10205);
        pen.turnPage();
        // The turn is sent after the stroke, so waiting for it is what lets the three stroke
        // packets be counted here.
        await(events, "turn");
        assertEquals(3, data.size());
        // Only the first and last of the three points are checked; each decoded packet must equal
        // the bytes the pen built for it.
        assertArrayEquals(QhSimulatedPen.packet(0xA1, 100, 200, 512), new DrawDataParser().parse(data.get(0)));
        assertArrayEquals(QhSimulatedPen.packet(0xA0, 7421, 10205, 512), new DrawDataParser().parse(data.get(2)));

        // A client that leaves while an event is being delivered does not cost the next client that event.
        core.addListener(new Client("2 "));
        // The first client removes itself inside its own turn callback, and the second client's "2
        // turn" must still arrive from that same delivery.
        first.leaveOnTurn = true;
        pen.turnPage();
        await(events, "2 turn");

        core.disconnect();
        // After disconnect the client still registered receives state 0.
        await(events, "2 state 0");
    }
}
