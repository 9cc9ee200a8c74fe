package com.talrara.drawinglib.view;

import android.view.View;

import b.e.a.b_2;
import b.e.b.f_2;

/**
 * Wraps the given function so each click passes the clicked view to its invoke method.
 */
final class QhNotePlayActivityKt$sam$OnClickListener$48e9bd31 implements View.OnClickListener {
    private final b_2 function;

    QhNotePlayActivityKt$sam$OnClickListener$48e9bd31(b_2 function) {
        super();
        this.function = function;
    }

    @Override
    public final void onClick(View it) {
        f_2.a(this.function.invoke(it), "invoke(...)");
    }
}
