/*
 * Part of the Kalle stand-in (see com.yanzhenjie.kalle.Kalle): runs a request on a worker thread
 * over HttpURLConnection (so the JVM's http.proxyHost applies) and posts the callbacks to the
 * main looper.
 */
package com.yanzhenjie.kalle.simple;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Requests {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "kalle");
        t.setDaemon(true);
        return t;
    });

    private Requests() {
    }

    @SuppressWarnings("unchecked")
    static <S, F> void perform(String method, String url, RequestBody body, Callback<S, F> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        EXECUTOR.execute(() -> {
            KalleConfig config = Kalle.getConfig();
            try {
                // This stub reports a missing network as a plain ConnectException, unlike Kalle,
                // which throws its own NetworkError.
                if (!config.getNetwork().isAvailable()) throw new ConnectException("network unavailable");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(config.getConnectTimeout());
                connection.setReadTimeout(config.getReadTimeout());
                connection.setRequestMethod(method);
                if (body != null) {
                    byte[] bytes = body.bytes();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", body.contentType());
                    connection.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String text = in == null ? "" : read(in);
                connection.disconnect();
                // As Kalle's default converter: a 2xx reply succeeds, any other fails with its body.
                boolean ok = code >= 200 && code < 300;
                SimpleResponse<S, F> response = new SimpleResponse<>(code, ok ? (S) text : null, ok ? null : (F) text);
                main.post(() -> {
                    callback.onResponse(response);
                    callback.onEnd();
                });
            } catch (IOException | RuntimeException e) {
                main.post(() -> {
                    callback.onException(e);
                    callback.onEnd();
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
