/*
 * Runs real HTTP exchanges against TestGateway under Robolectric. It checks that a 2xx reply
 * reaches onSuccess with its body, a 401 reaches onFailed and a refused connection reaches
 * onConnectionNotEstablished, each on the main thread. It also checks that the method, the headers
 * and a non-ASCII body arrive unchanged, which covers the UTF-8 encoding in both directions.
 */
package com.nordera.httpclient;

import android.os.Looper;

import com.velvivan.imepaysdk.TestGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HTTPClientTest {

    private TestGateway gateway;

    /** Records the one outcome of a request and whether it came on the main thread. */
    private static class Outcome implements Callback {
        /**
         * These fields are volatile because the callback writes them on the main looper while send
         * polls from the test thread. record writes onMainThread before result, so once result is
         * seen, its flag is already visible.
         */
        volatile String result;
        volatile boolean onMainThread;

        private void record(String value) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result = value;
        }

        @Override
        public void onSuccess(HTTPResponse httpResponse) {
            record("body " + httpResponse.getResponseBody());
        }

        @Override
        public void onFailed(int failedCode) {
            record("failed " + failedCode);
        }

        @Override
        public void onConnectionNotEstablished(String message) {
            record("no connection");
        }
    }

    @Before
    public void setUp() throws Exception {
        gateway = new TestGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * The callback is posted to Robolectric's main looper, which only runs when idled. Each pass
     * therefore sleeps 10 ms of real time and then advances the looper 10 ms, for at most 400
     * passes. If no outcome arrives, onMainThread stays false and the assertion fails.
     */
    private String send(String url, Map<String, String> header, String body) throws InterruptedException {
        Outcome outcome = new Outcome();
        HTTPClient.enqueue(HTTPClient.request(url, header, "POST", body, outcome));
        for (int i = 0; i < 400 && outcome.result == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(outcome.onMainThread);
        return outcome.result;
    }

    @Test
    public void eachStatusReachesItsCallbackOnTheMainThread() throws Exception {
        gateway.reply("/ok", 200, "{\"ResponseCode\":0,\"Name\":\"Śiva\"}").reply("/denied", 401, "");
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Basic YTpi");
        header.put("Module", "bW9k");
        assertEquals("body {\"ResponseCode\":0,\"Name\":\"Śiva\"}", send(gateway.url("/ok"), header, "{\"Amount\":\"Śiva\"}"));
        TestGateway.Request seen = gateway.requests("/ok").get(0);
        assertEquals("POST", seen.method);
        assertEquals("Basic YTpi", seen.header("Authorization"));
        assertEquals("bW9k", seen.header("Module"));
        assertEquals("{\"Amount\":\"Śiva\"}", seen.body);

        assertEquals("failed 401", send(gateway.url("/denied"), Collections.<String, String>emptyMap(), "{}"));

        int closedPort;
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("no connection", send("http://127.0.0.1:" + closedPort + "/", Collections.<String, String>emptyMap(), "{}"));
    }
}
