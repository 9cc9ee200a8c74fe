/*
 * Runnable that reports a lost BLE link through onBleConnectChanged(false).
 */
package com.talrara.drawinglib.view

class BleDisconnectedTask(
    private val listener: QhDrawingEditorActivity.BleListener
) : Runnable {

    override fun run() {
        listener.activity.onBleConnectChanged(false)
    }
}
