/*
 * Application singleton that stores itself in onCreate and initializes xUtils there. It also
 * builds folders under external storage, reads the package version name, and keeps a per-install
 * identifier.
 */
package com.talrara.drawing

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.text.TextUtils
import android.util.Log

import com.talrara.drawing.utils.HqDrawingOptions

import java.io.File
import java.util.UUID

import org.xutils.x

class HqDrawingApp : Application() {
    fun GetAppStoragePath(): String {
        // Yields <external root>/melnoto/qhinote; a failed mkdirs is only logged and the path is
        // still returned.
        val StorageDir: String = String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), "melnoto", "qhinote")
        val sd: File = File(StorageDir)
        if (!sd.exists()) {
            val bCreated: Boolean = sd.mkdirs()
            if (!bCreated) {
                Log.e("Error", "create folder error")
            }
        }
        return StorageDir
    }


    fun GetAppModulePath(name: String): String {
        val System: String = GetAppStoragePath()
        // Builds on GetAppStoragePath, so a module named "x" lands in <storage path>/x; the mkdirs
        // result is ignored.
        val StorageDir: String = String.format("%s/%s", System, name)
        val sd: File = File(StorageDir)
        if (!sd.exists()) {
            sd.mkdirs()
        }
        return StorageDir
    }


    companion object {
        private var FInstance: HqDrawingApp? = null

        /**
         * Throws NullPointerException if read before onCreate has run.
         */
        val instance: HqDrawingApp
            get() = FInstance!!
    }

    override fun onCreate() {
        super.onCreate()
        FInstance = this
        x.Ext.init(this)
    }


    val version: String
        get() {
            val pkgInfo: PackageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS)!!
            return pkgInfo.versionName
        }

    /**
     * When no "imei" is stored, or it is empty, a random UUID is generated and saved under that
     * key, so later reads return it instead of a new one.
     */
    public val imei: String get() {
        //deviceId
        var imei: String = HqDrawingOptions.instance!!.GetParam("imei", "") as String
        if (TextUtils.isEmpty(imei)) {
            imei = UUID.randomUUID().toString()
            HqDrawingOptions.instance!!.SetParam("imei", imei)
        }
        return imei
    }
}
