/*
 * Keeps at most one QhNoteDevice for the app and fans its callbacks out to any number of
 * registered listeners. One inner listener is attached to every device this class creates, so
 * callers register once with addListener and keep getting events even when the manager moves to
 * another address. Methods that take an address compare it with the held device's MAC address. On
 * a mismatch they close the held device and build a new one before acting. isConnected() takes its
 * address from the stored QhOptions value rather than from the held device.
 */
package com.talrara.ble.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talrara.ble.core.QhNoteDevice.IQhNoteBoardListener;
import com.talrara.ble.core.QhNoteDevice.QhNoteBoardCmd;
import com.talrara.ble.core.QhNoteDevice.QhNoteBoardState;
import com.talrara.ble.core.QhNoteDevice.QhNotePenAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QhNoteDeviceManager {

	private Context context;
	private QhNoteDevice device;
	/**
	 * Registered receivers of device events. addListener rejects duplicates by equals, and every
	 * relayed callback walks this list in registration order.
	 */
	private List<IQhNoteBoardListener> listeners = new ArrayList<IQhNoteBoardListener>();

	public QhNoteDeviceManager(Context context) {
		// Keeps the application context, so the singleton never holds on to an Activity passed in
		// by the first caller.
		this.context = context.getApplicationContext();
	}

	private static QhNoteDeviceManager deviceManager;

	/**
	 * Lazily creates the shared instance on the first call. The context passed on later calls is
	 * ignored.
	 */
	public static QhNoteDeviceManager getInstance(Context context) {
		if (deviceManager == null) {
			deviceManager = new QhNoteDeviceManager(context);
		}
		return deviceManager;
	}

	/**
	 * Attached to each device this class creates. Every callback is relayed with the same
	 * arguments to each entry of listeners.
	 */
	private IQhNoteBoardListener listener = new IQhNoteBoardListener() {

		@Override
		public void OnParseDataError(QhNoteDevice device, byte errorData) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnParseDataError(device, errorData);
			}
		}

		@Override
		public void OnSyncDataCompleted(QhNoteDevice device, byte[] dataReceived) {
			Log.e("NoteBoardListener","listeners size"+listeners.size());
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnSyncDataCompleted(device, dataReceived);
			}
		}

		@Override
		public void OnSyncDataError(QhNoteDevice device) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnSyncDataError(device);
			}
		}

		@Override
		public void OnStateChanged(QhNoteDevice device, QhNoteBoardState newState) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnStateChanged(device, newState);
			}
		}

		@Override
		public void OnDataReceived(QhNoteDevice device, byte[] dataReceived,
				int length) {

			// An exception from any listener ends this round of delivery, so listeners after it
			// miss the packet. The exception is logged here instead of propagating to the caller.
			try {

				for (IQhNoteBoardListener listener : listeners) {
					listener.OnDataReceived(device, dataReceived, length);
				}
			} catch (Exception ex) {
				Log.e("QhNoteDeviceManager", "OnDataReceived:" + ex.getMessage());
				ex.printStackTrace();
			}
		}

		@Override
		public void OnGetBatteryInfo(QhNoteDevice device, int value,
				boolean isCharging) {
			Log.i("OnGetBatteryInfo", "battery:" + value);
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnGetBatteryInfo(device, value, isCharging);
			}
		}

		@Override
		public void OnGetSerialNumber(QhNoteDevice device,
				String serialNumber) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnGetSerialNumber(device, serialNumber);
			}
		}

		public void OnGetCmdResponse(QhNoteDevice device,
				QhNoteBoardCmd cmd, int value) {

			Log.e("NoteBoardListener","cmd:"+cmd.name()+" response:"+value);

			// A non-zero Login response sets the device clock to the current time before any
			// listener hears of the response.
			if(cmd == QhNoteBoardCmd.Login) {
				if(value!= 0) {
					device.setTime(new Date());
				}
			} else if(cmd == QhNoteBoardCmd.SetPass) {

			} else if(cmd == QhNoteBoardCmd.UsedTimes) {
				if(value == 0) {

				}
			}
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnGetCmdResponse(device, cmd, value);
			}
		}

		@Override
		public void OnGetVersionInfo(QhNoteDevice device, int version, int year,
				int month, int day) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnGetVersionInfo(device, version, year, month, day);
			}
		}

		@Override
		public void OnPenAction(QhNoteDevice device,
								QhNotePenAction action) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnPenAction(device, action);
			}
		}

		@Override
		public void OnSyncDataCanceled(QhNoteDevice device) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnSyncDataCanceled(device);
			}
		}

		@Override
		public void OnShouldTurnPage(QhNoteDevice device) {
			for (IQhNoteBoardListener listener : listeners) {
				listener.OnShouldTurnPage(device);
			}
		}

		@Override
		public void OnGetCleanStorageResult(QhNoteDevice device, boolean isSuccessful) {

			for (IQhNoteBoardListener listener : listeners) {
				listener.OnGetCleanStorageResult(device, isSuccessful);
			}

		}
	};


	/**
	 * Swaps the held device the same way as connect(String), then sets the six-byte password
	 * before Connect is called.
	 */
	private void connect(String address,byte[] pass) {
		if( device==null || !device.getMacAddress().equals(address) ){
			disconnect();
			device =new QhNoteDevice(context,address);
			device.setListener(listener);
		}
		device.setPass(pass);
		device.Connect();

	}

	/**
	 * With no device held, one is created for the address and wired to the listener before it is
	 * queried, so later calls reuse it. If the held device has a different address, the result is
	 * false and the device is not replaced.
	 */
	private boolean isConnected(String address) {
		boolean result = false;
		if (device == null) {
			device = new QhNoteDevice(context, address);
			device.setListener(listener);
			result=device.IsConnected();
		}else{
			if(device.getMacAddress().equals(address)){
				result=device.IsConnected();
			}
		}
		return result;
	}

	public void addListener(IQhNoteBoardListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void clearStorage() {
		if (device != null) {
			device.cleanStorage();
		}

	}

	/**
	 * A different address first closes the held device, so only one board is connected at a time.
	 * The same address reuses the existing object and just calls Connect again.
	 */
	public void connect(String address) {
		if (device == null || !device.getMacAddress().equals(address)) {
			disconnect();
			device = new QhNoteDevice(context, address);
			device.setListener(listener);
		}
		device.Connect();
	}

	/**
	 * An empty address is ignored. A password of exactly six characters is turned into bytes digit
	 * by digit, e.g. "123456" gives {1,2,3,4,5,6}. A non-digit character makes Byte.parseByte
	 * throw NumberFormatException. A password of any other length connects without a password.
	 */
	public void connect(String address, String pass) {
		if (address.isEmpty()) {
			return;
		}
		char[] passs = pass.toCharArray();
		if (passs.length == 6) {
			byte[] cs = new byte[6];
			for (int i = 0; i < 6; i++) {
				String s = String.valueOf(passs[i]);
				cs[i] = Byte.parseByte(s);
			}
			connect(address,cs);

		}else {
			connect(address);
		}

	}

	/**
	 * Passes the held device's own address, so the match check in disconnect(String) succeeds and
	 * the device is closed. With no device held, nothing happens.
	 */
	public void disconnect() {
		if (device != null) {
			disconnect(device.getMacAddress());
		}
	}

	/**
	 * With no device held, one is created for the address and then closed. If the held device has
	 * another address, nothing is closed.
	 */
	public void disconnect(String address) {
		if (device == null) {
			device = new QhNoteDevice(context, address);
			device.setListener(listener);
		}
		if (device.getMacAddress().equals(address)) {
			device.Close();
		}

	}

	public BluetoothDevice getBluetoothDevice() {
		if (device == null) {
			return null;
		} else {
			return device.getBluetoothDevice();
		}

	}

	public QhNoteDevice getDevice() {
		return device;
	}

	/**
	 * Unlike getDevice(), this switches to the given address and closes the previous device, so
	 * the returned object is bound to that address.
	 */
	public QhNoteDevice getDevice(String address) {
		if (device == null || !device.getMacAddress().equals(address)) {
			disconnect();
			device = new QhNoteDevice(context, address);
			device.setListener(listener);
		}

		return device;
	}

	public boolean isConnected() {

		// The address checked is the one saved under ble_device_address, not the held device's. An
		// empty saved value gives false without touching any device.
		String deviceAddress = QhOptions.getInstance(context).GetParam("ble_device_address","").toString();
		if(TextUtils.isEmpty(deviceAddress)) return false;
		return isConnected(deviceAddress);

	}

	/**
	 * True only when a device is held and its MAC address equals the argument. This method never
	 * creates a device.
	 */
	public boolean isDeviceMap(String address) {
		if (device == null) {
			return false;
		} else {
			return device.getMacAddress().equals(address);
		}
	}

	public void removeListener(IQhNoteBoardListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * Both passwords are read from their first six characters, each of which must be a decimal
	 * digit, e.g. "654321" gives {6,5,4,3,2,1}. A string shorter than six characters throws
	 * ArrayIndexOutOfBoundsException, and extra characters are ignored.
	 */
	public void resetPass(String address, String oldPass, String newPass) {
		if (device == null || !device.getMacAddress().equals(address)) {
			disconnect();
			device = new QhNoteDevice(context, address);
			device.setListener(listener);
		}
		char[] old = oldPass.toCharArray();
		byte[] oldPassData = new byte[6];
		for (int i = 0; i < 6; i++) {
			String s = String.valueOf(old[i]);
			oldPassData[i] = Byte.parseByte(s);
		}

		char[] news = newPass.toCharArray();
		byte[] newPassData = new byte[6];
		for (int i = 0; i < 6; i++) {
			String s = String.valueOf(news[i]);
			newPassData[i] = Byte.parseByte(s);
		}

		device.resetPass(oldPassData, newPassData);
	}

}
