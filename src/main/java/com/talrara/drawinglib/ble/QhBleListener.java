/*
 * Implements every IHqBleListener callback as an empty method, so this listener ignores all events
 * by default and a subclass overrides only the ones it handles.
 */
package com.talrara.drawinglib.ble;

import com.talrara.ble.IHqBleListener;

/**
 * Extending the binder Stub lets an instance be passed across processes as an IHqBleListener.
 */
public class QhBleListener extends IHqBleListener.Stub {
    @Override
    public void OnDataReceived(String data, int length) {

    }

    @Override
    public void OnShouldTurnPage() {

    }

    @Override
    public void OnSyncDataError() {

    }

    @Override
    public void OnSyncDataCompleted(String data) {

    }

    @Override
    public void OnSyncDataCanceled() {

    }

    @Override
    public void OnGetCmdResponse(int cmd, int value) {

    }

    @Override
    public void OnGetCleanStorageResult(boolean success) {

    }

    @Override
    public void OnParseDataError(byte error_code) {

    }

    @Override
    public void OnPenAction(int action) {

    }

    @Override
    public void OnStateChanged(int state) {

    }
}
