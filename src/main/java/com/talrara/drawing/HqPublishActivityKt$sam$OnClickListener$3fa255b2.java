package com.talrara.drawing;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a function object to View.OnClickListener by invoking it with the clicked view.
 */
final class HqPublishActivityKt$sam$OnClickListener$3fa255b2 implements View.OnClickListener {
    private final Function1 function;

    HqPublishActivityKt$sam$OnClickListener$3fa255b2(Function1 function) {
        this.function = function;
    }

    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(view), "invoke(...)");
    }
}
