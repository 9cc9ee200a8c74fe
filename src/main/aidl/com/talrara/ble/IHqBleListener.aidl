package com.talrara.ble;

// Events the pen service (HqBleService) relays to its bound clients; enums cross as ordinals.
interface IHqBleListener {
    void OnDataReceived(String data, int length);
    void OnShouldTurnPage();
    void OnSyncDataError();
    void OnSyncDataCompleted(String data);
    void OnSyncDataCanceled();
    void OnGetCmdResponse(int cmd, int value);
    void OnGetCleanStorageResult(boolean success);
    void OnParseDataError(byte error_code);
    void OnPenAction(int action);
    void OnStateChanged(int state);
}
