/*
 * Runs form POSTs to the API on three daemon worker threads and hands each result to a
 * RequestListener on the main thread. post merges the caller's params with login_token and records
 * a marker object for the request under its context in mPending. On a worker, send writes the body
 * and read turns the reply into JSON. The main-thread callback fires only if the marker is still
 * recorded, so cancelRequest silences every answer for that context that has not yet been
 * delivered. getInstance hands out one shared pool and pending map.
 */
package com.project.dlcat.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.project.dlcat.base.Constant;
import com.project.dlcat.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Form posts to the API on a small thread pool, answered on the main thread.
 */
public class HttpUtil {

    private static HttpUtil sInstance;

    /**
     * Three threads cap how many requests run at once, and later posts queue. The threads are
     * daemons, so they never keep the VM from exiting.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "http");
        t.setDaemon(true);
        return t;
    });
    /**
     * Requests whose answer is still to be delivered, by the context that started them.
     */
    private final Map<Context, List<Object>> mPending = new HashMap<>();

    /**
     * Synchronized so two first calls at the same moment cannot create two instances with separate
     * pools.
     */
    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /**
     * With no params, only login_token is sent, when someone is logged in.
     */
    public void post(Context context, String url, RequestListener<JSONObject> listener) {
        post(context, url, null, listener);
    }

    /**
     * Posts params (plus login_token while someone is logged in) to url, moved to the server set
     * by Constant.getServerUrl. onSuccess only for HTTP 200 with envelope code 200.
     */
    public void post(final Context context, String url, RequestParams params, final RequestListener<JSONObject> listener) {
        // A fresh copy, so login_token never lands in the caller's params, and changes the caller
        // makes after this line do not reach the request.
        final RequestParams all = new RequestParams();
        all.copy(params);
        if (Constant.mLoginInfo != null && Constant.mLoginInfo.login_token != null) {
            all.put("login_token", Constant.mLoginInfo.login_token);
        }
        // Resolved now, on the calling thread, so a server change after post does not move this
        // request.
        final String target = Constant.getServerUrl(url);
        // Identity marker for this one request. Two posts from the same context get distinct
        // markers, so delivering one leaves the other pending.
        final Object call = new Object();
        // mPending is used from calling threads and the main thread, so every access locks it.
        synchronized (mPending) {
            List<Object> calls = mPending.get(context);
            if (calls == null) {
                calls = new ArrayList<>();
                mPending.put(context, calls);
            }
            calls.add(call);
        }
        mExecutor.execute(() -> {
            // Stays 0 when openConnection or send throws before a status exists, and onFailed then
            // reports errorCode 0.
            int status = 0;
            JSONObject json = null;
            Throwable error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                try {
                    status = send(conn, all);
                    // Replies with status 400 or above carry their body on the error stream,
                    // because getInputStream throws for them.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    // A body that is not JSON throws here and leaves json null, even with status
                    // 200.
                    json = new JSONObject(read(in));
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                error = e;
            }
            // Example: HTTP 200 with {"code":401,"msg":"x"} gives ok false, code 401 and cause
            // Exception("x"). HTTP 500 with a JSON body gives code 500 and that body as the
            // response.
            final boolean ok = status == 200 && json != null && json.optInt("code") == 200;
            final int code = status == 200 && json != null ? json.optInt("code") : status;
            final JSONObject response = json;
            // A caught exception wins as the cause. Otherwise the cause carries the envelope msg,
            // or "HTTP <status>" when no JSON came back.
            final Throwable cause = error != null ? error
                    : new Exception(json != null ? json.optString("msg") : "HTTP " + status);
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (mPending) {
                    List<Object> calls = mPending.get(context);
                    // A missing list or marker means cancelRequest ran for this context, so the
                    // answer is dropped.
                    if (calls == null || !calls.remove(call)) {
                        return;
                    }
                    // Empty lists are removed so finished contexts are not kept in the map.
                    if (calls.isEmpty()) {
                        mPending.remove(context);
                    }
                }
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onSuccess(200, response);
                } else {
                    listener.onFailed(code, cause, response);
                }
            });
        });
    }

    /**
     * Drops the answers still pending for the requests context started.
     */
    public void cancelRequest(Context context) {
        synchronized (mPending) {
            // Running requests still finish on their worker; only their delivery is suppressed.
            mPending.remove(context);
        }
    }

    /**
     * Writes the form (multipart when it holds files) and returns the HTTP status.
     */
    private int send(HttpURLConnection conn, RequestParams params) throws IOException {
        // 15 s to connect and 30 s for each read.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // The whole body is built in memory first so its exact length is known for fixed-length
        // streaming, which means files are held fully in memory.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Any file switches the whole form to multipart. Otherwise fields are URL-encoded, so
        // {a:"1 2", b:null} becomes "a=1+2&b=".
        if (params.mFiles.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            body.write(sb.toString().getBytes("UTF-8"));
        } else {
            String boundary = "----dlcat" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, String> e : params.mParams.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> e : params.mFiles.entrySet()) {
                File file = e.getValue();
                // The type is guessed from the file name's extension, with
                // application/octet-stream when nothing matches.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    FileUtils.copy(in, body);
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary followed by -- closes the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        // Set before getOutputStream, so the request goes out with a Content-Length and without
        // chunking.
        conn.setFixedLengthStreamingMode(body.size());
        OutputStream out = conn.getOutputStream();
        try {
            body.writeTo(out);
        } finally {
            out.close();
        }
        return conn.getResponseCode();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the reply has no body.
        if (in == null) {
            throw new IOException("no response body");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileUtils.copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
