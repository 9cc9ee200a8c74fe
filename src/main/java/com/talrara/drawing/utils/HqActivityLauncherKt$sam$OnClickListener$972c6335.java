package com.talrara.drawing.utils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class HqActivityLauncherKt$sam$OnClickListener$972c6335 implements DialogInterface.OnClickListener {
    private final Function2 function;

    HqActivityLauncherKt$sam$OnClickListener$972c6335(Function2 function) {
        this.function = function;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Passes on the dialog and the boxed button index; throws if the function returns null,
        // otherwise the result is dropped.
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(dialogInterface, Integer.valueOf(i)), "invoke(...)");
    }
}
