package com.talrara.drawing;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a function object to View.OnClickListener by invoking it with the clicked view.
 */
final class HqDrawingDetailActivityKt$sam$OnClickListener$aa2ae0d2 implements View.OnClickListener {
    private final Function1 function;

    HqDrawingDetailActivityKt$sam$OnClickListener$aa2ae0d2(Function1 function) {
        this.function = function;
    }

    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(view), "invoke(...)");
    }
}
