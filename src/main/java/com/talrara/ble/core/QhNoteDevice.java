/*
 * Drives one Bluetooth LE note board over a single GATT characteristic. It connects, turns on
 * notifications, logs in, sends short command frames and turns the bytes that come back into
 * listener callbacks. Connect starts a thread that opens the GATT link; once services are found,
 * the callback subscribes to the characteristic, starts a reader thread and sends the login frame
 * a second later. The GATT callback appends incoming notification bytes to a shared queue, and the
 * reader thread consumes them in order: it peeks a head byte, picks a frame layout from it and
 * calls the listener. While both the gatt and characteristic fields are set, writes go out and the
 * reader keeps running; setDisConnected clears them, which stops both.
 */
package com.talrara.ble.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("MissingPermission")
public class QhNoteDevice {
    /**
     * Order matters: onConnectionStateChange maps Android's profile state integers (0 for
     * disconnected up to 3 for disconnecting) onto these constants by ordinal, so they must keep
     * this order.
     */
    public enum QhNoteBoardState {
        STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED, STATE_DISCONNECTING
    }

    /**
     * Down and Up are chosen from bit 0 of a pen frame's head byte; Out is only the starting value
     * before that choice.
     */
    public enum QhNotePenAction {
        Down, Up, Out
    }

    /**
     * Tags that tell an OnGetCmdResponse listener which reply it got; what the int param means
     * depends on the tag.
     */
    public enum QhNoteBoardCmd {
        Battery, StoragePages, StorageBytes, UsedTimes, VersionInfo, Login, SetPass
    }

    /**
     * Opens the GATT connection off the caller's thread; run returns as soon as connectGatt does,
     * and all later work happens in the callback.
     */
    private class QhConnectThread extends Thread {
        /**
         * Returns the characteristic with the given UUID that can notify, or else one that can
         * indicate, or null; notify wins when the service holds both kinds under that UUID.
         */
        private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService service, UUID uuid) {
            BluetoothGattCharacteristic current = null;
            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic gc : gattCharacteristics) {
                if ((gc.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && uuid.equals(gc.getUuid())) {
                    current = gc;
                    break;
                }
            }
            if (current == null) {
                for (BluetoothGattCharacteristic gc : gattCharacteristics) {
                    if ((gc.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 && uuid.equals(gc.getUuid())) {
                        current = gc;
                        break;
                    }
                }
            }

            return current;
        }

        /**
         * Subscribes locally and on the peer by writing the enable value to every descriptor: the
         * notify value when the characteristic notifies, the indicate value otherwise. Returns
         * false if the service, the characteristic or the local enable is missing; the descriptor
         * write results are not looked at, so true only means the local subscription took.
         */
        public boolean enableNotification(BluetoothGatt gatt, UUID serviceUuid, UUID Uuid) {
            boolean success = false;
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service == null)
                return false;

            BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, Uuid);
            if (characteristic == null)
                return false;

            // Enable local notifications
            success = gatt.setCharacteristicNotification(characteristic, true);
            if (!success)
                return false;

            // Enable remote notifications on every descriptor
            for (BluetoothGattDescriptor desc : characteristic.getDescriptors()) {
                if (desc == null)
                    continue;

                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                gatt.writeDescriptor(desc);
            }

            return success;
        }

        public void run() {

            // FCanAutoConnect is read only here, so it must be set before Connect.
            FCurrGatt = FDevice.connectGatt(FContext, FCanAutoConnect, new BluetoothGattCallback() {
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    // Runs on the GATT callback thread and is the only producer for FReceivedData;
                    // bytes are appended in arrival order, so a frame split across notifications
                    // joins up again for the reader.
                    super.onCharacteristicChanged(gatt, characteristic);
                    byte[] data = characteristic.getValue();
                    String info = String.format("Received %d data,", data.length);
                    for (byte b : data) {
                        FReceivedData.add(b);
                        info += String.format("0x%02x ", b);
                    }
                    Log.e("exception data", info);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);

                    // The characteristic can only be looked up after discovery, so connecting just
                    // triggers discovery, and IsConnected stays false until onServicesDiscovered
                    // sets FCurrCharacter. A disconnect clears both fields, which ends the reader
                    // loop and any byte wait in progress.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        setDisConnected();
                    }

                    if (FListener != null) {
                        // The profile integer is used as an ordinal: STATE_CONNECTED is 2 and
                        // picks the third constant, STATE_CONNECTED.
                        FListener.OnStateChanged(QhNoteDevice.this, QhNoteBoardState.values()[newState]);
                    }
                }

                @Override
                public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorRead(gatt, descriptor, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    super.onReadRemoteRssi(gatt, rssi, status);
                }

                @Override
                public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                    super.onReliableWriteCompleted(gatt, status);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    BluetoothGattService gattService = gatt.getService(FServiceUuid);
                    // Setting FCurrCharacter is what makes IsConnected true, so it must happen
                    // before the reader thread starts; otherwise that thread's loop would exit at
                    // once.
                    FCurrCharacter = gattService.getCharacteristic(FCharacterUuid);

                    // Bytes of a packet cut off by the last connection's loss are not parsed with this one's.
                    FReceivedData.clear();
                    enableNotification(gatt, FServiceUuid, FCharacterUuid);
                    // 启动数据接收线程
                    StartDataReceiveThread();
                    // 延迟1秒后登录
                    Thread Th = new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                // pass is read after the delay, so a setPass call made within that
                                // second still applies. The board answers with a 0xFA frame,
                                // reported as QhNoteBoardCmd.Login.
                                login(pass);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Th.start();
                }
            });
        }

    }

    /**
     * Resolved once from the MAC address in the constructor; every connection attempt uses it.
     */
    private BluetoothDevice FDevice = null;
    /**
     * FServiceUuid finds the service and FCharacterUuid the one characteristic that both delivers
     * notifications and takes command writes.
     */
    private UUID FCharacterUuid = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private UUID FServiceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Non-null from connectGatt until setDisConnected; together with FCurrCharacter it defines
     * IsConnected.
     */
    private BluetoothGatt FCurrGatt = null;
    private BluetoothGattCharacteristic FCurrCharacter = null;
    /**
     * Six bytes copied into every login frame; login reads indexes 0 to 5, so a shorter array
     * fails there.
     */
    private byte[] pass = new byte[]{0, 0, 0, 0, 0, 0};
    /**
     * Held by resetPass until the board confirms with a 0xFB frame whose status byte is 1; only
     * then does it replace pass.
     */
    private byte[] newPass = null;

    private Context FContext = null;
    private boolean FCanAutoConnect = false;
    private IQhNoteBoardListener FListener = null;

    /**
     * Written by the GATT callback thread and drained by the reader thread, hence a concurrent
     * queue; it holds raw bytes that may span frame boundaries.
     */
    private ConcurrentLinkedQueue<Byte> FReceivedData = new ConcurrentLinkedQueue<>();
    /**
     * Gathers sync payload bytes in ParsePageSyncData; StartSynchronize empties it before each
     * sync.
     */
    private ConcurrentLinkedQueue<Byte> FSyncData = new ConcurrentLinkedQueue<>();

    /**
     * True from StartSynchronize until ParsePageSyncData finishes a sync frame, whether that frame
     * passed or failed.
     */
    private boolean FIsSyncMode = false;


    /**
     * getRemoteDevice rejects a malformed address with IllegalArgumentException, so construction
     * fails for it; no connection is opened here.
     */
    public QhNoteDevice(Context ctx, String macAddress) {
        FContext = ctx;
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        FDevice = ba.getRemoteDevice(macAddress);
    }

    private void OnConnectStatus(QhNoteBoardState State) {
        if (FListener != null) {
            FListener.OnStateChanged(this, State);
        }
    }

    /**
     * Reader thread that parses the queue while connected. Each helper below waits in short sleeps
     * for bytes and gives up when the link drops, so a frame cut short by a disconnect yields
     * filler values instead of blocking forever.
     */
    private class QhReadDataTask extends Thread {
        /**
         * Returns the next byte, or (byte) -1, that is 0xFF, when the queue is empty and the link
         * is gone; callers cannot tell that filler from a real 0xFF.
         */
        private synchronized byte TryGetNextByte() {
            int b = -1;
            while (FReceivedData.isEmpty() && IsConnected()) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {

                }
            }
            if (!FReceivedData.isEmpty()) {
                try {
                    b = FReceivedData.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return (byte) b;
        }

        /**
         * Always returns exactly length bytes; each byte still missing after a disconnect is
         * written as 0, because remove throws on the empty queue.
         */
        private synchronized byte[] TryGetNextBytes(int length) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            for (int i = 0; i < length; i++) {
                while (FReceivedData.size() == 0 && IsConnected()) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {

                    }
                }
                try {
                    result.write(FReceivedData.remove());
                } catch (Exception e) {
                    result.write(0);
                    e.printStackTrace();
                    Log.e("QhReadDataTask", "TryGetNextBytes error" + e.getMessage());
                }
            }

            return result.toByteArray();
        }

        /**
         * Reads four bytes little-endian: 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000. A top byte
         * of 0x80 or more yields a negative int.
         */
        private synchronized int TryGetNextInt() {
            while (FReceivedData.size() < 4 && IsConnected()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {

                }
            }
            byte b0 = TryGetNextByte();
            byte b1 = TryGetNextByte();
            byte b2 = TryGetNextByte();
            byte b3 = TryGetNextByte();

            return ((b0 & 0xFF) + (((int) b1 & 0xFF) << 8) + (((int) b2 & 0xFF) << 16) + (((int) b3 & 0xFF) << 24));
        }

        /**
         * Same little-endian order over two bytes: 0xE8, 0x03 give 1000.
         */
        private synchronized short TryGetNextShort() {
            while (FReceivedData.size() < 2 && IsConnected()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {

                }
            }
            byte b0 = TryGetNextByte();
            byte b1 = TryGetNextByte();

            return (short) ((b0 & 0xFF) + (((int) b1 & 0xFF) << 8));
        }

        /**
         * The first byte read is the 0xF8 head that run only peeked. Then come a four-byte length,
         * a start marker, the payload and three trailing bytes, which must be 0x81, the checksum
         * and 0x81.
         */
        private void ParsePageSyncData() {
            byte ver = TryGetNextByte();
            // The mask leaves the int unchanged, so a length with the top bit set stays negative
            // and is rejected below.
            int bytes = TryGetNextInt() & 0xFFFFFFFF;// 4

            byte edge = TryGetNextByte();// 0xFE
            // Accepts 0xFE or 0xFF. Any other marker returns after six bytes are consumed, leaves
            // FIsSyncMode true and hands the rest to run's head dispatch.
            if ((edge & 0xFE) == 0xFE) {
                if (bytes < 0) {
                    if (FListener != null)
                        FListener.OnSyncDataError(QhNoteDevice.this);
                    FIsSyncMode = false;
                    return;
                }
                // Blocks until the whole payload arrives or the link drops.
                byte[] data = TryGetNextBytes(bytes);
                Log.e("Exception", "Received data, size=" + data.length);
                int sum = 0;
                for (Byte b : data) {
                    FSyncData.add(b);
                    // Summing signed bytes still gives the right low byte: 0xFF adds -1, and -1 &
                    // 0xFF is 0xFF, just as 255 would be.
                    sum += b;
                }

                int crc1 = (TryGetNextByte() & 0xFF);
                int crc2 = (TryGetNextByte() & 0xFF);
                int tail = (TryGetNextByte() & 0xFF);
                // Example: payload 0x10, 0x20 sums to 0x30, so the trailing bytes must read 0x81,
                // 0x30, 0x81 for completion; anything else reports an error, although the payload
                // stays in FSyncData.
                if (crc1 == 0x81 && tail == 0x81 && (sum & 0xFF) == crc2) {
                    Log.e("exception,aaaa", "Sync OK,");
                    if (FListener != null)
                        FListener.OnSyncDataCompleted(QhNoteDevice.this, data);
                } else {
                    if (FListener != null)
                        FListener.OnSyncDataError(QhNoteDevice.this);
                }
                FIsSyncMode = false;
            }
        }

        public void run() {
            // The loop ends once the link drops; a new connection starts a fresh reader from
            // onServicesDiscovered.
            while (IsConnected()) {
                if (FReceivedData.isEmpty()) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {

                    }
                    continue;
                }

                byte head;
                try {
                    // The head is only peeked, so each case below consumes it as the first byte of
                    // its own frame.
                    head = FReceivedData.peek();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("QhReadDataTask", "FReceivedData.peek error");
                    Close();// 退出接收线程
                    break;
                }
                switch (head & 0xFF) {
                    case 0xE0: // 自动发送
                    case 0xA0: // 鼠标模式
                    case 0xA1: {// 画线模式，传输坐标到高端系统
                        // Pen frames are seven bytes including the head; with fewer queued, the
                        // loop retries at once without sleeping and keeps the head in place.
                        if (FReceivedData.size() < 7)
                            continue;
                        byte[] actionData = TryGetNextBytes(7);
                        if (FListener != null) {
                            // Bit 0 of the head decides: 0xA1 gives Down and 0xA0 gives Up. 0xE0
                            // also gives Up but is never reported as a pen action.
                            boolean type = (actionData[0] & 0xFF & 0x01) > 0;
                            QhNotePenAction action = QhNotePenAction.Out;
                            if (type)
                                action = QhNotePenAction.Down;
                            else
                                action = QhNotePenAction.Up;

                            if ((head & 0xFF) == 0xE0)
                                FListener.OnDataReceived(QhNoteDevice.this, actionData, actionData.length);
                            else {
                                FListener.OnPenAction(QhNoteDevice.this, action);
                                FListener.OnDataReceived(QhNoteDevice.this, actionData, actionData.length);
                            }
                            Log.e("NoteDevice", "ReceivedData-> action" + action.name() + actionData.toString());
                        }
                    }
                    break;
                    case 0x80: {// 翻页
                        // The frame is 0x80 then 0xFE; both bytes are consumed even when the
                        // second does not match, and in that case nothing is reported.
                        int h1 = TryGetNextByte() & 0xFF;
                        int h2 = TryGetNextByte() & 0xFF;
                        if (h1 == 0x80 && h2 == 0xFE) {
                            if (FListener != null)
                                FListener.OnShouldTurnPage(QhNoteDevice.this);
                        }
                    }
                    break;

                    case 0xFA:
                        // 需要密码, 直接发给调用者处理吧, 这里不做过多工作
                        if (FReceivedData.size() >= 3) {
                            byte[] ds = TryGetNextBytes(3);
                            if (FListener != null) {
                                FListener.OnGetCmdResponse(QhNoteDevice.this, QhNoteBoardCmd.Login, ds[1]);
                            }
                        }
                        break;

                    case 0xFB:
                        if (FReceivedData.size() >= 3) {
                            byte[] ds = TryGetNextBytes(3);
                            // A status of 1 commits the password sent by resetPass, so later
                            // logins use it.
                            if (ds[1] == 1 && newPass != null)
                                pass = newPass;
                            if (FListener != null) {
                                FListener.OnGetCmdResponse(QhNoteDevice.this, QhNoteBoardCmd.SetPass, ds[1]);
                            }
                        }
                        break;

                    case 0xfe://未知指令，可忽略
                        // Three bytes; the middle one is reported under the UsedTimes tag.
                        if (FReceivedData.size() >= 3) {
                            byte[] data = new byte[3];
                            for (int x = 0; x < data.length; x++)
                                data[x] = TryGetNextByte();
                            if (FListener != null)
                                FListener.OnGetCmdResponse(QhNoteDevice.this, QhNoteBoardCmd.UsedTimes, data[1]);
                        }
                        break;
                    case 0xF7: { // 电池信息
                        // Frame: head, level, check. The top bit of level is the charging flag and
                        // the low seven bits are the battery value: 0x85 gives charging with 5,
                        // and 0x50 gives not charging with 80. The check byte is read but not
                        // compared.
                        byte dat = TryGetNextByte();
                        int level = TryGetNextByte() & 0xFF;
                        boolean charged = ((level >> 7) & 0xff) == 1;
                        int battery = level & 0x7F;
                        byte check = TryGetNextByte();
                        if (FListener != null)
                            FListener.OnGetBatteryInfo(QhNoteDevice.this, battery, charged);
                    }
                    break;

                    case 0xF2: { // 使用次数
                        byte dat = TryGetNextByte();
                        // Frame: head, low, high, check; low 0x34 and high 0x12 give 0x1234 =
                        // 4660.
                        int low = TryGetNextByte() & 0xff;
                        int high = TryGetNextByte() & 0xff;
                        byte check = TryGetNextByte();
                        int t = 0;
                        t = t + low + (high * 256);
                        t = t & 0xFFFF;
                        if (FListener != null)
                            FListener.OnGetCmdResponse(QhNoteDevice.this, QhNoteBoardCmd.UsedTimes, t);
                    }
                    break;

                    case 0xF5: { // 存储空间总字节数
                        byte heder = TryGetNextByte();
                        int b0 = TryGetNextByte() & 0xff;
                        int b1 = TryGetNextByte() & 0xff;
                        int b2 = TryGetNextByte() & 0xff;
                        int b3 = TryGetNextByte() & 0xff;
                        byte check = TryGetNextByte();
                        int t = 0;
                        // Little-endian over four bytes in int arithmetic; a b3 of 0x80 or more
                        // wraps to a negative total.
                        t = t + b0 + (b1 * 256) + (b2 * 256 * 256) + (b3 * 256 * 256 * 256);
                        if (FListener != null)
                            FListener.OnGetCmdResponse(QhNoteDevice.this, QhNoteBoardCmd.StorageBytes, t);
                    }
                    break;

                    case 0xF6: {// 存储页数
                        byte heder = TryGetNextByte();
                        int pagel = TryGetNextByte() & 0xff;
                        int pageh = TryGetNextByte() & 0xff;
                        byte check = TryGetNextByte();

                        Log.e("EERRRRR", "EEEEEExcept PAGE, pageh=" + pageh + ",pagel=" + pagel);

                        int p = 0;
                        // Same layout as the usage count: pagel 0x05 and pageh 0x01 give 261
                        // pages.
                        p = p + pagel + (pageh * 256);
                        p = p & 0xFFFF;
                        if (FListener != null) {
                            Log.e("EERRRRR", "call OnGetCmdResponse");
                            FListener.OnGetCmdResponse(QhNoteDevice.this, QhNoteBoardCmd.StoragePages, p);
                        } else {
                            Log.e("EERRRRR", "FListener is null");
                        }
                    }
                    break;

                    case 0xF3: { // 版本信息
                        byte heder = TryGetNextByte();
                        int b0 = TryGetNextByte() & 0xff;
                        int b1 = TryGetNextByte() & 0xff;
                        int b2 = TryGetNextByte() & 0xff;
                        int b3 = TryGetNextByte() & 0xff;
                        byte check = TryGetNextByte();
                        // The four bytes are passed on raw, in arrival order.
                        if (FListener != null)
                            FListener.OnGetVersionInfo(QhNoteDevice.this, b0, b1, b2, b3);
                    }
                    break;

                    case 0xF1: {// 清空存储空间
                        byte heder = TryGetNextByte();
                        int res = TryGetNextByte() & 0xff;
                        byte check = TryGetNextByte();
                        // Only a result byte of exactly 1 counts as success.
                        boolean success = res == 1;
                        if (FListener != null)
                            FListener.OnGetCleanStorageResult(QhNoteDevice.this, success);
                    }
                    break;

                    case 0xf4: {// 序列号
                        byte heder = TryGetNextByte();
                        byte[] data = new byte[12];
                        String s = "";
                        for (int x = 0; x < data.length; x++) {
                            data[x] = TryGetNextByte();
                            // Twelve bytes become a 24-character lowercase hex string, two digits
                            // per byte, so 0x0A becomes 0a.
                            s += String.format("%02x", data[x]);
                        }
                        byte check = TryGetNextByte();
                        if (FListener != null) {
                            FListener.OnGetSerialNumber(QhNoteDevice.this, s);
                        }
                    }
                    break;

                    case 0xf8:// 同步数据
                        // 收到同步指令数据, 这么发送过来
                        // 1, Port_TX.Char(0xf8) //开头标记，表示收到了f8;
                        // 3, Port_TX.Char(FSyncContent.Size)
                        // 4, Port_TX.Char(FSyncContent.Block[1])
                        // 5, Port_TX.Char(FSyncContent.Block[2])
                        // 6, Port_TX.Char(FSyncContent.Block[3]) //以上四个字节，为同步内容大小
                        // 7, Port_TX.Char(0xFE) //标识内容开始
                        // 8, Port_TX.Buffer(FSyncContent.Block, FSyncContent.Size) //中间内容;
                        // 9, Port_TX.Char(sum and $FF) //求前面中间内容的校验和；
                        // 8, Port_TX.Char(0x81) //再加两个尾部标记,
                        // 9, Port_TX.Char(0x81) //表示内容结尾
                        Log.e("EERRRRR", "call ParsePageSyncData");
                        // Consumes the whole sync frame, head included, before the loop goes on.
                        ParsePageSyncData();
                        break;

                    default:

                        // An unknown head is reported and then dropped alone, so parsing slides
                        // forward one byte at a time until a known head turns up.
                        if (FListener != null)
                            FListener.OnParseDataError(QhNoteDevice.this, head);
                        head = TryGetNextByte();// 跳过
                        break;
                }
            }
        }
    }

    /**
     * The reader thread calls these methods, except OnStateChanged, which the GATT callback calls.
     */
    public interface IQhNoteBoardListener {
        void OnStateChanged(QhNoteDevice device, QhNoteBoardState state);

        /**
         * 获取到笔上发回的原始数据
         * 0. 笔尖压力(lower 1bit) > 0时表示落笔, == 0 时表示抬笔
         */
        void OnDataReceived(QhNoteDevice device, byte[] rawData, int length);

        void OnParseDataError(QhNoteDevice device, byte head);

        void OnPenAction(QhNoteDevice device, QhNotePenAction action);

        /**
         * Receives the four raw version bytes in arrival order.
         */
        void OnGetVersionInfo(QhNoteDevice device, int h, int m, int l, int year);

        void OnGetBatteryInfo(QhNoteDevice device, int battery, boolean isCharging);

        /**
         * param is a decoded count for StoragePages, StorageBytes and UsedTimes, and the raw
         * status byte for Login, SetPass and the 0xfe frame.
         */
        void OnGetCmdResponse(QhNoteDevice device, QhNoteBoardCmd cmd, int param);

        void OnGetSerialNumber(QhNoteDevice device, String sn);

        void OnShouldTurnPage(QhNoteDevice device);

        void OnGetCleanStorageResult(QhNoteDevice device, boolean success);

        /**
         * @param data 已经校验通过的原始数据，即移除了头尾标识、开始标识、校验和后的数据。
         */
        void OnSyncDataCompleted(QhNoteDevice device, byte[] data);

        /**
         * Raised when the sync length is negative or when the trailing markers or checksum do not
         * match.
         */
        void OnSyncDataError(QhNoteDevice device);

        void OnSyncDataCanceled(QhNoteDevice device);
    }

    /**
     * 获取蓝牙地址
     */
    public String getMacAddress() {
        return FDevice.getAddress();
    }

    /**
     * May be set or replaced at any time; every call site checks for null first.
     */
    public void setListener(IQhNoteBoardListener listener) {
        FListener = listener;
    }

    /**
     * Commands are a head byte plus 0xFE, and the answer comes back later through the reader, here
     * as an 0xF5 frame reported as StorageBytes.
     */
    public void getStorageBytes() {
        byte[] data = new byte[]{(byte) 0xF5, (byte) 0xFE}; // 返回F5
        WriteValue(data);
    }

    public boolean getCanAutoConnect() {
        return FCanAutoConnect;
    }

    /**
     * Takes effect only on the next Connect.
     */
    public void setCanAutoConnect(boolean canAutoConnect) {
        this.FCanAutoConnect = canAutoConnect;
    }

    /**
     * Each call starts a new thread that opens a new GATT client and overwrites FCurrGatt.
     */
    public void Connect() {
        Thread connectThread = new QhConnectThread();
        connectThread.start();
    }

    /**
     * 主动断开时可以调用
     */
    public void Close() {
        // disconnect runs on its own thread, and the later DISCONNECTED callback calls
        // setDisConnected to release the client. When no client exists, the resulting exception is
        // only logged.
        Thread dlt = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FCurrGatt.disconnect();
                } catch (Exception e) {
                    Log.e("QhNoteDevice", "Close Error:" + e.getMessage());
                }
            }
        });
        dlt.start();
    }

    // 被动连接时调用, 连接失败, 或连接成功后丢失链接时
    public void setDisConnected() {
        // close releases the client; nulling both fields makes IsConnected false, which ends the
        // reader thread and stops WriteValue from sending.
        FCurrGatt.close();
        FCurrGatt = null;
        FCurrCharacter = null;
    }

    public boolean IsConnected() {

        // Both are needed: FCurrGatt exists from connect onward, FCurrCharacter only after
        // services are discovered.
        return (FCurrGatt != null && FCurrCharacter != null);
    }

    private void StartDataReceiveThread() {
        // One reader per discovered connection; the previous one has already stopped, because
        // IsConnected went false on disconnect.
        QhReadDataTask Tsk = new QhReadDataTask();
        Tsk.start();
    }

    public void WriteValue(byte[] data) {
        // Data is dropped without notice when not connected, and the result of writeCharacteristic
        // is not returned to the caller.
        if (IsConnected()) {
            FCurrCharacter.setValue(data);
            FCurrGatt.writeCharacteristic(FCurrCharacter);
        }
    }

    public void setPass(byte[] pass) {
        // Stores the array itself; the next login sends its first six bytes.
        this.pass = pass;
    }

    private void login(byte[] pass) {
        // Eight-byte frame: 0xFA, the six password bytes, then 0xFE.
        byte[] data = new byte[]{(byte) 0xFA, pass[0], pass[1], pass[2], pass[3], pass[4], pass[5], (byte) 0xFE};
        WriteValue(data);

        Log.e("NoteBoardListener", "login");
    }

    public void setTime(Date date) {

        // Frame: 0xFE, year, month, day, hour, minute, second, 0xFE; the fields are filled in that
        // order below.
        byte[] data = new byte[]{(byte) 0xFE, 0, 0, 0, 0, 0, 0, (byte) 0xFE};
        byte temp;
        // x walks bytes 1 to 6. Each field is packed BCD, with the tens digit in the high nibble
        // and the ones digit in the low. Date.getYear counts from 1900, so 2024 gives 124, minus
        // 100 is 24, coded 2*16 + 4 = 0x24.
        int x = 1;
        // 年月日时分秒, 每个字段按BCD编码
        // 年
        temp = (byte) (((((date.getYear() - 100) / 10) * 16) + (date.getYear() - 100) % 10) & 0xFF);
        data[x++] = temp;
        // 月
        temp = (byte) ((((date.getMonth() + 1) / 10) * 16 + (date.getMonth() + 1) % 10) & 0xFF);
        // getMonth is zero-based, so March is 2, plus 1 gives 3, coded 0x03.
        data[x++] = temp;
        // 日
        temp = (byte) (((date.getDate() / 10) * 16 + (date.getDate() % 10)) & 0xFF);
        data[x++] = temp;
        // 时
        temp = (byte) (((date.getHours() / 10) * 16 + (date.getHours() % 10)) & 0xFF);
        // Hour 17 becomes 1*16 + 7 = 0x17; the year holds two BCD digits only for years 2000 to
        // 2099.
        data[x++] = temp;
        // 分
        temp = (byte) (((date.getMinutes() / 10) * 16 + (date.getMinutes() % 10)) & 0xFF);
        data[x++] = temp;
        // 秒
        temp = (byte) (((date.getSeconds() / 10) * 16 + (date.getSeconds() % 10)) & 0xFF);
        data[x++] = temp;

        WriteValue(data);
    }

    public void getBattery() {
        byte[] data = new byte[]{(byte) 0xF7, (byte) 0xFE};
        WriteValue(data);
    }

    public void getVersionInfo() {
        byte[] data = new byte[]{(byte) 0xF3, (byte) 0xFE};
        WriteValue(data);
    }

    public void getStoragePages() {
        byte[] data = new byte[]{(byte) 0xF6, (byte) 0xFE};
        WriteValue(data);
    }

    public void getUsedTimes() {
        byte[] data = new byte[]{(byte) 0xF2, (byte) 0xFE};
        WriteValue(data);
    }

    public void getSerialNumber() {
        byte[] data = new byte[]{(byte) 0xF4, (byte) 0xFE};
        WriteValue(data);
    }

    public void cleanStorage() {
        byte[] data = new byte[]{(byte) 0xF1, (byte) 0xFE};
        WriteValue(data);
    }

    /**
     * start goes little-endian after the head: start 0x0102 gives 0xF8, 0x02, 0x01, 0xFE. Sync
     * state is reset before the write, so the reply cannot land in an old payload.
     */
    public void StartSynchronize(short start) {
        FIsSyncMode = true;
        FSyncData.clear();
        byte[] data = new byte[]{(byte) 0xF8, (byte) (start & 0xFF), (byte) ((start & 0xFF00) >> 8), (byte) 0xFE};
        WriteValue(data);
        Log.e("EERRRRR", "StartSynchronize");
    }

    public void StopSynchronize() {
        // Two-byte form of the 0xF8 command, without page bytes; FIsSyncMode is left as it is.
        byte[] data = new byte[]{(byte) 0xF8, (byte) 0xFE};
        WriteValue(data);
    }

    public BluetoothDevice getBluetoothDevice() {
        return FDevice;
    }

    public boolean isInSyncMode() {
        return FIsSyncMode;
    }

    /**
     * Packs each pair of password bytes into one byte, pass1 in the high nibble and pass2 in the
     * low, so 3 and 7 give 0x37. The packing holds only for values 0 to 15, and both arrays need
     * at least six entries.
     */
    public void resetPass(byte[] pass1, byte[] pass2) {
        byte[] data = new byte[]{(byte) 0xFB, 0, 0, 0, 0, 0, 0, (byte) 0xFE};
        byte[] ppp = new byte[6];
        for (int x = 0; x < 6; x++) {
            byte d1 = pass1[x];
            byte d2 = pass2[x];
            byte d = (byte) ((d1 << 4) | d2);
            ppp[x] = d;
        }
        data[1] = ppp[0];
        data[2] = ppp[1];
        data[3] = ppp[2];
        data[4] = ppp[3];
        data[5] = ppp[4];
        data[6] = ppp[5];
        // pass2 becomes the login password only after the board confirms with a 0xFB status of 1.
        newPass = pass2;
        WriteValue(data);
    }
}
