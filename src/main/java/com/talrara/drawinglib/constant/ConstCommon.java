/*
 * Shared constants for drawing files: a temp folder on external storage, the file extension and a
 * 1080 by 1600 view box.
 */
package com.talrara.drawinglib.constant;

import android.os.Environment;

import java.io.File;

public class ConstCommon {

    public static String Module_WebView = "QhWebView";
    /**
     * Computed once, when the class is first initialized.
     */
    public static String TempPath = new File(Environment.getExternalStorageDirectory(), "qhdrawing/temp").toString();

    public static final String INOTE_EXT = ".drawing";

    public static final float VIEWBOX_HEIGHT = 1600f;
    public static final float VIEWBOX_WIDTH = 1080f;
}
