/*
 * Sends requests to a remote API through TTommHttpDownloader and handles the asynchronous replies
 * in OnGetEvent. Every request reuses the header map built once in the constructor. The
 * downloader's tag records the request kind so each reply can be routed. Only the "checkupdate"
 * reply is parsed: it copies version, description and URL into FyDrawingCommon statics, then
 * notifies the registered IFyDataProviderEvent. Register the listener before calling
 * CheckNewVersion, since a reply that arrives while none is set notifies nobody.
 */
package com.talrara.drawing.provider;

import android.net.Uri;

import com.talrara.drawing.HqDrawingApp;
import com.talrara.drawing.R;
import com.talrara.drawing.utils.FyDrawingCommon;
import com.melnoto.netcontrol.Http.ITommEvent;
import com.melnoto.netcontrol.Http.TTommHttpDownloader;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FYDataProvider implements ITommEvent {

    public interface IFyDataProviderEvent
    {
        void OnGetUpdateInfo();
    }

    private Map<String, String> FHeaders = new HashMap<String, String>();
    private IFyDataProviderEvent FProviderEvent = null;
    private String FImei = "";
    private String FApiUrl = "http://www.newsfeed.example/newsapi.ashx";
    private String FHomePageUrl = "http://www.homepage.example";
    private String FNewsApiUrl = "http://www.newsfeed.example/fyapi.ashx";

    public FYDataProvider(String imei)
    {
        FImei = imei;
        FHeaders.clear();
        FHeaders.put("User-Agent", System.getProperty("http.agent"));
        String langs = Locale.getDefault().toString();
        FHeaders.put("Accept-Language", langs);
        FHeaders.put("appid", String.format("%d", FyDrawingCommon.FAppId));
        FHeaders.put("appname", HqDrawingApp.Companion.getInstance().getString(R.string.app_name));
        String ver = HqDrawingApp.Companion.getInstance().getVersion();
        FHeaders.put("appver", ver);
        FHeaders.put("appfrom", "");
    }

    public void AddAction(String action, String args)
    {
        TTommHttpDownloader downloader = new TTommHttpDownloader();
        downloader.AddTommEventListener(this);
        downloader.SetTag("AddAction");
        // The action payload is a JSON-like string built by formatting, then URL-encoded into the
        // a query parameter. The endpoint is taken from the newsfeed.host system property when
        // that property is set.
        String a_obj = String.format("{imei:\"%s\", args:\"%s\", action:\"%s\"}", FImei, args, action);
        downloader.DownloadStringAsync(String.format("%s?f=AddAction&a=%s", System.getProperty("newsfeed.host", FNewsApiUrl), Uri.encode(a_obj)), null, FHeaders);
    }

    public void CheckNewVersion(String version)
    {
        TTommHttpDownloader downloader = new TTommHttpDownloader();
        downloader.AddTommEventListener(this);
        downloader.SetTag("checkupdate");
        String a_obj = String.format("{ver:\"%s\", imei:\"%s\"}", version, FImei);
        // The homepage.host system property can replace the base URL, and /fyapi.ashx is appended
        // to whichever base is used.
        downloader.DownloadStringAsync(String.format("%s/fyapi.ashx?f=CheckNew&a=%s", System.getProperty("homepage.host", FHomePageUrl), Uri.encode(a_obj)), null, FHeaders);
    }

    public void SetDataProviderEvent(IFyDataProviderEvent event)
    {
        FProviderEvent = event;
    }

    @Override
    public String GetEventArgType() {
        // Names the event type this listener receives, matched by the simple class name of the
        // download-complete event.
        return TTommHttpDownloader.TOnDownloadStringComplete.class.getSimpleName();
    }

    @Override
    public void OnGetEvent(Object sender, EventObject event) {
        // The casts expect a download-complete event sent by a TTommHttpDownloader. Replies tagged
        // "AddAction" are read but otherwise ignored.
        String value = ((TTommHttpDownloader.TOnDownloadStringComplete)event).GetResult();
        String reqinfo = (String)((TTommHttpDownloader)sender).GetTag();
        if (reqinfo.equals("checkupdate"))
            this.ParseUpdateInfo(value);
    }

    private void ParseUpdateInfo(String json)
    {
        try
        {
            JSONObject jObject = new JSONObject(json);
            // The FyDrawingCommon fields change only when Result is true. Any JSON or parsing
            // exception is swallowed, which leaves the previous values in place.
            if (jObject.getBoolean("Result") == true)
            {
                JSONObject obj = jObject.getJSONObject("RetObject");
                FyDrawingCommon.FNewVersion = obj.getString("Version");
                FyDrawingCommon.FNewVerDesc = obj.getString("Desc");
                FyDrawingCommon.FNewVerUrl = obj.getString("Url");
            }
        }
        catch (Exception ee)
        {
        }

        // The listener is notified even when parsing failed or Result was false, so it must
        // inspect the FyDrawingCommon fields itself instead of assuming a new version exists.
        if(FProviderEvent!=null)
            FProviderEvent.OnGetUpdateInfo();
    }
}
