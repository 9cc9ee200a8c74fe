/*
 * Splits paths and URLs at the last slash to get a file name or an extension.
 */
package com.melnoto.fileutils;

/***
 * 文件名处理类
 */
public class QhFileUtils
{
    /***
     * 取路径或url的最后一段作为文件名
     */
    public static String getFileName(String url)
    {
        // With no slash lastIndexOf gives -1, so the whole string comes back.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /***
     * 取扩展名, 含前面的点(如 ".png"); 没有扩展名时返回 ""
     */
    public static String getExtensionName(String path)
    {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: "a.b/c" gives "".
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }
}
