/*
 * Android helpers that start other activities from a Context: one opens a URI in a viewing app,
 * the other launches an installed package; both add FLAG_ACTIVITY_NEW_TASK so a non-Activity
 * context can start them.
 */
package com.melnoto.netutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/***
 * web打开处理类
 */
public class QhWebUtils
{
    /***
     * 打开链接
     * @param uri_str
     */
    public static void OpenLink(Context context,String uri_str)
    {
        Uri uri = Uri.parse(uri_str);
        if (uri != null)
        {
            try
            {
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } catch (Exception ex)
            {
                // A failure to start, such as no app handling the URI, shows a short toast instead
                // of throwing.
                Toast.makeText(context,"请检查是否安装了安装浏览器!",Toast.LENGTH_SHORT).show();
            }
        }
    }
    public static void RunApp(Context context,String pkg_name)
    {
        try
        {
            // A package without a launch intent yields null here; the exception that follows is
            // swallowed, so nothing happens.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg_name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex)
        {
        }
    }
}
