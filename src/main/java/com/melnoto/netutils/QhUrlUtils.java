/*
 * Static URL helpers: one joins two parts with exactly one slash between them, the other
 * percent-encodes CJK ideograph runs as UTF-8 and leaves other characters unchanged.
 */
package com.melnoto.netutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * url工具类
 */
public class QhUrlUtils
{
    /***
     * url组合
     * @param s1
     * @param s2
     * @return
     */
    public static String Combin(String s1, String s2)
    {
        // Both arguments must be non-null. Example: "a/" and "/b" drop one slash to give "a/b".
        if (s1.endsWith("/") && s2.startsWith("/"))
        {
            return String.format("%s%s", s1, s2.substring(1));
        }
        else if (!s1.endsWith("/") && !s2.startsWith("/"))
        {
            // With no slash on either side one is inserted, so "a" and "b" give "a/b".
            return String.format("%s/%s", s1, s2);
        }
        else
        {
            return String.format("%s%s", s1, s2);
        }
    }
    /***
     * url编码
     * @param str
     * @return
     */
    public static String Encode(String str) throws UnsupportedEncodingException {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
        Matcher m =p.matcher(str);
        StringBuffer buf = new StringBuffer();
        while (m.find())
        {
            // Each matched run is replaced by its UTF-8 percent encoding, so 中 becomes %E4%B8%AD.
            m.appendReplacement(buf, URLEncoder.encode(m.group(0),"UTF-8"));
        }
        // Copies the text after the last match, which would otherwise be lost.
        m.appendTail(buf);
        return buf.toString();
    }
}
