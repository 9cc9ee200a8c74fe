/*
 * Server endpoints, each built by concatenating a path onto one of two base addresses.
 */
package com.talrara.drawinglib.constant;

public class QhConfiguration {

    public final static String DOWNLOAD_URL = "https://autodraw.vendor.example";
    public final static String REMOTE_URL = DOWNLOAD_URL + "/QhAutoDraw.ashx";

    public static final String BaseUrl = "https://drawing.vendor.example/";
    public static final String BaseUrlLocal = "https://localhost:20487/index.html";

    /**
     * Callers must append an id, since the query string ends with the id parameter.
     */
    public final static String DownloadUrl = BaseUrl + "QhDownload.ashx?id=";
    public final static String VirtualResRouteUrl = BaseUrl + "routes.json";
}
