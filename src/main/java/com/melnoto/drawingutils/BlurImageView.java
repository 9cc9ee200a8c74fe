/*
 * Copies the source pixels into an int array, runs three rounds of a row blur and then a column
 * blur that pass the pixels between two buffers, and builds a new ARGB_8888 bitmap from the
 * result; boxBlur serves both directions through its step and lineStep arguments.
 */
package com.melnoto.drawingutils;

import android.content.Context;
import android.graphics.Bitmap;

/***
 * 图片模糊类
 */
public class BlurImageView
{
    /***
     * 返回模糊后的副本(三次盒式模糊, 近似高斯), radius为像素半径
     */
    public static Bitmap blurImage(Context context, Bitmap source, int radius)
    {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, 1, w);  // rows
            // Columns are w lines of h pixels lying w apart, and writing back into pixels leaves
            // the blurred image there after each round.
            boxBlur(temp, pixels, h, w, radius, w, 1);  // columns
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // Averages each line of len pixels (step apart) over a window of 2r+1, clamped at the edges.
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep)
    {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Primes the window sum with clamped indices: with r = 2 it reads pixels 0, 0, 0,
                // 1, 2, so the edge pixel counts three times.
                int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Writes the truncated average, then slides the window one pixel by removing the
                // pixel at i - r and adding the one at i + r + 1, both clamped to the line; alpha
                // uses >>> so its top bit does not spread into the sum.
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int cOut = in[base + Math.max(i - r, 0) * step];
                int cIn = in[base + Math.min(i + r + 1, len - 1) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }
}
