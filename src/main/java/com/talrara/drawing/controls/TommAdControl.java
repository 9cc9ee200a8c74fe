/*
 * A vertical list of ad views built from a JSON feed. Load asks the content provider to download
 * the feed URL and posts the result to a Handler. SetAdContent parses that result into TommAdItem
 * objects and asks the provider to build one view per item. Taps are routed back to the provider,
 * using the item stored in the view's tag. SetContentProvider must be called before Load, and
 * SetAdCenterUrl must be called before Load for it to change the feed address.
 */
package com.talrara.drawing.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TommAdControl extends LinearLayout implements View.OnClickListener {
    private ImageView FAdImg = null;
    private Context FContext = null;
    private ITommContentProvider FContentProvider = null;
    /**
     * The host comes from the adcenter.host system property when it is set, otherwise from a
     * built-in default. A fixed path and query are appended.
     */
    private String FAdCenterUrl = System.getProperty("adcenter.host", "http://adcenter.example") + "/adcenter/index.aspx?app=fundrawing";
    /**
     * The Handler is bound to the constructing thread's Looper, so posted work runs on that
     * thread, normally the UI thread where views may be added.
     */
    private Handler FHandler = new Handler();
    private List<TommAdItem> FAdList = new ArrayList<TommAdControl.TommAdItem>();

    public TommAdControl(Context context) {
        this(context, null);
    }

    public TommAdControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TommAdControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        FContext = context;
        // Vertical orientation stacks each ad view below the previous one.
        setOrientation(VERTICAL);
    }

    private void GenerateAd(TommAdItem pai) {
        if (FHandler == null) return;

        View adview = FContentProvider.OnCreateAdView(pai);
        if (adview == null) return;

        adview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adview.setTag(pai);

        // A listener the provider already attached takes priority. Only views without one route
        // taps to onClick.
        if (!adview.hasOnClickListeners()) {
          adview.setOnClickListener(this);
        }

        addView(adview);
    }

    private void GenerateAdControls() {
        for (int i = 0; i < FAdList.size(); i++) {
            GenerateAd(FAdList.get(i));
        }
    }

    private void OpenUrl (String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                FContext.startActivity(intent);
            }
        } catch (Exception ex) {

        }
    }

    private void SetAdContent(String paramstr) {
        try {
            JSONObject jobj = new JSONObject(paramstr);
            // The expected shape is {"Result": true, "RetObject": [ {...}, ... ]}. Each object's
            // keys map one-to-one onto TommAdItem fields, and optString and optInt supply empty
            // text and 0 for missing keys.
            if (jobj.getBoolean("Result")) {
                JSONArray ja = jobj.getJSONArray("RetObject");
                for (int i = 0; i < ja.length(); i++) {
                    jobj = ja.getJSONObject(i);
                    TommAdItem tai = new TommAdItem();
                    tai.ImageUrl = jobj.optString("ImageUrl");
                    tai.Link = jobj.optString("Link");
                    tai.Title = jobj.optString("Title");
                    tai.Size = jobj.optInt("Size");
                    tai.Color = jobj.optString("Color");
                    tai.BackColor = jobj.optString("BackColor");
                    tai.ClipBoard = jobj.optString("ClipBoard");
                    FAdList.add(tai);
                }
            }
        } catch (Exception ex) {

        }
        // This runs even after a parse error. For example, with three entries where the second is
        // not an object, the first entry is added, the exception ends the loop, and a view is
        // built for the first entry only.
        GenerateAdControls();
    }

    public void Load() {
        if (FContentProvider == null) return;
        FContentProvider.DownloadString(FAdCenterUrl, new ITommContentEvent() {
            @Override
            public void OnError(Object error) {

            }

            @Override
            public void OnGetResult(Object sender, final String result) {
                // DownloadString may report from a worker thread, so parsing and view creation are
                // posted to the Handler's thread.
                FHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SetAdContent(result);
                    }
                });
            }
        });
    }

    public void SetAdCenterUrl(String url) {
        FAdCenterUrl = url;
    }

    public void SetContentProvider(ITommContentProvider pcp) {
        FContentProvider = pcp;
    }

    @Override
    public void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof TommAdItem) {
            TommAdItem tai = (TommAdItem)obj;
            // Views get this listener only through GenerateAd, which already required the
            // provider.
            FContentProvider.OnAdClicked(tai);
        }
    }

    /**
     * These are the callbacks the control relies on. DownloadString fetches the feed,
     * OnCreateAdView builds a view for one item (returning null skips it), and OnAdClicked handles
     * taps.
     */
    public interface ITommContentProvider {
        void DisplayImage(String url, ImageView img);
        void DownloadString(String url, ITommContentEvent event);
        void OnAdClicked(TommAdItem ti);
        public View OnCreateAdView(TommAdItem ti);
    }

    public static class TommAdItem {
        public String ImageUrl;
        public String Link;
        public String Title;
        public int Size;
        public String Color;
        public String BackColor;
        public String ClipBoard;
    }

    /**
     * The result callback passed to DownloadString. OnGetResult receives the raw feed text.
     */
    public interface ITommContentEvent {
        void OnError(Object error);
        void OnGetResult(Object sender, String result);
    }
}
