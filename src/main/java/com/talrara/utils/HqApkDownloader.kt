/*
 * Downloads an update APK while showing its progress in a single notification, then offers and
 * starts installation. Start fetches the system NotificationManager, then passes a progress
 * callback and a completion callback to HqWebApiBase.HttpGetFile. The completion callback posts
 * the finished notification, whose tap opens the installer, and also launches the installer
 * directly. FContext must remain usable for the whole download.
 */
package com.talrara.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.talrara.webapi.HqWebApiBase
import com.talrara.drawing.utils.HqSelectImageUtils

import java.io.File

/**
 * 本类用于APK文件在线升级包的下载
 */
class HqApkDownloader(context: Context) {
    private var FContext : Context? = context
    private var FManager : NotificationManager? = null

    private fun GetApkUri(file: File) : Uri {
        var uri: Uri
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = HqSelectImageUtils.GetUriForFileByFileProvider(FContext!!, file)
        }
        else
            uri = Uri.fromFile(file)
        return uri
    }

    private fun installApk(file : File) {
        var uri = GetApkUri(file)
        var intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed because FContext may not be an Activity. The read grant lets the
        // package installer open the URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        FContext!!.startActivity(intent)
    }

    private fun showNotificationProgress(title : String, icon : Int, progress : Int, file : File?) {
        var s = "当前下载进度: $progress%"
        var build = Notification.Builder(FContext)
        // For example, progress 42 shows a bar at 42 out of 100 with the percentage in the text.
        // setOngoing marks the notification as ongoing.
        build.setSmallIcon(icon).setContentTitle(title).setContentText(s).setAutoCancel(false).setOngoing(true).setProgress(100, progress, false)
        // Only the final call, which passes a file, attaches a tap action that opens the
        // installer. Progress updates pass null.
        if (progress == 100 && file != null) {
            build.setContentText("下载完毕，点击安装")
            var uri = GetApkUri(file)
            var intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            build.setContentIntent(PendingIntent.getActivity(FContext, 10001, intent, PendingIntent.FLAG_ONE_SHOT))
        }
        val notification = build.build()
        notification.flags = Notification.FLAG_AUTO_CANCEL
        // Every call uses notification id 0, so each update replaces the previous notification
        // instead of adding a new one.
        FManager!!.notify(0, notification)
    }

    /**
     * FManager is assigned here, and showNotificationProgress relies on it, so Start must run
     * before any notification is shown.
     */
    fun Start(url : String, savefile : String, title : String, icon : Int) {
        FManager = FContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        HqWebApiBase.HttpGetFile(url, savefile,
            { progress -> if (progress <= 100) showNotificationProgress(title, icon, progress, null) },
            { file ->
                showNotificationProgress("", icon, 100, file)
                // When file is null, the finished notification is still posted, without a tap
                // action, and no install is started.
                if (file != null)
                    installApk(file)
            })
    }

}
