/*
 * Wraps the app's default SharedPreferences in a lazily created singleton whose properties each
 * map to one key. Every getter and setter goes through GetParam and SetParam, which choose the
 * typed accessor from the runtime type of the default or value. Each write is committed at once.
 * The companion also holds the publish limits and a stored set of push message ids used to
 * suppress repeat notifications.
 */
package com.talrara.drawing.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.talrara.drawing.HqDrawingApp

class HqDrawingOptions private constructor() {
    /**
     * Three account status values are kept under separate keys, and the ForPassword triple below
     * mirrors them under keys of its own.
     */
    var accountStatusUser: Int
        get() = GetParam("AccountStatusUser", 0) as Int
        set(value) {
            SetParam("AccountStatusUser", value)
        }
    var accountStatusTime: Long
        get() = GetParam("AccountStatusTime", 0L) as Long
        set(value) {
            SetParam("AccountStatusTime", value)
        }
    var accountStatusGuid: String
        get() = GetParam("AccountStatusGuid", "") as String
        set(value) {
            SetParam("AccountStatusGuid", value)
        }

    var accountStatusUserForPassword: Int
        get() = GetParam("AccountStatusUserForPassword", 0) as Int
        set(value) {
            SetParam("AccountStatusUserForPassword", value)
        }
    var accountStatusTimeForPassword: Long
        get() = GetParam("AccountStatusTimeForPassword", 0L) as Long
        set(value) {
            SetParam("AccountStatusTimeForPassword", value)
        }
    var accountStatusGuidForPassword: String
        get() = GetParam("AccountStatusGuidForPassword", "") as String
        set(value) {
            SetParam("AccountStatusGuidForPassword", value)
        }

    /**
     * Each email gets its own key by appending it to Cached_Icon_, and an unknown email yields the
     * empty string.
     */
    fun GetCachedEmailIcon(email: String): String {
        return GetParam("Cached_Icon_" + email, "") as String
    }

    fun SetCachedEmailIcon(email: String, icon: String) {
        SetParam("Cached_Icon_" + email, icon)
    }

    var user: String
        get() = GetParam("username", "") as String
        set(value) {
            SetParam("username", value)
        }
    var password: String
        get() = GetParam("password", "") as String
        set(value) {
            SetParam("password", value)
        }
    var token: String
        get() = GetParam("token", "") as String
        set(value) {
            SetParam("token", value)
        }
    var userId: Int
        get() = GetParam("userid", 0) as Int
        set(value) {
            SetParam("userid", value)
        }

    var netRemindOn: Boolean
        get() = GetParam("netremind", true) as Boolean
        set(value) {
            SetParam("netremind", value)
        }

    /**
     * Bound once when the singleton is built, so HqDrawingApp.instance must exist before the first
     * getInstance call.
     */
    private var FPreferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(HqDrawingApp.instance)

    companion object {
        private var Instance: HqDrawingOptions? = null

        // getInstance() hands out FInstance; Instance is only stored here
        private var FInstance: HqDrawingOptions? = null

        fun setInstance(o: HqDrawingOptions?) {
            Instance = o
        }

        // Publish limits are read-only outside the companion: 1 dynamic and 4 static drawings.
        private var PublishMaxDynamicDrawingCount = 1

        val publishMaxDynamicDrawingCount: Int
            get() = PublishMaxDynamicDrawingCount

        private var PublishMaxStaticDrawingCount = 4

        val publishMaxStaticDrawingCount: Int
            get() = PublishMaxStaticDrawingCount

        private fun GetPushMessageIds(): MutableSet<String>? {
            var df = PreferenceManager.getDefaultSharedPreferences(HqDrawingApp.instance)
            return df.getStringSet("msgids", null)
        }

        // Copies the stored set before adding, then writes it back synchronously. Adding an id
        // already present leaves the set unchanged.
        fun AddPushMessageId(msgid: String) {
            var df = PreferenceManager.getDefaultSharedPreferences(HqDrawingApp.instance)
            var ss = GetPushMessageIds()
            // the set returned by getStringSet must not be modified in place
            if (ss == null)
                ss = HashSet<String>()
            else
                ss = HashSet<String>(ss)
            ss.add(msgid)
            df.edit().putStringSet("msgids", ss).commit()
        }

        // Returns false once an id has been recorded by AddPushMessageId. After adding a, a check
        // for a gives false and a check for b gives true. With no stored set, every id passes.
        fun CanShowPushNotifyMsg(msgid: String): Boolean {
            var ss = GetPushMessageIds()
            if (ss != null) {
                ss.forEach {
                    if (it == msgid) return false
                }
            }
            return true
        }

        // A property named instance would compile to a getInstance() getter that clashes with the
        // function below, so its getter gets a different JVM name. It always returns the
        // singleton.
        @get:JvmName("instanceProp") val instance: HqDrawingOptions? get() = getInstance()

        fun getInstance(): HqDrawingOptions {
            if (FInstance == null)
                FInstance = HqDrawingOptions()
            return FInstance!!
        }
    }

    /**
     * The default's type decides the accessor, so userId with default 0 reads through getInt and
     * the property casts it back to Int. A key stored under a different type makes the
     * SharedPreferences getter throw ClassCastException. Any other default type falls back to
     * reading a string with an empty default.
     */
    fun GetParam(name: String, defvalue: Any): Any? {
        val result: Any
        if (defvalue is String)
            result = FPreferences!!.getString(name, defvalue)
        else if (defvalue is Boolean)
            result = FPreferences!!.getBoolean(name, defvalue)
        else if (defvalue is Int)
            result = FPreferences!!.getInt(name, defvalue)
        else if (defvalue is Long)
            result = FPreferences!!.getLong(name, defvalue)
        else
            result = FPreferences!!.getString(name, "")
        return result
    }

    /**
     * Removes only an existing key and skips the write otherwise.
     */
    fun RemoveParam(name: String) {
        if (FPreferences!!.contains(name))
            FPreferences!!.edit().remove(name).commit()
    }

    /**
     * Values of any type other than String, Boolean, Int or Long are not written. Each write uses
     * commit, which saves to disk before returning.
     */
    fun SetParam(name: String, value: Any) {
        if (value is String)
            FPreferences!!.edit().putString(name, value.toString()).commit()
        else if (value is Boolean)
            FPreferences!!.edit().putBoolean(name, value as Boolean).commit()
        else if (value is Int)
            FPreferences!!.edit().putInt(name, Integer.parseInt(value.toString())).commit()
        else if (value is Long)
            FPreferences!!.edit().putLong(name, java.lang.Long.parseLong(value.toString())).commit()
    }
}
