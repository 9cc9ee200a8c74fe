/*
 * Provides abstract xUtils callback adapters in which every method is an empty default, so
 * subclasses override only the events they need. One adapter handles Drawable image loads and the
 * other handles cached File results.
 */
package com.talrara.drawing.utils;

import android.graphics.drawable.Drawable;

import java.io.File;

import org.xutils.common.Callback;

public final class HqXUtilsExt {

    public abstract static class AbLoadImageCallBack implements Callback.CommonCallback<Drawable> {

        @Override
        public void onSuccess(Drawable drawable) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    public abstract static class AbLoadCacheCallBack implements Callback.CacheCallback<File> {

        /**
         * Returns false unless a subclass overrides it, so the cached File is declined by default;
         * a subclass must return true to accept it.
         */
        @Override
        public boolean onCache(File result) {
            return false;
        }

        @Override
        public void onSuccess(File result) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
