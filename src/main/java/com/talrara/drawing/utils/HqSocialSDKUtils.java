package com.talrara.drawing.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HqSocialSDKUtils {

    public static final Companion Companion = new Companion(null);

    public static String getMetaData(Context context, String key) { return Companion.getMetaData(context, key); }
    public static boolean isApkInDebug(Context context) { return Companion.isApkInDebug(context); }

    public static final class Companion {
        private Companion() {
        }

        public final String getMetaData(Context context, String key) {
            try {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(key, "key");
                // 128 is PackageManager.GET_META_DATA; without it metaData is not filled in.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
                Bundle bundle = ai.metaData;
                // Throws NullPointerException if the manifest has no meta-data or no entry for
                // key. Non-string values are stringified, e.g. an integer 42 returns "42".
                return bundle.get(key).toString();
            } catch (Throwable thrown) {
                // Any failure, including the checked NameNotFoundException, reaches the caller
                // unwrapped.
                throw sneakyThrow(thrown);
            }
        }

        public final boolean isApkInDebug(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");

            try {
                ApplicationInfo info = context.getApplicationInfo();
                // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE; any exception reads as not debuggable.
                return (info.flags & 2) != 0;
            } catch (Exception e) {
                return false;
            }
        }

        // Rethrows any throwable (including checked ones) without wrapping it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
