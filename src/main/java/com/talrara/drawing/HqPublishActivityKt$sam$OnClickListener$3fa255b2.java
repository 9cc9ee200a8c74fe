package com.talrara.drawing;

import android.view.View;

import b.e.a.b_2;
import b.e.b.f_2;

/**
 * Adapts a function object to View.OnClickListener by invoking it with the clicked view.
 */
final class HqPublishActivityKt$sam$OnClickListener$3fa255b2 implements View.OnClickListener {
    private final b_2 function;

    HqPublishActivityKt$sam$OnClickListener$3fa255b2(b_2 function) {
        this.function = function;
    }

    public final void onClick(View view) {
        f_2.a(this.function.invoke(view), "invoke(...)");
    }
}
