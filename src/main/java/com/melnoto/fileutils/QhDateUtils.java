/*
 * Formats an epoch-millisecond time, or the current time, with a new SimpleDateFormat per call in
 * the default locale and time zone.
 */
package com.melnoto.fileutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***
 * 日期格式化类
 */
public class QhDateUtils
{
    public static String GetCurrentTime(String pattern)
    {
        return FormatDate(System.currentTimeMillis(), pattern);
    }

    public static String FormatDate(long millis, String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
