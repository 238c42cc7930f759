/*
 * Checks three utilities on their own: a notify before its pause, URL parameter encoding, and that
 * a POST body reaches a local HTTP server byte for byte in UTF-8.
 */
package com.sec.android.sCloudRelayData.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RelayUtilTest {

    /**
     * The 5 s timeout fails the test if pause still blocks after its notify came first.
     */
    @Test(timeout = 5000)
    public void pauseAfterItsNotifyReturns() {
        String ctid = RelayUtil.generateCTID(10);

        RelayUtil.notify(ctid);
        RelayUtil.pause(ctid);
    }

    @Test
    public void urlParametersAreEncodedAfterTheQueryMark() {
        // LinkedHashMap keeps insertion order, so the query string can be compared exactly. The
        // space becomes + and & becomes %26.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", "a b&c");
        params.put("ctid", "1");

        assertEquals("http://h/p?access_token=a+b%26c&ctid=1", UriTool.addUrlParameters("http://h/p", params));
        // A URI that already has a query gets & before the first new parameter.
        assertEquals("http://h/p?x=1&access_token=a+b%26c&ctid=1", UriTool.addUrlParameters("http://h/p?x=1", params));
    }

    @Test
    public void postSendsThePayloadInUtf8() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 asks for a free port. The handler keeps the body decoded as UTF-8 and answers 200
        // with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The non-ASCII letters make the check fail unless post sends the payload encoded in
            // UTF-8.
            String payload = "{\"ctid\":\"Зоя €\"}";
            HttpResponse response = NetworkUtil.post("http://127.0.0.1:" + server.getAddress().getPort() + "/p", payload, "application/json");

            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals(payload, received.get());
        } finally {
            server.stop(0);
        }
    }
}
