package com.talrara.drawinglib;

import b.e.b.d_2;

import com.melnoto.notecore.bean.QhSvgNoteFile;

/**
 * Process-wide current note file shared through the companion; it stays null until a caller sets
 * it, and setting null clears it.
 */
public final class QhDrawingInstance {
    private static QhSvgNoteFile FCurrentNoteFile = null;

    public static final QhDrawingInstance.Companion Companion = new QhDrawingInstance.Companion((d_2) null);

    public static final class Companion {
        public final QhSvgNoteFile getFCurrentNoteFile() {
            return FCurrentNoteFile;
        }

        public final void setFCurrentNoteFile(QhSvgNoteFile file) {
            FCurrentNoteFile = file;
        }

        private Companion() {
        }

        // Synthetic-style constructor; the marker argument is ignored.
        public Companion(d_2 marker) {
            this();
        }

    }

}
