/*
 * Bound Android service that lets clients drive the single note-board connection and receive its
 * events over AIDL. onCreate registers notedeviceListener with the QhNoteDeviceManager singleton
 * and onDestroy removes it, so events reach clients only while the service exists. Binder calls
 * are passed on to the manager, with connection settings read from QhOptions. Relayed device
 * events drop the device argument, send enums as ordinals and run byte payloads through
 * DrawDataParser.
 */
package com.talrara.ble.service;

import parser.DrawDataParser;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talrara.ble.IHqBleCore;
import com.talrara.ble.IHqBleListener;
import com.talrara.ble.core.QhNoteDevice;
import com.talrara.ble.core.QhNoteDeviceManager;
import com.talrara.ble.core.QhOptions;

import java.util.concurrent.CopyOnWriteArrayList;

public class HqBleService extends Service {

    private final String TAG = "HqBleService";
    /**
     * Set in onCreate. Binder methods depend on it because getDeviceMgr and QhOptions read through
     * it.
     */
    private Context context=null;
    // Clients add and remove themselves on binder threads while device events iterate the list
    // on others, so each iteration works on a snapshot.
    private CopyOnWriteArrayList<IHqBleListener> listeners=new CopyOnWriteArrayList<>();

    private QhNoteDeviceManager getDeviceMgr(){
        return  QhNoteDeviceManager.getInstance(context);
    }

    private IHqBleCore.Stub mBinder = new IHqBleCore.Stub() {
        @Override
        public void addListener(IHqBleListener listener) throws RemoteException {
            if(!listeners.contains(listener)){
                listeners.add(listener);
            }
        }

        @Override
        public void connect() throws RemoteException {
            // Address and password come from the stored ble_device_address and bluetooth_pass
            // values. The manager ignores an empty address and uses the password only when it has
            // exactly six characters.
            String address=QhOptions.getInstance(context).GetParam("ble_device_address","").toString();
            String pass=QhOptions.getInstance(context).GetParam("bluetooth_pass","").toString();
            getDeviceMgr().connect(address,pass);
        }

        @Override
        public void disconnect() throws RemoteException {
            // Closes whichever device the manager holds, whatever its address.
            getDeviceMgr().disconnect();
        }

        @Override
        public boolean isConnected() throws RemoteException {
            // Checks the stored address, which is not necessarily the address of the device the
            // manager holds.
            return getDeviceMgr().isConnected();
        }

        @Override
        public void removeListner(IHqBleListener listener) throws RemoteException {
            listeners.remove(listener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        // From here on, the manager relays every device callback to this service's listener.
        getDeviceMgr().addListener(notedeviceListener);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the manager singleton would keep calling into the destroyed service and
        // keep it reachable from its listener list.
        getDeviceMgr().removeListener(notedeviceListener);
    }

    /**
     * Each callback loops over a snapshot of the client list and catches RemoteException per
     * client. A client whose call fails is logged and skipped while the others still get the
     * event, and it stays in the list.
     */
    private QhNoteDevice.IQhNoteBoardListener notedeviceListener=new QhNoteDevice.IQhNoteBoardListener() {
        @Override
        public void OnParseDataError(QhNoteDevice device, byte errorData) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    listener.OnParseDataError(errorData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnGetCmdResponse" + e.getMessage());
                }
            }
        }

        @Override
        public void OnSyncDataCompleted(QhNoteDevice device, byte[] data) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    // Payloads are passed through DrawDataParser.format before they reach clients.
                    listener.OnSyncDataCompleted(new DrawDataParser().format(data));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnSyncDataCompleted" + e.getMessage());
                }
            }
        }

        @Override
        public void OnSyncDataError(QhNoteDevice device) {
            for(IHqBleListener listener:listeners) {
                try {
                    listener.OnSyncDataError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnSyncDataError" + e.getMessage());
                }
            }
        }

        @Override
        public void OnStateChanged(QhNoteDevice device, QhNoteDevice.QhNoteBoardState state) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    // States travel as ordinal ints, so clients decode them by the declaration
                    // order of QhNoteBoardState. Reordering its constants changes the values
                    // clients receive.
                    listener.OnStateChanged(state.ordinal());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnStateChanged" + e.getMessage());
                }
            }
        }

        @Override
        public void OnDataReceived(QhNoteDevice device, byte[] data, int length) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    // Each client gets its own DrawDataParser result. length is passed on as the
                    // device reported it, not recomputed from the formatted data.
                    listener.OnDataReceived(new DrawDataParser().format(data),length);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnDataReceived" + e.getMessage());
                }
            }

        }

        @Override
        public void OnGetBatteryInfo(QhNoteDevice device, int value, boolean isCharging) {

        }

        @Override
        public void OnGetSerialNumber(QhNoteDevice device, String serialNumber) {

        }


        public void OnGetCmdResponse(QhNoteDevice device, QhNoteDevice.QhNoteBoardCmd cmd, int value) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    // Sends the QhNoteBoardCmd ordinal and the raw response value. The manager has
                    // already applied its Login handling before this runs.
                    listener.OnGetCmdResponse(cmd.ordinal(),value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnGetCmdResponse" + e.getMessage());
                }
            }
        }

        @Override
        public void OnGetVersionInfo(QhNoteDevice device, int version, int year, int month, int day) {

        }

        @Override
        public void OnPenAction(QhNoteDevice device, QhNoteDevice.QhNotePenAction action) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    // Pen actions are sent as the QhNotePenAction ordinal, which follows the same
                    // ordering rule as states.
                    listener.OnPenAction(action.ordinal());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnPenAction" + e.getMessage());
                }
            }
        }

        @Override
        public void OnSyncDataCanceled(QhNoteDevice device) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    // A canceled sync carries no data, only the signal.
                    listener.OnSyncDataCanceled();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnSyncDataCanceled" + e.getMessage());
                }
            }
        }

        @Override
        public void OnShouldTurnPage(QhNoteDevice device) {
            for(IHqBleListener listener:listeners)
            {
                try {
                    // Page-turn requests are relayed as a bare event, with no page number
                    // attached.
                    listener.OnShouldTurnPage();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "notedeviceListener -> OnShouldTurnPage" + e.getMessage());
                }
            }
        }

        @Override
        public void OnGetCleanStorageResult(QhNoteDevice device, boolean isSuccessful) {

        }



    };
}
