/*
 * Exposes two Context-based helpers through static wrappers that forward to a single Companion
 * instance. getMetaData reads one value from the application's manifest meta-data and returns its
 * toString(), while isApkInDebug tests the debuggable flag in the ApplicationInfo.
 */
package com.talrara.drawing.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HqSocialSDKUtils {

    public static final Companion Companion = new Companion(null);

    public static String getMetaData(Context context, String key) { return Companion.getMetaData(context, key); }
    public static boolean isApkInDebug(Context context) { return Companion.isApkInDebug(context); }

    public static final class Companion {
        private Companion() {
        }

        public final String getMetaData(Context context, String key) {
            try {
                // Without GET_META_DATA metaData is not filled in.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // A key missing from the bundle, or an app with no meta-data at all, gives null
                // here and then a NullPointerException, which propagates instead of returning
                // null.
                return bundle.get(key).toString();
            } catch (Throwable thrown) {
                // Also passes the checked NameNotFoundException from getApplicationInfo through
                // without wrapping; the RuntimeException return type of sneakyThrow lets this
                // compile as a throw statement.
                throw sneakyThrow(thrown);
            }
        }

        public final boolean isApkInDebug(Context context) {
            try {
                ApplicationInfo info = context.getApplicationInfo();
                // Any exception reads as not debuggable.
                return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Exception e) {
                return false;
            }
        }

        // Rethrows any throwable (including checked ones) without wrapping it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is erased and T is inferred as RuntimeException at the call site, so a
            // checked exception passes through without a throws clause.
            throw (T) thrown;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
