/*
 * Runnable that parses a received BLE data string with DrawDataParser and passes the result,
 * together with size, to the activity's bleDrawHandler.
 */
package com.talrara.drawinglib.view

import parser.DrawDataParser

class BleDataReceivedTask(
    private val listener: QhDrawingEditorActivity.BleListener,
    val data: String,
    val size: Int
) : Runnable {

    override fun run() {
        val parser = DrawDataParser()
        val array = parser.parse(data)
        listener.activity.bleDrawHandler!!.sendData2Edit(array, size)
    }
}
