/*
 * Provides static URL string helpers through one shared Companion instance: joining a base and a
 * path with a single slash, and percent-encoding runs of characters from 一 to 龥 as UTF-8.
 */
package com.melnoto.fileutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QhUrlUtils {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** Joins a base url and a path part with exactly one "/" between them. */
        public final String Combin(String baseurl, String part) {
            // Both sides have a slash, so one is dropped: "a/" and "/b" give "a/b".
            if (baseurl.endsWith("/") && part.startsWith("/")) {
                baseurl = String.format("%s%s", baseurl, part.substring(1));
            } else if (baseurl.endsWith("/") || part.startsWith("/")) {
                baseurl = String.format("%s%s", baseurl, part);
            } else {
                // Neither side has a slash, so one is inserted: "a" and "b" give "a/b".
                baseurl = String.format("%s/%s", baseurl, part);
            }
            return baseurl;
        }

        /** URL-encodes runs of CJK characters, leaving the rest of the string unchanged. */
        public final String Encode(String str) throws UnsupportedEncodingException {
            Matcher matcher = Pattern.compile("[一-龥]+").matcher(str);
            StringBuffer stringBuffer = new StringBuffer();
            while (matcher.find()) {
                // Each matched run becomes its UTF-8 percent-encoding, and the text before it is
                // copied unchanged.
                matcher.appendReplacement(stringBuffer, URLEncoder.encode(matcher.group(0), "UTF-8"));
            }
            // Copies the text after the last match, which the loop alone would lose.
            matcher.appendTail(stringBuffer);
            return stringBuffer.toString();
        }
    }
}
