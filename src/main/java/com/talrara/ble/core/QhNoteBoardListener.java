/*
 * Gives every callback of QhNoteDevice.IQhNoteBoardListener that it overrides an empty body, so
 * each board event it receives, from version and battery reports to pen actions and data sync
 * results, is ignored unless a subclass overrides that method.
 */
package com.talrara.ble.core;

/**
 * The class is not abstract, so it can be registered as is or extended, and an override need not
 * call super because each base body does nothing.
 */
public class QhNoteBoardListener implements QhNoteDevice.IQhNoteBoardListener {
    @Override
    public void OnGetCleanStorageResult(QhNoteDevice board, boolean bSuccess) {

    }

    @Override
    public void OnGetVersionInfo(QhNoteDevice board, int major, int minor, int release, int buildNo) {

    }

    @Override
    public void OnGetBatteryInfo(QhNoteDevice board, int power, boolean charging) {

    }

    @Override
    public void OnGetSerialNumber(QhNoteDevice board, String serialNum) {

    }

    @Override
    public void OnGetCmdResponse(QhNoteDevice board, QhNoteDevice.QhNoteBoardCmd cmd, int value) {

    }

    @Override
    public void OnDataReceived(QhNoteDevice board, byte[] data, int size) {

    }

    @Override
    public void OnParseDataError(QhNoteDevice board, byte data) {

    }

    @Override
    public void OnPenAction(QhNoteDevice board, QhNoteDevice.QhNotePenAction action) {

    }

    @Override
    public void OnShouldTurnPage(QhNoteDevice board) {

    }

    /**
     * State changes are dropped here, so tracking QhNoteBoardState needs an override.
     */
    @Override
    public void OnStateChanged(QhNoteDevice board, QhNoteDevice.QhNoteBoardState state) {

    }

    @Override
    public void OnSyncDataCompleted(QhNoteDevice board, byte[] data) {

    }

    @Override
    public void OnSyncDataCanceled(QhNoteDevice board) {

    }

    @Override
    public void OnSyncDataError(QhNoteDevice board) {

    }
}
