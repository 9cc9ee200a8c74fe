package com.talrara.drawinglib.view;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps the given function so each click passes the clicked view to its invoke method.
 */
final class QhNotePlayActivityKt$sam$OnClickListener$48e9bd31 implements View.OnClickListener {
    private final Function1 function;

    QhNotePlayActivityKt$sam$OnClickListener$48e9bd31(Function1 function) {
        super();
        this.function = function;
    }

    @Override
    public final void onClick(View it) {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(it), "invoke(...)");
    }
}
