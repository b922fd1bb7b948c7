/*
 * Runs HTTP GET requests on a shared cached thread pool and posts the outcome to the main thread.
 * request hands the url to a worker, which calls get, decodes the body as UTF-8 and posts it to
 * the success listener. An IOException is posted to the error listener instead, or dropped when
 * there is none. A single instance is kept, and its handler is bound to the main looper.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenbefen.android.util.HGLNet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP GET off the main thread; the listeners are called back on the main thread.
 */
public class DataRequestUtil {

    private static DataRequestUtil instance;
    /**
     * Static and cached, so threads are created on demand and reused between requests.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DataRequestUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DataRequestUtil();
        }
        return instance;
    }

    public void request(String url, HGLNet.SuccessResponseListener success, HGLNet.ErrorResponseListener error) {
        // The default timeout is 15000 ms, used for both connect and read.
        request(url, 15000, success, error);
    }

    public void request(final String url, final int timeout, final HGLNet.SuccessResponseListener success,
                        final HGLNet.ErrorResponseListener error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = new String(get(url, timeout), "UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            success.successResponse(response);
                        }
                    });
                } catch (final IOException e) {
                    if (error != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // String.valueOf turns a null message into "null".
                                error.errorResponse(String.valueOf(e.getMessage()));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The body of a GET; an HTTP status other than 200 is an error.
     */
    public static byte[] get(String url, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            // Any status other than 200, even another 2xx, fails with "HTTP " and the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time until read reports no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs after success and failure alike.
            conn.disconnect();
        }
    }
}
