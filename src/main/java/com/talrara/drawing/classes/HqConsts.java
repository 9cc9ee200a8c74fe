/*
 * Holds app-wide constants: one link, four broadcast action strings and a camera permission
 * request code. The static block assigns the non-final fields once, when the class is loaded.
 * Companion exposes them through getters, Kotlin companion style.
 */
package com.talrara.drawing.classes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HqConsts {
    /**
     * This is the only static final field with a literal, so it is a compile-time constant that
     * gets inlined where it is used, and Companion has no getter for it.
     */
    public static final String LINK_BUYNOTE = "http://vendor.example/buy-note.html";
    /**
     * The single Companion instance is built through the public marker constructor, which ignores
     * its argument.
     */
    public static final HqConsts.Companion Companion = new HqConsts.Companion(null);
    /**
     * These fields are not final. They are set once in the static block, and Companion, which reads
     * them, has no setters.
     */
    public static String BROADCAST_USER_LOGIN;
    public static String BROADCAST_USER_CHANGED;
    public static String BROADCAST_NEWDRAWING_PUBLISHED;
    public static int REQUEST_PERMISSION_CAMERA;
    public static String BROADCAST_USER_LOGOUT;

    static {
        // Broadcast matching compares these action strings exactly, so senders and receivers must
        // both use these fields, not retyped literals.
        BROADCAST_USER_LOGIN = "Broad_user_login";
        BROADCAST_USER_CHANGED = "Broad_user_changed";
        BROADCAST_NEWDRAWING_PUBLISHED = "Broadcast_NewDrawing_Published";
        // Compare permission results against this field or its getter. As a non-final field it is
        // not inlined, and a copied 13010 would not follow a change here.
        REQUEST_PERMISSION_CAMERA = 13010;
        BROADCAST_USER_LOGOUT = "BORADCAST_USER_LOGOUT";
    }

    public static final class Companion {
        public final String getBROADCAST_USER_LOGIN() {
            return HqConsts.BROADCAST_USER_LOGIN;
        }

        public final String getBROADCAST_USER_CHANGED() {
            return HqConsts.BROADCAST_USER_CHANGED;
        }

        public final String getBROADCAST_NEWDRAWING_PUBLISHED() {
            return HqConsts.BROADCAST_NEWDRAWING_PUBLISHED;
        }

        public final int getREQUEST_PERMISSION_CAMERA() {
            return HqConsts.REQUEST_PERMISSION_CAMERA;
        }

        public final String getBROADCAST_USER_LOGOUT() {
            return HqConsts.BROADCAST_USER_LOGOUT;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
