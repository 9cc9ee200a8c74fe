/*
 * Builds an AlertDialog whose cancel button closes it through ForceCloseDialog, and offers two
 * helpers that flip Dialog's private mShowing field by reflection: clearing it inside a button's
 * click listener keeps the dialog open after that click, and setting it again before dismiss lets
 * the dialog close.
 */
package com.melnoto.drawingutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.Field;

/***
 * 对话框类
 */
public class QhAlertDialogUtils
{
    /***
     * 带自定义视图、确定和取消按钮的对话框
     */
    public static AlertDialog createCustomerDialog(Context context, String title, View view, DialogInterface.OnClickListener okListener)
    {
        return new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting mShowing back first makes cancel close the dialog even after an
                        // earlier click called ForbidAutoCloseDialog.
                        ForceCloseDialog(dialog);
                    }
                }).create();
    }

    /***
     * 在按钮点击里调用: 这次点击后对话框不自动关闭
     */
    public static void ForbidAutoCloseDialog(DialogInterface dialog)
    {
        setShowing(dialog, false);
    }

    /***
     * 关闭对话框(也可在ForbidAutoCloseDialog之后)
     */
    public static void ForceCloseDialog(DialogInterface dialog)
    {
        setShowing(dialog, true);
        dialog.dismiss();
    }

    // Dialog.dismiss() does nothing while mShowing is false
    private static void setShowing(DialogInterface dialog, boolean showing)
    {
        try {
            // getDeclaredField searches only Dialog itself, and the field it returns can then be
            // written on any subclass instance such as AlertDialog; on failure the exception is
            // printed and mShowing is left as it was.
            Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
