/*
 * Runnable that reports a connected BLE link through onBleConnectChanged(true).
 */
package com.talrara.drawinglib.view

class BleConnectedTask(
    private val listener: QhDrawingEditorActivity.BleListener
) : Runnable {

    override fun run() {
        listener.activity.onBleConnectChanged(true)
    }
}
