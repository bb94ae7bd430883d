/*
 * Checks the HTTPS post helper against servers on the loopback interface. One request goes through
 * the shared stub servers, whose store is seeded with activity records, and the reply is parsed
 * with Gson into the ad-list response. A second case starts its own HTTPS server with a different
 * key store and counts hits on it. The count shows that the helper drops the connection during the
 * handshake and returns a failure code in place of a body.
 */
package com.dalsanex.tongren.cpf.httputils;

import static org.junit.Assert.assertEquals;

import com.dalsanex.tongren.baen.AdvlistResponse;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class HttpsPostHandlerTest {

    @Before
    public void startServers() throws Exception {
        // Starts the stub servers and empties their store, so each test sees only the records it
        // adds.
        StubServers.start();
        StubServers.store().clear();
    }

    /** HomeFragment's carousel request, over https with the pinned assets/ssl.cer. */
    @Test
    public void homeAdListComesFromTheServerThroughThePinnedCertificate() throws Exception {
        StubServers.store().add("activities", new JSONObject()
                .put("activityId", "7").put("activityName", "春节活动").put("activityPos", 0)
                .put("activitySeq", 1).put("activityStatus", 0).put("activityUrl", "https://front.pay.example/ad/7.png"));
        // This record sits at position 5 while the request asks for position 0, so only the first
        // record may come back.
        StubServers.store().add("activities", new JSONObject()
                .put("activityId", "8").put("activityName", "底部广告").put("activityPos", 5));
        JSONObject map = new JSONObject();
        map.put("ostype", "0");
        map.put("activityPos", "0");
        map.put("activityAreaCode", "2014000000554300");

        // HttpsPost returns the raw response body as a string, which is parsed below.
        String body = new HttpsPostHandler(RuntimeEnvironment.getApplication())
                .HttpsPost(map.toString(), "https://www.pay.example:65067/appserver/ActivitySub/list");

        AdvlistResponse res = new Gson().fromJson(body, AdvlistResponse.class);
        assertEquals("00", res.getResponseCode());
        assertEquals(1, res.getActs().size());
        assertEquals("春节活动", res.getActs().get(0).getActivityName());
        assertEquals(Integer.valueOf(1), res.getActs().get(0).getActivitySeq());
    }

    /** A server for the same host whose certificate is not the pinned one is refused before any request. */
    @Test
    public void aServerWithAnotherCertificateIsRefused() throws Exception {
        // Loads another key pair from the test resources with the same password the stub servers
        // use, so only the certificate differs.
        KeyStore other = KeyStore.getInstance("PKCS12");
        InputStream in = getClass().getResourceAsStream("other-server.p12");
        other.load(in, StubServers.PASSWORD.toCharArray());
        in.close();
        // Port 0 lets the system pick a free port, which is read back below to build the URL; a
        // backlog of 0 takes the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubServers.serverSslContext(other)));
        final AtomicInteger reached = new AtomicInteger();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Counts requests that reach the handler; the count stays at zero when the TLS
                // handshake fails.
                reached.incrementAndGet();
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        try {
            String body = new HttpsPostHandler(RuntimeEnvironment.getApplication()).HttpsPost("{\"ostype\":\"0\"}",
                    "https://www.pay.example:" + server.getAddress().getPort() + "/appserver/ActivitySub/list");

            // On the refused connection the helper returns the string 01 in place of a body, and
            // the handler was never reached.
            assertEquals("01", body);
            assertEquals(0, reached.get());
        } finally {
            // Stops the server with no delay, even when an assertion above fails.
            server.stop(0);
        }
    }
}
