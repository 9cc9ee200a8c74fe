/*
 * Performs HTTP GET downloads into a file or a string and HTTP POST uploads of a byte array,
 * either synchronously through the static methods or asynchronously by starting one thread per
 * call. Each async method wraps its arguments in a TThreadDownloader subclass. Its run calls the
 * matching static method, passing whichever of this instance's cookie manager and timeouts that
 * method takes. It then builds a completion event and passes it to the inherited FireEvent, so
 * matching listeners run on that worker thread. Each static method opens a connection, optionally
 * through an HTTP proxy, applies timeouts and headers, then reads the response.
 */
package com.melnoto.netcontrol.Http;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类名：TTommHttpDownloader
 * 描述：Http下载类,包含异步和同步两种方式
 *
 *
 */
public class TTommHttpDownloader extends TTommEventObject {

    /**
     * FTag and FTag2 are caller-owned values that no request uses; the class only stores them and
     * returns them through the tag getters and setters.
     */
    private Object FTag = null;

    private Object FTag2 = null;

    /**
     * When set, DownloadStringAsync and PostDataAsync pass it to the static methods, which send
     * its cookies; DownloadString also stores Set-Cookie replies in it. Null turns cookie handling
     * off.
     */
    private CookieManager FCookieManager = null;

    /* 网络连接超时时间ms */
    private int FConnectionTimeout = 0;

    /* 网络读取超时时间ms */
    private int FReadTimeout = 0;


    /**
     * 异步下载文件等待事件
     *
     *
     */
    public class TOnDownloadFileComplete extends TTommEventArg {

        private Exception FError = null;

        private boolean FIsSucess = false;

        public TOnDownloadFileComplete(Object source, Exception error, boolean isSucess) {
            super(source);
            FError = error;
            FIsSucess = isSucess;
        }

        public Exception GetError() {
            return FError;
        }

        public boolean IsSucess() {
            return FIsSucess;
        }

    }

    /**
     * 异步下载文本数据等待事件
     *
     *
     */
    public class TOnDownloadStringComplete extends TTommEventArg {

        private String FResult = null;

        private Exception FError = null;

        private boolean FIsSuccess = false;

        public TOnDownloadStringComplete(Object source, String result, Exception error, boolean isSuccess) {
            super(source);
            FResult = result;
            FError = error;
            FIsSuccess = isSuccess;
        }

        public Exception GetError() {
            return FError;
        }

        public String GetResult() {
            return FResult;
        }

        public boolean IsSuccess() {
            return FIsSuccess;
        }
    }

    /**
     * 上传数据完成等待事件
     *
     *
     */
    public class TOnPostDataComplete extends TOnDownloadStringComplete {

        /**
         * Carries the same result, error and flag as its parent, but FireEvent matches on its own
         * simple name TOnPostDataComplete, so a listener whose arg type is
         * TOnDownloadStringComplete does not receive post results.
         */
        public TOnPostDataComplete(Object source, String result, Exception error, boolean isSuccess) {
            super(source, result, error, isSuccess);
        }

    }

    /**
     * 异步下载类
     *
     *
     */
    public abstract class TThreadDownloader implements Runnable {

        /**
         * Filled by one of the three constructors: FSaveFile stays empty for string and post jobs,
         * and FPostData stays null for file and string jobs.
         */
        protected String FUrl = "";

        protected String FSaveFile = "";

        protected Exception FError = null;

        protected TTommProxy FProxy = null;

        protected byte[] FPostData = null;

        protected Map<String, String> FHeaders = null;

        public TThreadDownloader(String url, String saveFile, TTommProxy proxy,
                                 Map<String, String> headers) {
            FUrl = url;
            FSaveFile = saveFile;
            FProxy = proxy;
            FHeaders = headers;
        }

        public TThreadDownloader(String url, byte[] postData, TTommProxy proxy,
                                 Map<String, String> headers) {
            FUrl = url;
            FProxy = proxy;
            FHeaders = headers;
            FPostData = postData;
        }

        public TThreadDownloader(String url, TTommProxy proxy, Map<String, String> headers) {
            FUrl = url;
            FProxy = proxy;
            FHeaders = headers;
        }

        public Exception GetError() {
            return FError;
        }


        @Override
        public void run() {
            FError = null;
        }

    }

    /**
     * 尝试下载默认编码的文本文件实现类
     *
     *
     */
    public class TThreadStringDownloader extends TThreadDownloader {

        public TThreadStringDownloader(String url, TTommProxy proxy,
                                       Map<String, String> headers) {
            super(url, proxy, headers);
        }

        @Override
        public void run() {
            // Runs on the worker thread and reads the outer instance's cookie manager and timeouts
            // at this moment, so settings changed after DownloadStringAsync returns but before
            // this line still take effect.
            String result = DownloadString(FUrl, FProxy,
                    FHeaders, FCookieManager, FConnectionTimeout, FReadTimeout);

            // The flag only says whether a string came back. When the request throws,
            // DownloadString returns a JSON error text, so a failed request also arrives with a
            // non-null result and a true flag; its Result field then holds false.
            TOnDownloadStringComplete event = new TOnDownloadStringComplete(
                    TTommHttpDownloader.this, result, FError,
                    result != null ? true : false);
            // FireEvent calls every matching listener synchronously on this worker thread, with
            // the downloader as sender.
            FireEvent(event);
        }

    }

    /**
     * 尝试上传数据实现类
     *
     *
     */
    public class TThreadDataPoster extends TThreadDownloader {

        /**
         * Both stay null when the four-argument constructor is used, which makes PostData send
         * postData as a raw body instead of a multipart form.
         */
        private String FName = null;

        private String FFileName = null;

        public TThreadDataPoster(String url, byte[] postData, TTommProxy proxy,
                                 Map<String, String> headers) {
            super(url, postData, proxy, headers);
        }

        public TThreadDataPoster(String url, byte[] postData, String name,
                                 String fileName, TTommProxy proxy,
                                 Map<String, String> headers) {
            super(url, postData, proxy, headers);

            FName = name;
            FFileName = fileName;
        }

        @Override
        public void run() {
            // Uses the overload without timeouts, so PostData gets 0 and 0, and
            // SetConnectionTimeOut and SetReadTimeOut have no effect on posts.
            String result = PostData(FUrl, FPostData, FName, FFileName,
                    FProxy, FHeaders, FCookieManager);

            // The event source is this poster runnable, not the downloader. The flag is true for
            // any non-null body, including an error-status body read from the error stream.
            TOnPostDataComplete event = new TOnPostDataComplete(this,
                    result, FError, result != null ? true : false);
            FireEvent(event);
        }
    }

    /**
     * 异步下载文件实现类
     *
     *
     */
    public class TThreadFileDownloader extends TThreadDownloader {

        public TThreadFileDownloader(String url, String saveFile,
                                     TTommProxy proxy, Map<String, String> headers) {
            super(url, saveFile, proxy, headers);
        }

        @Override
        public void run() {
            // Success comes only from DownloadFile's return value; file downloads take no cookie
            // manager.
            boolean result = DownloadFile(FUrl, FSaveFile, FProxy,
                    FHeaders, FConnectionTimeout, FReadTimeout);

            TOnDownloadFileComplete event = new TOnDownloadFileComplete(
                    TTommHttpDownloader.this, FError, result);
            FireEvent(event);
        }

    }

    /**
     * Starts a new thread for each call and returns at once; completion is reported only through a
     * TOnDownloadFileComplete event, to listeners whose GetEventArgType matches that name.
     */
    public void DownloadFileAsync(String url, String saveFile, TTommProxy proxy,
                                  Map<String, String> headers) {
        TThreadFileDownloader thread = new TThreadFileDownloader(url, saveFile,
                proxy, headers);
        new Thread(thread).start();
    }

    /**
     * 异步下载默认编码的文本文件
     *
     * @param url     Url路径地址
     * @param proxy   使用的代理服务器
     * @param headers 可能使用的自定义请求头
     */
    public void DownloadStringAsync(String url, TTommProxy proxy,
                                    Map<String, String> headers) {
        // Each call gets its own thread, so several downloads can run and fire their events
        // concurrently, in no fixed order.
        TThreadStringDownloader thread = new TThreadStringDownloader(url,
                proxy, headers);
        new Thread(thread).start();
    }

    public CookieManager getCookieManager() {
        return FCookieManager;
    }

    public Object GetTag() {
        return FTag;
    }

    public Object GetTag2() {
        return FTag2;
    }

    /**
     * 异步上传数据
     *
     * @param url      Url路径地址
     * @param postData 实际数据内容
     * @param proxy    代理服务器
     * @param headers  自定义请求包头信息
     */
    public void PostDataAsync(String url, byte[] postData, TTommProxy proxy,
                              Map<String, String> headers) {
        // Without a form name, postData is sent as the whole body, and no Content-Type is set
        // unless headers supply one.
        TThreadDataPoster thread = new TThreadDataPoster(url, postData, proxy,
                headers);
        new Thread(thread).start();
    }

    /**
     * 异步上传数据
     *
     * @param url      Url路径地址
     * @param postData 实际数据内容
     * @param name     数据名
     * @param fileName 文件名
     * @param proxy    代理服务器
     * @param headers  自定义请求包头信息
     */
    public void PostDataAsync(String url, byte[] postData, String name,
                              String fileName, TTommProxy proxy,
                              Map<String, String> headers) {
        // With a non-empty name, the data is sent as one multipart file part; PostData describes
        // the exact layout.
        TThreadDataPoster thread = new TThreadDataPoster(url, postData, name,
                fileName, proxy, headers);
        new Thread(thread).start();
    }

    /**
     * 设置网络连接鉴权超时时间
     * @param timeout 需要设置的超时时间
     */
    public void SetConnectionTimeOut(int timeout) {
        // Zero or negative values keep the connection's default, because the static methods call
        // setConnectTimeout only for values above zero; only file and string async jobs use this
        // setting.
        FConnectionTimeout = timeout;
    }

    /**
     * 设置网络读取超时时间ms
     * @param timeout 需要设置的超时时间
     */
    public void SetReadTimeOut(int timeout) {
        // Treated like the connection timeout: only values above zero reach setReadTimeout, and
        // posts ignore it.
        FReadTimeout = timeout;
    }

    public void setCookieManager(CookieManager manageer) {
        FCookieManager = manageer;
    }

    public void SetTag(Object obj) {
        FTag = obj;
    }

    public void SetTag2(Object obj) {
        FTag2 = obj;
    }

    /********************************************Static Function********************************************/

    /**
     * 尝试下载指定文件并保存到目标位置
     *
     * @param url       Url文件下载地址
     * @param saveFile  本地文件路径
     */
    static public void DownloadFile(String url, String saveFile) {
        // Discards the boolean result, so callers of this overload cannot tell whether the file
        // was written.
        DownloadFile(url, saveFile, null, null);
    }

    /**
     * 尝试下载指定文件并保存到目标位置
     *
     * @param url       Url文件下载地址
     * @param saveFile  本地文件路径
     * @param proxy     代理服务器
     * @param headers   自定义标题头
     * @return true或false;
     */
    static public boolean DownloadFile(String url, String saveFile,
                                       TTommProxy proxy, Map<String, String> headers) {
        // Passes 0 for both timeouts, which the full overload takes to mean keep the connection
        // defaults.
        return DownloadFile(url, saveFile, proxy, headers, 0, 0);
    }

    /**
     * 尝试下载指定文件并保存到目标位置
     *
     * @param url               Url文件下载地址
     * @param saveFile          本地文件路径
     * @param proxy             代理服务器
     * @param headers           自定义标题头
     * @param connectionTimeout 网络连接超时设置
     * @param readTimeout       读取网络连接数据超时设置
     * @return true或false;
     */
    static public boolean DownloadFile(String url, String saveFile,
                                       TTommProxy proxy, Map<String, String> headers, int connectionTimeout,
                                       int readTimeout) {
        boolean ret = false;
        URL urlObj = null;
        FileOutputStream output = null;

        try {
            urlObj = new URL(url);

            HttpURLConnection urlCon = null;
            //设置代理
            if (proxy != null) {
                // The proxy is always used as an HTTP-type proxy at GetServer():GetPort(), and a
                // new Proxy object is built on every call.
                Proxy m_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        proxy.GetServer(), proxy.GetPort()));
                urlCon = (HttpURLConnection) urlObj.openConnection(m_proxy);
            } else
                urlCon = (HttpURLConnection) urlObj.openConnection();

            //设置超时时间
            if (connectionTimeout > 0) {
                urlCon.setConnectTimeout(connectionTimeout);
            }
            if (readTimeout > 0) {
                urlCon.setReadTimeout(readTimeout);
            }

            //设置自定义标题头
            if (headers != null) {
                // setRequestProperty replaces any earlier value for the same header name, so each
                // map entry wins over a default.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlCon.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Any existing file is deleted and recreated empty before the response is read, and
            // missing parent directories are created first.
            File file = new File(saveFile);
            if (file.exists())
                file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();

            // Append mode has no effect here, since the file was just recreated empty and writing
            // starts at its first byte.
            output = new FileOutputStream(saveFile, true);

            // getInputStream sends the request. An error status of 400 or above, or a network
            // failure, throws here and jumps to the catch, leaving ret false.
            InputStream is = urlCon.getInputStream();

            byte[] buf = new byte[10240];
            int len = 0;
            // Copies at most 10240 bytes per read until read returns -1 at the end of the stream.
            while ((len = is.read(buf)) > 0) {
                output.write(buf, 0, len);
            }

            urlCon.disconnect();

            output.close();

            // Reached only when every step above finished without an exception; any failure,
            // including creating the file, makes the method return false.
            ret = true;

        } catch (Exception err) {
        }

        return ret;
    }

    /**
     * 尝试下载默认编码文本
     *
     * @param url Url位置
     * @return 下载的数据
     */
    static public String DownloadString(String url) {
        // No proxy, headers or cookie manager, and default timeouts.
        return DownloadString(url, null, null, null);
    }

    /**
     * 尝试下载指定编码文本数据内容
     *
     * @param url       Url文件下载地址
     * @param proxy     代理服务器
     * @param headers   Http 自定义标题头
     * @return 返回下载到的文本数据
     */
    static public String DownloadString(String url, TTommProxy proxy,
                                        Map<String, String> headers, CookieManager cookManager) {
        // Passes 0 for both timeouts, so the connection defaults apply.
        return DownloadString(url, proxy, headers, cookManager, 0, 0);
    }

    /**
     * 尝试下载指定编码文本数据内容
     *
     * @param url               Url文件下载地址
     * @param proxy             代理服务器
     * @param headers           Http 自定义标题头
     * @param connectionTimeout 连接超时时间
     * @param readTimeout       读取数据的超时时间
     * @return 返回下载到的文本数据
     */
    static public String DownloadString(String url, TTommProxy proxy,
                                        Map<String, String> headers, CookieManager cookManager, int connectionTimeout,
                                        int readTimeout) {
        String ret = null;
        URL urlObj = null;

        try {
            urlObj = new URL(url);

            HttpURLConnection urlCon = null;
            //设置代理
            if (proxy != null) {
                Proxy m_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        proxy.GetServer(), proxy.GetPort()));
                urlCon = (HttpURLConnection) urlObj.openConnection(m_proxy);
            } else
                urlCon = (HttpURLConnection) urlObj.openConnection();

            //设置超时时间
            if (connectionTimeout > 0) {
                urlCon.setConnectTimeout(connectionTimeout);
            }
            if (readTimeout > 0) {
                urlCon.setReadTimeout(readTimeout);
            }
            //设置自定义标题头
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlCon.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            //Cookie
            if (cookManager != null && cookManager.getCookieStore().getCookies().size() > 0) {
                List<String> cook = new ArrayList<>();
                for (HttpCookie cookie : cookManager.getCookieStore().getCookies()) {
                    cook.add(cookie.getName() + "=" + cookie.getValue());
                }
                urlCon.setRequestProperty("Cookie", TextUtils.join(";", cook));
            }

            if (cookManager != null) {
                // getHeaderFields performs the request and reads the response headers, so every
                // request property must already be set by this point.
                List<String> cookiesHeader = urlCon.getHeaderFields().get("Set-Cookie");

                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        // Only the first cookie parsed from each Set-Cookie value is stored, under
                        // a null URI. Because the send step above takes every stored cookie, it
                        // goes out on the next request to any host.
                        cookManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }
            }

            // Throws for error statuses; the catch then produces the JSON error text instead of
            // the body.
            InputStream is = urlCon.getInputStream();

            // InputStreamReader decodes with the platform default charset, whatever charset the
            // response's Content-Type names.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String lineReader = "";
            StringBuffer buf = new StringBuffer();
            while ((lineReader = reader.readLine()) != null) {
                // Rebuilds line endings: a body a\nb becomes a\r\nb\r\n, and a last line without a
                // newline still gets \r\n appended.
                buf.append(lineReader + "\r\n");
            }

            reader.close();

            urlCon.disconnect();

            ret = buf.toString();

        } catch (Exception err) {
            // On any failure the caller gets JSON text with Result false and ErrorMsg holding the
            // fixed prefix plus err.getMessage(). org.json drops the RetObject key because its
            // value is null. ret stays null only if building this JSON fails.
            try{
                JSONObject obj = new JSONObject();
                obj.put("Result",false);
                obj.put("RetObject",null);
                obj.put("ErrorMsg","客户端自定义错误：连接失败或超时：" + err.getMessage());
                ret = obj.toString();
            }catch (Exception e){

            }

        }
        return ret;
    }

    /**
     * 尝试上传字节数组数据
     *
     * @param url      Http Url 地址
     * @param postData 待上传数据字节数组
     * @param proxy    网络代理
     * @param headers  自定义申明包头
     * @return 返回上传结果
     */
    static public String PostData(String url, byte[] postData, String name,
                                  String fileName, TTommProxy proxy, Map<String, String> headers, CookieManager cookManager) {
        // Passes 0 and 0, so the connection keeps its default timeouts; the async poster uses this
        // overload.
        return PostData(url, postData, name, fileName, proxy, headers, cookManager, 0, 0);

    }


    /**
     * 尝试上传字节数组数据
     *
     * @param url               Http Url 地址
     * @param postData          待上传数据字节数组
     * @param proxy             网络代理
     * @param headers           自定义申明包头
     * @param connectionTimeout 网络连接超时设置
     * @param readTimeout       网络数据读取超时设置
     * @return 返回上传结果
     */
    static public String PostData(String url, byte[] postData, String name,
                                  String fileName, TTommProxy proxy, Map<String, String> headers, CookieManager cookManager,
                                  int connectionTimeout, int readTimeout) {
        String ret = null;
        URL urlObj = null;

        try {
            urlObj = new URL(url);

            HttpURLConnection urlCon = null;
            //设置代理
            if (proxy != null) {
                Proxy m_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        proxy.GetServer(), proxy.GetPort()));
                urlCon = (HttpURLConnection) urlObj.openConnection(m_proxy);
            } else
                urlCon = (HttpURLConnection) urlObj.openConnection();

            //设置超时时间
            if (connectionTimeout > 0) {
                urlCon.setConnectTimeout(connectionTimeout);
            }
            if (readTimeout > 0) {
                urlCon.setReadTimeout(readTimeout);
            }
            // The method and doOutput must be set before getOutputStream below, which opens the
            // connection.
            urlCon.setRequestMethod("POST");
            urlCon.setDoOutput(true);
            //设置自定义标题头
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlCon.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            //Cookie
            if (cookManager != null && cookManager.getCookieStore().getCookies().size() > 0) {
                // TextUtils.join uses each HttpCookie's toString, so the header holds the cookies'
                // own string forms joined by ';'. DownloadString instead builds name=value pairs
                // itself, and this method stores no Set-Cookie replies.
                urlCon.setRequestProperty("Cookie", TextUtils.join(";", cookManager.getCookieStore().getCookies()));
            }

            //FormData 数据格式
            String boundary = "TommHttpDownloaderBoundary";
            DataOutputStream ds = null;

            // A non-empty name switches to multipart. For name img and fileName a.jpg, the body
            // is: --TommHttpDownloaderBoundary CRLF, Content-Disposition: form-data;
            // name="img";filename="a.jpg" CRLF, a blank line, the raw bytes, CRLF, then
            // --TommHttpDownloaderBoundary-- CRLF.
            if (name != null && name.length() > 0) {
                urlCon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                ds = new DataOutputStream(urlCon.getOutputStream());
                ds.writeBytes("--" + boundary + "\r\n");
                // writeBytes keeps only the low byte of each char, so name and fileName are sent
                // byte-for-byte only when they are ASCII.
                ds.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s", name, fileName, "\r\n"));
                ds.writeBytes("\r\n");

                ds.write(postData, 0, postData.length);
                ds.writeBytes("\r\n");

                ds.writeBytes("--" + boundary + "--" + "\r\n");
            } else {
                // Without a name, postData is the whole body, and only a caller-supplied header
                // can set its Content-Type.
                ds = new DataOutputStream(urlCon.getOutputStream());
                ds.write(postData);
            }

            // Flushes but does not close the stream; getResponseCode next completes the request
            // and reads the status.
            ds.flush();

            // Status 200 reads the normal body; any other status reads the error stream, so the
            // server's error body also comes back as a non-null string.
            if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = urlCon.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String lineReader = "";
                StringBuffer buf = new StringBuffer();
                while ((lineReader = reader.readLine()) != null) {
                    // Lines are joined with no separator, so a body a\nb comes back as ab, unlike
                    // DownloadString.
                    buf.append(lineReader);
                }

                reader.close();

                urlCon.disconnect();
                ret = buf.toString();
            } else {
                InputStream is = urlCon.getErrorStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String lineReader = "";
                StringBuffer buf = new StringBuffer();
                while ((lineReader = reader.readLine()) != null) {
                    buf.append(lineReader);
                }

                reader.close();

                urlCon.disconnect();
                ret = buf.toString();
            }


        } catch (Exception err) {
            // Any exception leaves ret null, which the async poster reports with a false flag.
            err.getMessage();
        }
        return ret;
    }
    /********************************************Static Function********************************************/

}
