/*
 * Stores drawing options in the app's default SharedPreferences through one lazily created shared
 * instance. GetParam and SetParam pick the typed getter or putter from the runtime type of the
 * default value or the new value. The trace-playback flag wraps them under a fixed key, and every
 * write commits synchronously.
 */
package com.talrara.drawinglib.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * 调节参数管理入口
 */
class QhNoteOption private constructor(context: Context) {
    private val FPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun GetIsPlayTrace(): Boolean {
        // The flag reads false until SetIsPlayTrace stores a value.
        return GetParam(K_PlayTrace, false) as Boolean
    }

    fun SetIsPlayTrace(value: Boolean) {
        SetParam(K_PlayTrace, value)
    }


    /**
     * 参数获取，默认值仅支持过滤类型：Boolean、Integer、String、Float、Long
     */
    fun GetParam(name: String, defvalue: Any): Any {
        // If a key was stored as one type and is read with a default of another type,
        // SharedPreferences throws ClassCastException.
        return when (defvalue) {
            is String -> FPreferences.getString(name, defvalue)
            is Boolean -> FPreferences.getBoolean(name, defvalue)
            is Int -> FPreferences.getInt(name, defvalue)
            is Long -> FPreferences.getLong(name, defvalue)
            is Float -> FPreferences.getFloat(name, defvalue)
            else -> FPreferences.getString(name, "")
        }
    }

    /**
     * 参数设置，仅支持设置：Boolean、Integer、String、Float、Long
     */
    fun SetParam(name: String, value: Any) {
        // Values of any other type are ignored without an error, and the Boolean that commit
        // returns is discarded.
        when (value) {
            is String -> FPreferences.edit().putString(name, value.toString()).commit()
            is Boolean -> FPreferences.edit().putBoolean(name, value).commit()
            is Int -> FPreferences.edit().putInt(name, value.toString().toInt()).commit()
            is Float -> FPreferences.edit().putFloat(name, value).commit()
            is Long -> FPreferences.edit().putLong(name, value.toString().toLong()).commit()
        }
    }

    /**
     * 移除某个参数信息
     */
    fun RemoveParam(name: String) {
        // The key is removed only when it is present, so a missing name causes no write.
        if (FPreferences.contains(name)) FPreferences.edit().remove(name).commit()
    }

    companion object {
        private val K_PlayTrace = "isPlayTrace"

        private var FInstance: QhNoteOption? = null

        /**
         * The first caller's context builds the instance and later contexts are ignored; the null
         * check is not synchronized.
         */
        fun Instance(context: Context): QhNoteOption {
            if (FInstance == null) FInstance = QhNoteOption(context)
            return FInstance!!
        }
    }
}
