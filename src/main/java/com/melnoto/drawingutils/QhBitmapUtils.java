/*
 * Wraps Bitmap and BitmapFactory for scaling, for downsampled decoding of large image files, and
 * for writing bitmaps as JPEG or PNG through one shared save routine.
 */
package com.melnoto.drawingutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/***
 * 位图处理类
 */
public class QhBitmapUtils
{
    /***
     * 把位图缩放到指定大小
     */
    public static Bitmap ZoomImage(Bitmap bitmap, int newWidth, int newHeight)
    {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /***
     * 按480x800以内的大小解码图片文件(2的幂次缩小)
     */
    public static Bitmap getSmallBitmap(File file)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 480 || options.outHeight / (sample * 2) >= 800) sample *= 2;
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /***
     * 保存为jpg文件, 目录不存在时先创建
     */
    public static boolean saveBitmap(Bitmap bitmap, String path)
    {
        return save(bitmap, new File(path), Bitmap.CompressFormat.JPEG);
    }

    /***
     * 保存为png文件
     */
    public static boolean saveBitmapWithPng(Bitmap bitmap, File file)
    {
        return save(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format)
    {
        File dir = file.getParentFile();
        // If the directories cannot be made, opening the stream throws IOException and save
        // returns false.
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it. Try-with-resources
            // closes the stream on every path.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
