package com.melnoto.fileutils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QhUrlUtils {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        /**
         * The argument is never read.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /** Joins a base url and a path part with exactly one "/" between them. */
        public final String Combin(String baseurl, String part) {
            Intrinsics.checkNotNullParameter(baseurl, "baseurl");
            Intrinsics.checkNotNullParameter(part, "part");
            String format;
            if (baseurl.endsWith("/") && part.startsWith("/")) {
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                format = "%s%s";
                Object[] args = new Object[2];
                args[0] = baseurl;
                // Drops only the first character of part, so one separator survives the join.
                String substring = part.substring(1);
                Intrinsics.checkNotNullExpressionValue((Object) substring, "(this as java.lang.String).substring(startIndex)");
                args[1] = substring;
                baseurl = String.format(format, Arrays.copyOf(args, args.length));
                Intrinsics.checkNotNullExpressionValue((Object) baseurl, "java.lang.String.format(format, *args)");
            } else if (baseurl.endsWith("/") || part.startsWith("/")) {
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                format = "%s%s";
                Object[] args = new Object[2];
                args[0] = baseurl;
                args[1] = part;
                baseurl = String.format(format, Arrays.copyOf(args, args.length));
                Intrinsics.checkNotNullExpressionValue((Object) baseurl, "java.lang.String.format(format, *args)");
            } else {
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                // Only this branch inserts a separator of its own.
                format = "%s/%s";
                Object[] args = new Object[2];
                args[0] = baseurl;
                args[1] = part;
                baseurl = String.format(format, Arrays.copyOf(args, args.length));
                Intrinsics.checkNotNullExpressionValue((Object) baseurl, "java.lang.String.format(format, *args)");
            }
            return baseurl;
        }

        /** URL-encodes runs of CJK characters, leaving the rest of the string unchanged. */
        public final String Encode(String str) throws UnsupportedEncodingException {
            Intrinsics.checkNotNullParameter(str, "str");
            // Matches maximal runs from U+4E00 to U+9FA5, so each run is encoded in one call,
            // while spaces, punctuation and other scripts stay as they are.
            Matcher matcher = Pattern.compile("[一-龥]+").matcher(str);
            StringBuffer stringBuffer = new StringBuffer();
            while (matcher.find()) {
                // The encoded text holds no '$' or '\', so appendReplacement copies it literally
                // instead of reading group references.
                matcher.appendReplacement(stringBuffer, URLEncoder.encode(matcher.group(0), "UTF-8"));
            }
            // With no match, the input comes back unchanged.
            matcher.appendTail(stringBuffer);
            String encoded = stringBuffer.toString();
            Intrinsics.checkNotNullExpressionValue((Object) encoded, "b.toString()");
            return encoded;
        }
    }
}
