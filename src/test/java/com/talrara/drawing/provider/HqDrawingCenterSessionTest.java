/*
 * Checks HqDrawingCenter's session handling against a local HTTP server that answers every request
 * with the body held in `reply`. The server also records the usertoken header of every request.
 * One test sends a 401 reply and expects the center's onNeedLogon handler to run. The other logs
 * in with a token and checks that requests carry it until Logout, and carry an empty token
 * afterwards.
 */
package com.talrara.drawing.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session around the web API: a lapsed logon and logging out. */
@RunWith(RobolectricTestRunner.class)
public class HqDrawingCenterSessionTest {
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String reply;
    /**
     * Appended on the server's threads and read on the test thread.
     */
    private final List<String> tokens = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing header into "null". The empty string expected after
            // logout therefore means the header was sent, with no value.
            tokens.add(String.valueOf(exchange.getRequestHeaders().getFirst("usertoken")));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The host property ends with "/" and is set before Init.
        System.setProperty("app.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        HqDrawingCenter.Companion.Init("imei-1");
    }

    @After
    public void stopServer() {
        // Stops with no grace period for exchanges still open.
        server.stop(0);
        System.clearProperty("app.host");
    }

    private static void await(AtomicBoolean done) throws InterruptedException {
        // At most 500 rounds of idling the main looper, where the callbacks arrive, with a 10 ms
        // sleep between rounds. That is about 5 s before the assertion fails.
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.get());
    }

    private void voteUp() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // Votes up drawing 1 and waits only for the callback. Whether the vote succeeded is
        // ignored, since these tests look at the session, not the vote.
        HqDrawingCenter.Companion.getInstance().VoteUp(1, (ok, msg) -> { done.set(true); return Unit.INSTANCE; });
        await(done);
    }

    @Test
    public void lapsedLogonReachesOnNeedLogon() throws Exception {
        AtomicBoolean needLogon = new AtomicBoolean();
        HqDrawingCenter.Companion.setOnNeedLogon(() -> { needLogon.set(true); return Unit.INSTANCE; });
        // A reply with Result false and RetCode 401 to the vote must reach the onNeedLogon handler
        // set above.
        reply = "{\"Result\":false,\"RetCode\":401,\"ErrorMsg\":\"login first\",\"RetObject\":null}";
        voteUp();
        assertTrue(needLogon.get());
    }

    @Test
    public void logoutStopsSendingTheSessionToken() throws Exception {
        // The login reply carries token "tok1" and user 5. A current user must exist afterwards.
        reply = "{\"Result\":true,\"RetCode\":0,\"RetObject\":{\"token\":\"tok1\",\"user\":{\"Id\":5,\"NickName\":\"Ann\",\"HeadIcon\":\"icons/5.png\"}}}";
        AtomicBoolean done = new AtomicBoolean();
        HqDrawingCenter.Companion.getInstance().LoginByPass("13900000000", "pw", (user, msg) -> { done.set(true); return Unit.INSTANCE; });
        await(done);
        assertNotNull(HqDrawingCenter.Companion.getCurrUser());

        reply = "{\"Result\":true,\"RetCode\":0,\"RetObject\":true}";
        voteUp();
        // The last request recorded is the vote, sent with the login's token.
        assertEquals("tok1", tokens.get(tokens.size() - 1));
        HqDrawingCenter.Companion.Logout();
        voteUp();
        // After Logout the same vote is sent with an empty usertoken.
        assertEquals("", tokens.get(tokens.size() - 1));
    }
}
