/*
 * A popup offering two actions, publish and new drawing. A click on either one closes the window
 * and then calls the matching Kotlin function callback supplied through a setter. The dismiss and
 * showAsDropDown(View,int,int) overrides add OnHide and OnShown notifications, so an action click
 * fires OnHide first and then the action callback. Every callback is optional, and a null one is
 * skipped.
 */
package com.talrara.drawing.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import com.talrara.drawing.R;

public final class HqNewActionWindow extends PopupWindow {

    private Function0<Unit> OnHide;
    private Function0<Unit> OnNewDrawing;
    private Function0<Unit> OnPublishDrawing;
    private Function0<Unit> OnShown;

    public HqNewActionWindow(Context context) {
        // The window has a fixed size of 605 by 466 pixels. The final true makes it focusable, so
        // it takes input while shown.
        super(LayoutInflater.from(context).inflate(R.layout.popwin_new_action, null, false), 605, 466, true);

        this.setOutsideTouchable(true);

        // A transparent background drawable leaves only the inflated layout visible.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.getContentView().findViewById(R.id.panel_publish).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                dismiss();
                // The field is read once into a local before the null check, so a setter call
                // cannot change it between the check and invoke.
                Function0 f = OnPublishDrawing;
                if (f != null)
                    f.invoke();

            }
        });
        this.getContentView().findViewById(R.id.panel_newdrawing).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                dismiss();
                Function0 f = OnNewDrawing;
                if (f != null)
                    f.invoke();
            }
        });

    }

    @Override
    public void dismiss() {
        // OnHide runs after the window has closed. It fires on every path that calls dismiss(),
        // including both action clicks.
        super.dismiss();
        Function0 f = OnHide;
        if (f != null)
            f.invoke();
    }

    public final Function0<Unit> getOnHide() {
        return OnHide;
    }

    public final Function0<Unit> getOnNewDrawing() {
        return OnNewDrawing;
    }

    public final Function0<Unit> getOnPublishDrawing() {
        return OnPublishDrawing;
    }

    public final Function0<Unit> getOnShown() {
        return OnShown;
    }

    public final void setOnHide(Function0<Unit> onHide) {
        OnHide = onHide;
    }

    public final void setOnNewDrawing(Function0<Unit> onNewDrawing) {
        OnNewDrawing = onNewDrawing;
    }

    public final void setOnPublishDrawing(Function0<Unit> onPublishDrawing) {
        OnPublishDrawing = onPublishDrawing;
    }

    public final void setOnShown(Function0<Unit> onShown) {
        OnShown = onShown;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Only this overload fires OnShown. A show path that does not go through it, such as
        // showAtLocation, leaves OnShown uncalled.
        super.showAsDropDown(anchor, xoff, yoff);
        Function0 f = OnShown;
        if (f != null)
            f.invoke();

    }
}
