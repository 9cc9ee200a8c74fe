/*
 * Holds mutable static globals: a flag that defaults to false, an int id of 12, and three String
 * fields that start null.
 */
package com.talrara.drawing.utils;

public class FyDrawingCommon {

    public static boolean FInGooglePlay = false;

    public FyDrawingCommon() {
    }

    public static String FNewVersion = null;
    public static String FNewVerUrl = null;
    public static String FNewVerDesc = null;

    public static int FAppId = 12;
}
