/*
 * Uploads a local file by HTTP POST, either as a raw body (UploadFile) or as a single multipart
 * part (UploadFileByForm), and can run the multipart upload on its own thread.
 * UploadFileByFormAsync wraps its arguments in a TThreadFileUploader. Its run calls
 * UploadFileByForm and passes a TOnUploadFileComplete event to the inherited FireEvent, so
 * matching listeners run on that worker thread. If the upload throws an IOException, the worker
 * instead fires an event with a JSON error text and a false flag.
 */
package com.melnoto.netcontrol.Http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTommHttpUploader extends TTommEventObject {

    /**
     * 上传数据完成等待事件
     *
     *
     */
    public class TOnUploadFileComplete extends TTommEventArg {

        private String FResult = null;

        private Exception FError = null;

        private boolean FIsSuccess = false;

        public TOnUploadFileComplete(Object source, String result, Exception error, boolean isSuccess) {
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
     * 尝试上传数据实现类
     *
     *
     */
    public class TThreadFileUploader extends TThreadUploader {

        public TThreadFileUploader(String url, String uploadFile, TTommProxy proxy,
                                   Map<String, String> headers) {
            super(url, uploadFile, proxy, headers);
        }

        @Override
        public void run() {
            // The path is resolved only here, on the worker thread; a missing file shows up as an
            // IOException from UploadFileByForm when it opens the file.
            File uploadfile = new File(FUploadFile);

            try {
                String result = UploadFileByForm(FUrl, uploadfile, FProxy, FHeaders);

                // UploadFileByForm returns a string on every path that does not throw, including
                // the error-code text for a non-200 status, so the flag is true in that case too.
                TOnUploadFileComplete event = new TOnUploadFileComplete(
                        TTommHttpUploader.this, result, FError,
                        result != null ? true : false);
                FireEvent(event);

            } catch (IOException err) {
                // Only IOException is caught here; an unchecked exception ends the thread without
                // firing any event.
                err.printStackTrace();

                JSONObject obj=new JSONObject();
                // This fixed text is used only if building the JSON below throws. org.json drops
                // RetObject when it is put with null, so the built text carries only Result and
                // ErrorMsg.
                String result = "{\"Result\":false,\"RetObject\":\"null\",\"ErrorMsg\":\"unknownError\"}";
                try{
                    obj.put("Result",false);
                    obj.put("RetObject",null);
                    obj.put("ErrorMsg","网络连接异常！");
                    result = obj.toString();
                }catch (JSONException err2){
                    // 保留默认的错误结果
                }
                TOnUploadFileComplete event = new TOnUploadFileComplete(
                        TTommHttpUploader.this, result, FError,
                        false);
                FireEvent(event);
            }
        }
    }

    /**
     * Base holding the arguments for one upload job; TThreadFileUploader uses the four-argument
     * constructor, while the three-argument one leaves FUploadFile empty.
     */
    public abstract class TThreadUploader implements Runnable {

        protected String FUrl = "";

        protected String FUploadFile = "";

        protected Exception FError = null;

        protected TTommProxy FProxy = null;

        protected Map<String, String> FHeaders = null;

        public TThreadUploader(String url, TTommProxy proxy, Map<String, String> headers) {
            FUrl = url;
            FProxy = proxy;
            FHeaders = headers;
        }

        public TThreadUploader(String url, String uploadFile, TTommProxy proxy,
                               Map<String, String> headers) {
            FUrl = url;
            FUploadFile = uploadFile;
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
     * Caller-owned value that no upload uses; it is only stored and returned.
     */
    private Object FTag = null;

    public Object GetTag() {
        return FTag;
    }

    public void SetTag(Object obj) {
        FTag = obj;
    }

    /**
     * 上传文件
     *
     * @param POST_URL   上传路径
     * @param uploadfile 文件
     * @return 上传结果
     */
    public String UploadFile(String POST_URL, File uploadfile, Map<String, String> headers) {
        // Sends the file bytes as the raw POST body, with no proxy and no multipart framing.
        // Returns the response text only for status 200, and null for any other status or any
        // exception.
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(POST_URL).openConnection();
            // 设置是否从HttpURLConnection读入，默认情况下是true;
            connection.setDoInput(true);
            // 设置是否向 HttpURLConnection 输出,post 请求参数要放在 http 正文内,因此需要设置成 true
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            // 设置请求头参数
            connection.addRequestProperty("FileName", "headicon");
            // The fixed FileName and content-type values are set before the caller's headers, so
            // entries with the same names replace them.
            connection.setRequestProperty("content-type", "text/html");

            //设置自定义请求头
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // getOutputStream connects, so every header must be set before this call.
            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

            FileInputStream fis = new FileInputStream(uploadfile);

            // 每次读取1kb数据
            byte[] buff = new byte[1024];
            int count = 0;
            // Copies up to 1024 bytes per read until the end of the file.
            while ((count = fis.read(buff, 0, buff.length)) > 0) {
                out.write(buff, 0, count);
            }
            out.flush();
            fis.close();

            // The same buffer and count are reused for the response, which
            // ByteArrayOutputStream.toString decodes with the platform default charset.
            if (connection.getResponseCode() == 200) {
                // 读取服务器的返回内容
                DataInputStream in = new DataInputStream(connection.getInputStream());
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                while ((count = in.read(buff)) > 0) {
                    response.write(buff, 0, count);
                }
                in.close();

                return response.toString();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the multipart framing as separate head and foot byte arrays so the exact
     * Content-Length is known before sending; errors reach the caller as IOException.
     */
    public String UploadFileByForm(String POST_URL, File uploadFile, TTommProxy proxy, Map<String, String> headers) throws IOException {
        String BOUNDARY = "----WebKitFormBoundaryT1HoybnYeFOGFlBR";

        StringBuilder sb = new StringBuilder();
        sb.append("--");
        sb.append(BOUNDARY);
        sb.append("\r\n");
        sb.append("Content-Disposition: form-data; " + "name=\"uploadFile\"; filename=\""
                + uploadFile.getName() + "\"\r\n");
        sb.append("\r\n");

        // Encoded as UTF-8, so a non-ASCII file name adds more bytes than characters; for a file
        // named a.png the head is 113 bytes.
        byte[] head = sb.toString().getBytes("UTF-8");

        sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("--");
        sb.append(BOUNDARY);
        sb.append("--\r\n");
        // The foot is always 46 bytes: CRLF, two dashes, the 38-character boundary, two dashes and
        // CRLF.
        byte[] foot = sb.toString().getBytes("UTF-8");

        //请求路径
        URL url = new URL(POST_URL);
        // Uses an HTTP proxy at GetServer():GetPort() when one is given, otherwise a direct
        // connection.
        HttpURLConnection conn = (HttpURLConnection) (proxy != null ? url.openConnection(new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(proxy.GetServer(), proxy.GetPort()))) : url.openConnection());
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        // The length is head plus file size plus foot; for a 1000-byte file named a.png that is
        // 113 + 1000 + 46 = 1159. uploadFile.length() is read now, so the file must keep that size
        // until it is streamed below.
        conn.setRequestProperty("Content-Length", String.valueOf(head.length + uploadFile.length() + foot.length));

        //设置自定义请求头
        if (headers != null) {
            // Applied after the fixed headers, so a caller entry for Content-Type or
            // Content-Length replaces the computed value.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        InputStream inFile = new FileInputStream(uploadFile);

        // Writes the head, the file bytes and the foot in that order, matching the Content-Length
        // sum.
        out.write(head);
        byte[] buff = new byte[1024];
        int len = 0;
        while ((len = inFile.read(buff)) != -1) {
            out.write(buff, 0, len);
        }

        out.write(foot);
        inFile.close();
        // Closing the stream ends the body before getResponseCode waits for the reply.
        out.close();

        String returnMsg = "";
        int code = conn.getResponseCode();
        if (code == 200) {
            InputStream inStream = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(inStream);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] readBuff = new byte[1024];
            int readLen;
            while ((readLen = bis.read(readBuff)) != -1) {
                data.write(readBuff, 0, readLen);
            }
            bis.close();

            // Decoded with the platform default charset.
            returnMsg = new String(data.toByteArray());

        } else {
            Log.e("UploadFile", String.valueOf(code));
            // A non-200 status returns the error-code prefix followed by the number, such as
            // 错误码：500 for status 500, and logs the code under the tag UploadFile.
            returnMsg = "错误码：" + String.valueOf(code);
        }
        return returnMsg;
    }

    /**
     * 异步上传文件
     *
     * @param url        上传路径
     * @param uploadFile 文件
     * @param proxy      代理
     * @param headers    请求头
     */
    public void UploadFileByFormAsync(String url, String uploadFile, TTommProxy proxy,
                                      Map<String, String> headers) {
        // Starts a new thread for each call and returns at once; the result arrives only as a
        // TOnUploadFileComplete event.
        TThreadFileUploader thread = new TThreadFileUploader(url, uploadFile, proxy, headers);
        new Thread(thread).start();
    }
}
