/*
 * FCurrentNoteFile lives on the companion, so callers read and replace it through the class name
 * with no instance.
 */
package com.talrara.drawinglib

import com.melnoto.notecore.bean.QhSvgNoteFile

/**
 * Process-wide current note file shared through the companion; it stays null until a caller sets
 * it, and setting null clears it.
 */
class QhDrawingInstance {
    companion object {
        var FCurrentNoteFile: QhSvgNoteFile? = null
    }
}
