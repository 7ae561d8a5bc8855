/*
 * Builds a task that opens a connection with 30-second connect and read timeouts, sends the
 * headers and any UTF-8 body, and maps the outcome to one of three Callback methods. Nothing is
 * sent until the task runs, usually on the shared pool through enqueue. Every outcome goes through
 * deliver, and the connection is disconnected whether or not the exchange succeeded.
 */
package com.nordera.httpclient;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes one request a task; enqueue runs the task off the main thread, and the callback is
 * delivered on the main thread.
 */
public final class HTTPClient
{
    private static final int TIMEOUT_MILLIS = 30000;
    /**
     * One cached pool serves every caller; it starts threads as needed and reuses idle ones, so
     * concurrent requests don't wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private HTTPClient()
    {
    }

    /**
     * The returned task captures url, header, method, body and callback, and runs on whichever
     * thread executes it.
     */
    public static Runnable request(final String url, final Map<String, String> header, final String method,
                                   final String body, final Callback callback)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                HttpURLConnection connection = null;
                try
                {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    connection.setRequestMethod(method);
                    for (Map.Entry<String, String> entry : header.entrySet())
                        connection.setRequestProperty(entry.getKey(), entry.getValue());

                    if (body != null)
                    {
                        // Length is counted in UTF-8 bytes, not characters: a body of one "Ś" is
                        // one char but two bytes. Fixed-length mode sends exactly that count, and
                        // it must be set before getOutputStream.
                        byte[] bytes = body.getBytes("UTF-8");
                        connection.setDoOutput(true);
                        connection.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = connection.getOutputStream();
                        out.write(bytes);
                        out.close();
                    }

                    // Any status from 200 to 299 is success: 204 / 100 is 2, while 401 / 100 is 4
                    // and goes to onFailed with the raw code. A failed response's body is never
                    // read.
                    final int status = connection.getResponseCode();
                    if (status / 100 == 2)
                    {
                        final HTTPResponse response = new HTTPResponse(read(connection.getInputStream()));
                        deliver(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onSuccess(response);
                            }
                        });
                    }
                    else
                    {
                        deliver(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onFailed(status);
                            }
                        });
                    }
                }
                catch (final IOException e)
                {
                    // This covers a refused or timed-out connection and a failed write or read.
                    // String.valueOf turns a null message into the text "null", so the callback
                    // never receives null.
                    deliver(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onConnectionNotEstablished(String.valueOf(e.getMessage()));
                        }
                    });
                }
                finally
                {
                    // Disconnecting after the post doesn't affect the callback, because a success
                    // body has already been read into a string.
                    if (connection != null)
                        connection.disconnect();
                }
            }
        };
    }

    public static void enqueue(Runnable task)
    {
        executor.execute(task);
    }

    private static void deliver(Runnable result)
    {
        // Each call posts to the main looper's queue, so callbacks run there in the order deliver
        // was called.
        new Handler(Looper.getMainLooper()).post(result);
    }

    /**
     * All bytes are collected before one decode, so a multi-byte UTF-8 character split across two
     * 4096-byte reads is still decoded whole.
     */
    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        in.close();
        return out.toString("UTF-8");
    }
}
