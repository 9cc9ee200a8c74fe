/*
 * Exercises TTommHttpDownloader and TTommHttpUploader against a JDK HttpServer on a free local
 * port, started before and stopped after every test. The server answers /page.txt with 200 and a
 * two-line body and every other path with 404 and "missing", so the path alone decides success.
 * Async results arrive through ITommEvent listeners into one-slot blocking queues, which the test
 * polls for up to 10 seconds.
 */
package com.melnoto.netcontrol.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EventObject;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTommHttpDownloaderTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the default; base is then
        // built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath() drops the scheme and host of an absolute request URI, so a request that
            // arrives through a proxy still matches /page.txt.
            boolean found = exchange.getRequestURI().getPath().equals("/page.txt");
            byte[] body = (found ? "line one\nline two" : "missing").getBytes(StandardCharsets.UTF_8);
            // The exact body length goes out as the content length, so the client gets a
            // fixed-size response.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsStringAsyncToItsListener() throws Exception {
        BlockingQueue<TTommHttpDownloader.TOnDownloadStringComplete> results = new ArrayBlockingQueue<>(1);
        TTommHttpDownloader downloader = new TTommHttpDownloader();
        downloader.AddTommEventListener(new ITommEvent() {
            @Override
            public void OnGetEvent(Object sender, EventObject eventArgs) {
                results.add((TTommHttpDownloader.TOnDownloadStringComplete) eventArgs);
            }

            @Override
            public String GetEventArgType() {
                return TTommHttpDownloader.TOnDownloadStringComplete.class.getSimpleName();
            }
        });
        downloader.DownloadStringAsync(base + "/page.txt", null, null);
        // poll gives null after the timeout, and the next line then fails with a
        // NullPointerException instead of hanging.
        TTommHttpDownloader.TOnDownloadStringComplete result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(result.IsSuccess());
        // The server sent a bare LF with no final newline, yet the string comes back with CRLF
        // after each line, so the async string download rebuilds the text line by line.
        assertEquals("line one\r\nline two\r\n", result.GetResult());
    }

    @Test
    public void downloadsFileAndFailsOnMissingPage() throws Exception {
        File target = new File(Files.createTempDirectory("dl").toFile(), "sub/page.txt");
        // The sub folder does not exist yet, so DownloadFile has to create missing parent folders
        // before writing.
        assertTrue(TTommHttpDownloader.DownloadFile(base + "/page.txt", target.getPath(), null, null));
        // Unlike the string download, the file keeps the bytes as sent: bare LF and no trailing
        // newline.
        assertEquals("line one\nline two", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // A 404 gives false from DownloadFile, and DownloadString reports it as JSON with Result
        // false and an ErrorMsg naming the requested path.
        assertFalse(TTommHttpDownloader.DownloadFile(base + "/none.txt", target.getPath(), null, null));
        JSONObject failure = new JSONObject(TTommHttpDownloader.DownloadString(base + "/none.txt"));
        assertFalse(failure.getBoolean("Result"));
        assertTrue(failure.getString("ErrorMsg").contains("none.txt"));
        // a post answered with an error status hands back the server's reply
        assertEquals("missing", TTommHttpDownloader.PostData(base + "/none.txt", "x".getBytes(), null, null, null, null, null));
    }

    @Test
    public void uploadsFormThroughItsProxy() throws Exception {
        BlockingQueue<TTommHttpUploader.TOnUploadFileComplete> results = new ArrayBlockingQueue<>(1);
        TTommHttpUploader uploader = new TTommHttpUploader();
        uploader.AddTommEventListener(new ITommEvent() {
            @Override
            public void OnGetEvent(Object sender, EventObject eventArgs) {
                results.add((TTommHttpUploader.TOnUploadFileComplete) eventArgs);
            }

            @Override
            public String GetEventArgType() {
                return TTommHttpUploader.TOnUploadFileComplete.class.getSimpleName();
            }
        });
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        // the host can't be resolved: only the proxy (the local server) can answer
        uploader.UploadFileByFormAsync("http://upload.example/page.txt", file.getPath(),
                new TTommProxy("127.0.0.1", server.getAddress().getPort()), null);
        TTommHttpUploader.TOnUploadFileComplete result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(result.IsSuccess());
        // Because the handler looks only at the path, the proxied request for /page.txt gets the
        // 200 body, which comes back unchanged as the upload result.
        assertEquals("line one\nline two", result.GetResult());
    }
}
