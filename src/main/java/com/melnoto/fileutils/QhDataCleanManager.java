/*
 * Empties the app's external cache directory when external storage is mounted, deleting each entry
 * depth-first while keeping the directory itself.
 */
package com.melnoto.fileutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/***
 * 缓存清理类
 */
public class QhDataCleanManager
{
    /***
     * 清除外部缓存目录(/mnt/sdcard/android/data/包名/cache)下的内容
     */
    public static void cleanExternalCache(Context context)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null) for (File f : files) deleteFile(f);
            }
        }
    }

    private static void deleteFile(File file)
    {
        File[] files = file.listFiles();
        // Children go first because File.delete fails on a non-empty directory; listFiles returns
        // null for a plain file, which ends the recursion.
        if (files != null) for (File f : files) deleteFile(f);
        file.delete();
    }
}
