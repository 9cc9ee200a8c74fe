package com.talrara.ble;

// Events the pen service (HqBleService) relays to its bound clients; enums cross as ordinals.
interface IHqBleListener {
    void OnDataReceived(String data, int index);
    void OnShouldTurnPage();
    void OnSyncDataError();
    void OnSyncDataCompleted(String note_path);
    void OnSyncDataCanceled();
    void OnGetCmdResponse(int result, int currentOpValue);
    void OnGetCleanStorageResult(boolean success);
    void OnParseDataError(byte error_code);
    void OnPenAction(int action);
    void OnStateChanged(int state);
}
