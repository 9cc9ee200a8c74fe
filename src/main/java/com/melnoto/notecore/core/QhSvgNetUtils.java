/*
 * Sends search and download requests over HTTP and hands the response text to a
 * SvgAutoDrawLoadCallback. Each call builds its own TTommHttpDownloader, registers a listener
 * filtered by the completion event type, and starts an asynchronous request. All requests from one
 * instance share the same cookie store and the same header map. callRemoteAutoDraw posts a search
 * to the remote URL and delivers the result through onListLoaded, while downLoadSVG fetches one
 * file and delivers it through onItemLoaded together with the caller's number.
 */
package com.melnoto.notecore.core;

import com.melnoto.netcontrol.Http.ITommEvent;
import com.melnoto.netcontrol.Http.TTommHttpDownloader;

import java.net.CookieManager;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class QhSvgNetUtils {
    private String remoteUrl;
    private String downloadUrl;

    public QhSvgNetUtils(String remoteUrl, String downloadUrl) {
        this.remoteUrl = remoteUrl;
        this.downloadUrl = downloadUrl;
    }

    public void callRemoteAutoDraw(String keyword, final SvgAutoDrawLoadCallback callBack) {
        // The request body is form-style text: keyword "cat" gives "f=Search&a=cat", with the
        // keyword inserted as given.
        String parmas = String.format("f=Search&a=%s", keyword);

        // 异步访问远程服务器
        TTommHttpDownloader downloader = new TTommHttpDownloader();
        downloader.SetReadTimeOut(6000);
        downloader.SetConnectionTimeOut(6000); // 设置6秒没连接上超时
        downloader.SetTag("callRemoteAutoDraw");
        // The listener names its event type by the simple class name of the post-complete event,
        // and OnGetEvent checks the type again before casting.
        downloader.AddTommEventListener(new ITommEvent() {
            @Override
            public String GetEventArgType() {
                return TTommHttpDownloader.TOnPostDataComplete.class.getSimpleName();
            }

            @Override
            public void OnGetEvent(Object sender, EventObject e) {
                if (e != null && e instanceof TTommHttpDownloader.TOnPostDataComplete) {
                    String content = ((TTommHttpDownloader.TOnPostDataComplete)e).GetResult();
                    callBack.onListLoaded(content);
                }
            }
        });
        downloader.setCookieManager(FCookies);
        // The body is encoded with the platform default charset.
        byte[] paramsBytes = parmas.getBytes();
        downloader.PostDataAsync(remoteUrl, paramsBytes, null, FHeaders);
    }

    public void downLoadSVG(String filename, int parValue, final SvgAutoDrawLoadCallback callBack) {
        // Plain concatenation, so downloadUrl must end with whatever separator the filename needs,
        // e.g. ".../svg/" + "a.svg".
        String url = String.format("%s%s", downloadUrl, filename);

        TTommHttpDownloader downloader = new TTommHttpDownloader();
        // The number rides on the downloader as its tag and is read back from the sender in the
        // callback, so each result can be matched to its request: tag 3 becomes "3" and parses
        // back to 3.
        downloader.SetTag(parValue);
        downloader.AddTommEventListener(new ITommEvent() {
            @Override
            public String GetEventArgType() {
                return TTommHttpDownloader.TOnDownloadStringComplete.class.getSimpleName();
            }

            @Override
            public void OnGetEvent(Object sender, EventObject e) {
                if (e != null && e instanceof TTommHttpDownloader.TOnDownloadStringComplete) {
                    String content = ((TTommHttpDownloader.TOnDownloadStringComplete)e).GetResult();
                    TTommHttpDownloader downloader = (TTommHttpDownloader) sender;
                    String strTag = downloader.GetTag().toString();
                    Integer tag = Integer.parseInt(strTag);
                    callBack.onItemLoaded(content, tag);
                }
            }
        });
        downloader.setCookieManager(FCookies);
        downloader.DownloadStringAsync(url, null, FHeaders);
    }

    /**
     * &#x8bfb;&#x53d6;&#x8fdc;&#x7a0b;&#x6a21;&#x677f;
     */
    public interface SvgAutoDrawLoadCallback {
        void onListLoaded(String content);

        void onItemLoaded(String content, int parValue);
    }

    /**
     * Field initializers run before the constructor body, so both are ready for every request even
     * though they are declared last; the header map starts empty.
     */
    private CookieManager FCookies = new CookieManager();
    private Map<String, String> FHeaders = new HashMap<>();
}
