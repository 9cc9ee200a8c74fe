/*
 * Lets a Kotlin function of (dialog, which) serve as an Android DialogInterface.OnClickListener,
 * so a lambda can go where the framework wants a listener; each click calls it once.
 */
package com.talrara.drawing.utils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

final class DialogClickListenerAdapter implements DialogInterface.OnClickListener {
    private final Function2 function;

    DialogClickListenerAdapter(Function2 function) {
        this.function = function;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Passes on the dialog and the button index; the result is dropped.
        this.function.invoke(dialogInterface, i);
    }
}
