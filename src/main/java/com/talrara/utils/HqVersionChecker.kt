/*
 * Sends the package name and app version as URL-encoded JSON to the CheckNew endpoint, on the host
 * from the homepage.host system property when it is set. The callback gets an HqAppVersionInfo
 * only when Result is true and RetObject has a non-empty Version; otherwise it gets null and an
 * error text.
 */
package com.talrara.utils

import android.net.Uri

import com.talrara.webapi.HqWebApiBase

import org.json.JSONObject

/**
 * 检查是否有新版本：向主页的升级服务发出与 FYDataProvider.CheckNewVersion 相同的 CheckNew 请求，
 * 服务器只在有更新版本时返回 Version/Desc/Url
 */
object HqVersionChecker {
    private const val FHomePageUrl = "http://www.homepage.example"

    fun CheckNewVersion(packageName: String, appver: String, callback: (HqAppVersionInfo?, String?) -> Unit) {
        val args = JSONObject().put("ver", appver).put("package", packageName).toString()
        val url = String.format("%s/fyapi.ashx?f=CheckNew&a=%s", System.getProperty("homepage.host", FHomePageUrl), Uri.encode(args))
        HqWebApiBase.HttpGetString(url, null) { result, msg ->
            var info: HqAppVersionInfo? = null
            // A transport message from HttpGetString wins; ErrorMsg from the body is used only
            // when there is none.
            var err = msg
            try {
                // A null body parses as an empty object, which fails the Result check; text that
                // is not JSON throws, and its message becomes the error.
                val js = JSONObject(result ?: "{}")
                val obj = js.optJSONObject("RetObject")
                if (js.optBoolean("Result") && obj != null && obj.optString("Version").isNotEmpty())
                    info = HqAppVersionInfo(obj.optString("Version"), obj.optString("Desc"), obj.optString("Url"))
                else if (err == null)
                    err = js.optString("ErrorMsg")
            } catch (e: Exception) {
                err = e.message
            }
            callback(info, err)
        }
    }
}
