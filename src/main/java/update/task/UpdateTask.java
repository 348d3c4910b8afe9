/*
 * A Runnable configured through its setters. It sends the request, parses the reply with the given
 * parser, and posts to the main thread onStart, then onUpdateAvailable or onNoUpdate, then
 * onFinish. Any exception, whether from the network, a non-200 status or the parser, becomes
 * onCheckError with code -1 followed by onFinish, so onFinish arrives once per run either way.
 */
package update.task;

import android.os.Handler;
import android.os.Looper;

import com.jxsoft.update.UpdateParser;
import com.jxsoft.update.bean.Update;

import org.json.JSONObject;

import app.update.listener.UpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One update check: sends the request parameters to the check URL (as a JSON body for POST),
 * parses the reply and tells the listener, on the main thread, whether an update exists.
 */
public class UpdateTask implements Runnable {
    private String checkUrl;
    private String requestMethod;
    private Map<String, Object> requestParams;
    private Map<String, String> requestHeaders;
    private UpdateParser updateParser;
    private UpdateListener updateListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestParams(Map<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setUpdateParser(UpdateParser updateParser) {
        this.updateParser = updateParser;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void run() {
        // Posted before the network work starts, so on the main thread onStart comes ahead of the
        // result callbacks.
        main.post(() -> updateListener.onStart());
        try {
            String reply = request();
            final Update update = updateParser.parse(reply);
            main.post(() -> {
                if (update != null) {
                    updateListener.onUpdateAvailable(update);
                } else {
                    updateListener.onNoUpdate();
                }
                updateListener.onFinish();
            });
        } catch (Exception e) {
            // valueOf turns a null message into the text "null", so the callback never receives
            // null.
            final String message = String.valueOf(e.getMessage());
            main.post(() -> {
                updateListener.onCheckError(-1, message);
                updateListener.onFinish();
            });
        }
    }

    private String request() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(checkUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(requestMethod);
        if (requestHeaders != null) {
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Only an exact "POST" sends the parameters; any other method does not send them at all.
        // For example, a map holding v = 3 becomes the body {"v":3}.
        if ("POST".equals(requestMethod)) {
            byte[] body = new JSONObject(requestParams).toString().getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        // A non-200 reply throws here, and run() reports it as a check error with the status in
        // the message, such as "HTTP 404".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream. The reply is then decoded as
            // UTF-8, whatever charset the server declares.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
