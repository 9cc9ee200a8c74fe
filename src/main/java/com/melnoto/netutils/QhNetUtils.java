/*
 * Asks ConnectivityManager for the active network on each call and answers whether it is
 * connected, and whether it is a connected Wi-Fi network.
 */
package com.melnoto.netutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/***
 * 网络状态类
 */
public class QhNetUtils
{
    private static NetworkInfo getActiveNetwork(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service the result is null, which both checks read as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /***
     * 是否有可用的网络连接
     */
    public static boolean IsNetworkConnected(Context context)
    {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /***
     * 当前连接是否是wifi
     */
    public static boolean isWifi(Context context)
    {
        NetworkInfo info = getActiveNetwork(context);
        // Any other network type gives false even when it is connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
