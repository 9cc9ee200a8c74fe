/*
 * Holds two mutable static cache-category keys; the Companion getters read the current static
 * values on each call, so any reassignment of those fields shows through them.
 */
package com.talrara.drawing.db;

public final class HqDrawingDbConst {
    public static final Companion Companion = new Companion();
    public static String CACHE_CATEGORY_FIND = "CACHE_CATEGORY_FIND";
    public static String CACHE_CATEGORY_SQUARE = "CACHE_CATEGORY_SQUARE";

    public static final class Companion {
        private Companion() {}

        public final String getCACHE_CATEGORY_FIND() {
            return HqDrawingDbConst.CACHE_CATEGORY_FIND;
        }

        public final String getCACHE_CATEGORY_SQUARE() {
            return HqDrawingDbConst.CACHE_CATEGORY_SQUARE;
        }
    }
}
