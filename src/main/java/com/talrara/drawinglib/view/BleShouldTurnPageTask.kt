/*
 * Runnable that moves the listener's activity on to its next page.
 */
package com.talrara.drawinglib.view

class BleShouldTurnPageTask(
    private val listener: QhDrawingEditorActivity.BleListener
) : Runnable {

    override fun run() {
        listener.activity.gotoNextPage()
    }
}
