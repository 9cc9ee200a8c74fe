/*
 * Turns ContextCompat.checkSelfPermission into a yes or no answer: true only for
 * PERMISSION_GRANTED, false for any other result.
 */
package com.melnoto.verifyutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/***
 * 权限检查类
 */
public class QhPermissionUtils
{
    public static boolean HasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
