/*
 * Sends the login JSON to the account server on a new thread for each call. It hands the outcome
 * to an HttpCallBack through the main looper, so the callback never runs on the worker thread.
 */
package com.torvato.sdk.m.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.controller.PlatformConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Requests to the platform's account server.
 */
public class MReqPublic {

    /**
     * POSTs the JSON to the login URL off the main thread; the result comes back on the main
     * thread. No caller shows a progress dialog, so showProgress has no effect.
     */
    public static void mLogin(Context context, final String json, final HttpCallBack callBack,
                              boolean showProgress) {
        // The URL is read on the caller's thread, from a freshly loaded settings object.
        final String url = new PlatformConfig().getPropValue("loginUrl");
        // Every outcome is posted through this handler, so the caller must let the main looper run
        // to see it.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Any status but 200 fails, with the status and the server's reason phrase, and no
                // body is read.
                if (code != HttpURLConnection.HTTP_OK) {
                    String msg = conn.getResponseMessage();
                    main.post(() -> callBack.onFail(code, msg));
                    return;
                }
                // The \\A delimiter matches only at the start of input, so next() returns the
                // whole body as one token.
                String body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                main.post(() -> callBack.onSuccess(body));
            } catch (IOException e) {
                // Network errors end here with code -1, and so does a malformed loginUrl, because
                // MalformedURLException is an IOException.
                main.post(() -> callBack.onFail(-1, e.toString()));
            }
        }).start();
    }
}
