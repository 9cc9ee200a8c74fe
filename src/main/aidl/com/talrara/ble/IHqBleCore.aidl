package com.talrara.ble;

import com.talrara.ble.IHqBleListener;

// The pen service's (HqBleService) interface for drawing screens.
interface IHqBleCore {
    void addListener(IHqBleListener listener);
    void connect();
    void disconnect();
    boolean isConnected();
    void removeListner(IHqBleListener listener);
}
