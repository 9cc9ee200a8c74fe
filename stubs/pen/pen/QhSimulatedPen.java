/*
 * Stand-in for the "HeQiaNote" Bluetooth pen (a device that can't be had here), built on Robolectric's
 * Bluetooth shadows, so it lives on the test class path. It advertises under its name, accepts the GATT
 * connection on service FFF0 / characteristic FFF6, answers the commands QhNoteDevice writes (login,
 * set password, time, battery, version, serial number, used times, storage, clean storage) from its own
 * state, and, when told to draw, notifies 7-byte pen packets (down/move/up) and the page-turn command.
 */
package pen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class QhSimulatedPen {
    public static final String NAME = "HeQiaNote";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PROPERTIES = BluetoothGattCharacteristic.PROPERTY_NOTIFY
            | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

    public final BluetoothDevice device;
    public String password;
    public int battery = 87;
    public boolean charging = false;
    public int[] version = {1, 2, 20, 15};
    public byte[] serial = {0x48, 0x51, 0x4e, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
    public int usedTimes = 0;
    public int storedPages = 0;
    /** Last time the phone set, as written: BCD year, month, day, hour, minute, second. */
    public byte[] time;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean loggedIn;

    /** A pen at this address whose 6-digit password is {@code password}, advertising at once. */
    public QhSimulatedPen(String address, String password) {
        this.password = password;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] name = NAME.getBytes();
        byte[] adv = new byte[name.length + 2];
        adv[0] = (byte) (name.length + 1);
        adv[1] = 0x09; // complete local name
        System.arraycopy(name, 0, adv, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, System.nanoTime()));
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHARACTERISTIC, PROPERTIES,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(ch);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    synchronized (QhSimulatedPen.this) {
                        loggedIn = false;
                    }
                }
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                appCallback.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(g, c, status);
                answer(c.getValue());
            }
        });
        synchronized (this) {
            gatt = newGatt;
            app = appCallback;
        }
        // The radio answers a moment after the phone asked, as a real pen does.
        new Thread(() -> {
            sleep(100);
            shadow.notifyConnection(device.getAddress());
        }).start();
    }

    /** Draws one stroke through the points x0,y0,x1,y1,… (pen units: x 0..7422, y 0..10206). */
    public void stroke(int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            send(packet(i + 2 < xy.length ? 0xA1 : 0xA0, xy[i], xy[i + 1], 512));
        }
    }

    /** The pen's page-turn button. */
    public void turnPage() {
        send(0x80, 0xFE);
    }

    /** 7-byte pen packet: head (bit 0 = touching), y and x in 7-bit groups, pressure; byte 6 holds the low bits. */
    public static byte[] packet(int head, int x, int y, int pressure) {
        return new byte[]{(byte) head, (byte) (y >> 9), (byte) ((y >> 2) & 0x7F), (byte) (x >> 9),
                (byte) ((x >> 2) & 0x7F), (byte) (pressure & 0x7F),
                (byte) (((y & 3) << 5) | ((x & 3) << 3) | ((pressure >> 7) & 7))};
    }

    private synchronized void answer(byte[] cmd) {
        int head = cmd[0] & 0xFF;
        if (head == 0xFA) {
            loggedIn = digits(cmd, false).equals(password);
            send(0xFA, loggedIn ? 1 : 0, 0xFE);
            return;
        }
        if (!loggedIn)
            return; // a locked pen answers nothing but the login
        switch (head) {
            case 0xFB: {
                boolean ok = digits(cmd, true).equals(password);
                if (ok)
                    password = digits(cmd, false);
                send(0xFB, ok ? 1 : 0, 0xFE);
                break;
            }
            case 0xFE:
                time = java.util.Arrays.copyOfRange(cmd, 1, 7);
                usedTimes++;
                break;
            case 0xF7:
                send(0xF7, (charging ? 0x80 : 0) | battery, 0xFE);
                break;
            case 0xF3:
                send(0xF3, version[0], version[1], version[2], version[3], 0xFE);
                break;
            case 0xF4: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0xF4);
                out.write(serial, 0, serial.length);
                out.write(0xFE);
                send(out.toByteArray());
                break;
            }
            case 0xF2:
                send(0xF2, usedTimes & 0xFF, usedTimes >> 8, 0xFE);
                break;
            case 0xF6:
                send(0xF6, storedPages & 0xFF, storedPages >> 8, 0xFE);
                break;
            case 0xF5:
                send(0xF5, 0, 0, 0x10, 0, 0xFE); // 1 MiB
                break;
            case 0xF1:
                storedPages = 0;
                send(0xF1, 1, 0xFE);
                break;
            default:
                break;
        }
    }

    /** The six password digits of a login (low nibbles) or of a set-password's old value (high nibbles). */
    private static String digits(byte[] cmd, boolean high) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 6; i++)
            s.append(high ? (cmd[i] >> 4) & 0xF : cmd[i] & 0xF);
        return s.toString();
    }

    private void send(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            data[i] = (byte) bytes[i];
        send(data);
    }

    private synchronized void send(byte[] data) {
        if (app == null || !shadowOf(gatt).isConnected())
            return;
        BluetoothGattCharacteristic note = new BluetoothGattCharacteristic(CHARACTERISTIC, PROPERTIES, 0);
        note.setValue(data);
        app.onCharacteristicChanged(gatt, note);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Notifies these bytes as they are, e.g. the start of a reply that the connection then cuts off. */
    public void sendRaw(int... bytes) {
        send(bytes);
    }
}
