/*
 * Runs a local HTTP server for tests that plays back queued replies per exact request path and
 * logs every request. A test queues replies with reply, points its client at url, then reads
 * requests back; stop shuts it down. The reply queues and the request log are shared by test and
 * server threads, so both are touched only under the instance lock. Setting hold stalls every
 * answer until the latch counts down, so a test can act while calls are in flight.
 */
package com.velvivan.imepaysdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An in-test HTTP server on 127.0.0.1: answers each path with the replies a test gives it, in
 * order (the last one repeats), and records every request it was sent.
 */
public final class TestGateway {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            // Gives only the first value of a repeated header, and null when the header is absent.
            return values == null ? null : values.get(0);
        }
    }

    private final HttpServer server;
    private final Map<String, Deque<String[]>> replies = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    /** While set, every answer waits for it to count down. */
    public volatile CountDownLatch hold;

    public TestGateway() throws IOException {
        // Port 0 lets the system pick a free port, which url later reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at the root receives every path; handle then matches the exact path itself.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized TestGateway reply(String path, int status, String body) {
        // The status is kept as text beside the body and parsed back to a number when answering.
        replies.computeIfAbsent(path, p -> new ArrayDeque<>()).add(new String[]{String.valueOf(status), body});
        return this;
    }

    public synchronized List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests)
            if (request.path.equals(path)) found.add(request);
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            // Reads until end of stream so the whole body is recorded, whatever its size.
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        String[] reply;
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body.toString("UTF-8")));
            Deque<String[]> queue = replies.get(path);
            // Polling only while more than one reply is left keeps the last one queued, so it
            // repeats: with replies 500 then 200, calls get 500, 200, 200. An unknown path gets
            // 404 with no body.
            reply = queue == null ? new String[]{"404", ""} : queue.size() > 1 ? queue.poll() : queue.peek();
        }
        try {
            // Reading the volatile field once means a test clearing it mid-answer cannot cause a
            // null dereference; after ten seconds the answer goes out anyway.
            CountDownLatch latch = hold;
            if (latch != null) latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] out = reply[1].getBytes("UTF-8");
        // A length of -1 sends no body at all when the reply text is empty.
        exchange.sendResponseHeaders(Integer.parseInt(reply[0]), out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
