/*
 * Parses the text with SimpleDateFormat in the device locale, takes the whole minutes between it
 * and the device clock, and returns the label of the first bucket the count falls under.
 */
package com.c.a

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns a server time ("yyyy-MM-dd HH:mm:ss" unless another pattern is given) into how long ago it
 * happened: 刚刚, n分钟前, n小时前, n天前, or the date itself after a week. Unreadable text is returned as it is.
 */
object HqTimeUtils {
    fun toHappenTimeString(time: String?, fmt: String? = null): String {
        if (time.isNullOrEmpty()) return ""
        val date = try {
            SimpleDateFormat(fmt ?: "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time)
        } catch (e: Exception) {
            null
        } ?: return time
        // Division truncates, so 150 minutes gives 150 / 60 = 2 and "2小时前"; a time in the future
        // gives a negative count, which lands in 刚刚.
        val minutes = (System.currentTimeMillis() - date.time) / 60000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            minutes < 7 * 24 * 60 -> "${minutes / (24 * 60)}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        }
    }
}
