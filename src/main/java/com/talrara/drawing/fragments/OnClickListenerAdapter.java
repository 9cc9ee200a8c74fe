/*
 * Wraps a Kotlin Function1 as a click listener, passing each clicked view to it and discarding its
 * return value.
 */
package com.talrara.drawing.fragments;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class OnClickListenerAdapter implements View.OnClickListener {
    private final Function1 function;

    public OnClickListenerAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onClick(View view) {
        function.invoke(view);
    }
}
